package com.norvitix.entity;

/**
 * Holds one list row. t_id is an int and create_time is a long, while id stays a string.
 */
public class SpecialList {

    public String id;
    public int t_id;
    public String t_name;
    public String title;
    public long create_time;
    public int like_count; // 点赞数量
    public int comment_count; // 评论数量
    public String cover_image;
}
