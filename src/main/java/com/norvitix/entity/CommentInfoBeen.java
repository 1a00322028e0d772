/*
 * Plain public-field comment record; every field is a String except zan_count, an int that
 * defaults to 0, so ids and counts such as comment_count arrive as text.
 */
package com.norvitix.entity;

public class CommentInfoBeen
{
    public String aid;
    public String cid_reference;
    public String comment_count;
    public String content;
    public String create_time;
    public String head;
    public String hot;
    public String id;
    public String index_t;
    public String nick;
    public String topic_id;
    public String uid;
    public String uid_reference;
    public String u_head;
    public String u_nick;
    public int zan_count;
}
