/*
 * Post summary that holds all values as Strings, including click_count and comment_count.
 */
package com.norvitix.entity;

public class KankeBeen {

    public String uid;
    public String id;
    public String nick;
    public String title;
    public String click_count;
    public String cover_image;
    public String create_time;
    public String comment_count;
}
