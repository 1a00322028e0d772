package com.norvitix.entity;

/**
 * Holds one item's id, title, create_time, an extra image field and a digest, all as strings.
 */
public class Special {

    public String id;
    public String title;
    public String create_time;
    /*
      * 头部消息提示图片
      * */
    public String extended_pic1;

    public String digest;
}
