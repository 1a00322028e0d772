package com.norvitix.entity;

/**
 * Holds one record with an int id and cid, a long activity_time, two int counts
 * (already_total_count and set_total_count) and descriptive strings.
 */
public class Tuangou {

    public String sponsor;
    public String address;
    public String digest;
    public int id;
    public long activity_time;
    public int already_total_count;
    public String cover_image;
    public int status;
    public String title;
    public int cid;
    public int set_total_count;
    public String disable_content;
}
