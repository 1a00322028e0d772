/*
 * Public-field comment record with a second set of fields under the r_ prefix next to the base
 * content, uid and name fields; id, index_t and zan_count are ints defaulting to 0.
 */
package com.norvitix.entity;

public class CommentInfoListBeen
{
    public String aid;
    public String bid;
    public String content;
    public String create_time;
    public int id;
    public int index_t;
    public String r_content;
    public String r_create_time;
    public String r_uid;
    public String r_u_head;
    public String r_u_name;
    public String topic_id;
    public String uid;
    public String u_head;
    public String u_name;
    public int zan_count;
}
