/*
 * Serializable friend circle post holding its commentList and voteList; allVoteCount,
 * comment_count and zan_count are stored values, not derived from those lists.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class FriendCircleBean implements Serializable
{
    public int allVoteCount;
    public List<FriendCircleCommentBean> commentList;
    public int comment_count;
    public String create_time;
    public String fcid;
    public String head;
    /**
     * isDelete is the only boolean and starts false; isEnd, is_zan and watched are ints instead.
     */
    public boolean isDelete;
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
