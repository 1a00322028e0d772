/*
 * Activity record with ids, a title and summary, two total counts, an address, a cover image, a
 * status, activity_time as a long, and sponsor text.
 */
package com.norvitix.entity;

/**
 * 活动
 */
public class Huodong {

    public int id;
    public int cid;
    public String title;
    public String digest;
    public int set_total_count;
    public int already_total_count;
    public String address;
    public String cover_image;
    public int status;//此处活动的0,1,2代表状态，0没有权限，1有权限未报名，2报了名额了
    public long activity_time;
    public String disable_content;
    public String sponsor;
}
