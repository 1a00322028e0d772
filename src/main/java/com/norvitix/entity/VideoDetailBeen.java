package com.norvitix.entity;

/**
 * Holds one record with author fields, content, int counts and ids, and an isHot flag that
 * defaults to false.
 */
public class VideoDetailBeen {

    public String nick;
    public int topic_id;
    public String content;
    public int zan_count;
    public String head;
    public int id;
    public String uid;
    public String create_time;
    public int comment_count;
    public int aid;
    public boolean isHot;
}
