/*
 * Serializable record of one circle post with its nested commentList; comment_count and zan_count
 * are stored values, not computed from the list.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class CircleBean implements Serializable
{
    public List<CircleCommentBean> commentList;
    public int comment_count;
    public String create_time;
    public String fcid;
    public String head;
    public int is_zan;
    public String message;
    public String nick;
    public String pictures;
    public int role;
    public String uid;
    public int zan_count;
}
