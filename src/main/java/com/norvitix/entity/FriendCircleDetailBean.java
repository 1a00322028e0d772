/*
 * Has the same fields as FriendCircleBean except isDelete, so a detail record carries no deletion
 * flag; its lists and counters are independent fields with no derivation between them.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class FriendCircleDetailBean implements Serializable
{
    public int allVoteCount;
    public List<FriendCircleCommentBean> commentList;
    public int comment_count;
    public String create_time;
    public String fcid;
    public String head;
    public int isEnd;
    public int is_zan;
    public String message;
    public String nick;
    public String pictures;
    public int role;
    public int temp;
    public int type;
    public String uid;
    public List<FriendCircleVoteBean> voteList;
    public int watched;
    public int zan_count;
}
