/*
 * Non-Serializable entry mixing types: comment_count and click_count are Strings, while zan_count,
 * like_count and hot are ints; imgs and image are single Strings.
 */
package com.norvitix.entity;

public class RecommendBeen {

    public String id;
    public String comment_count;
    public String title;
    public String menu_name;
    public int    hot;
    public String  cover_image;
    public int zan_count;
    public String click_count;
    public String content;
    public int jing;
    public int like_count;
    public int menu_id;
    public int show_flag;
    public String create_time;
    public String image;
    public String imgs;
    public int zan_random;

}
