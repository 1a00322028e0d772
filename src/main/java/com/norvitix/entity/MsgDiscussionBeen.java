/*
 * Message record for comments and replies, holding the poster's and replier's names, heads and
 * ids, content, blog and article titles, and create times.
 */
package com.norvitix.entity;

public class MsgDiscussionBeen {

    public String r_content;
    public String blog_content;
    public String blog_title;
    public String article_title;
    public String u_head;
    public String uid;
    public String create_time;
    public String content;
    public String aid;
    public String u_name;
    public String r_u_head;
    public String r_u_name;
    public String r_uid;
    public String r_create_time;
    public String bid;
    public int topic_id;
    public int id;
    public int index_t;//除了评论和回复之外的都是通知

}
