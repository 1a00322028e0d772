/*
 * Serializable vote entry that holds a vote count and an isVote flag, together with a cover image,
 * create time, and cppd and cpp identifiers and names.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class FriendCircleVoteBean implements Serializable{

    public String id;
    public String fcid;
    public String cppdid;
    public String cover_img;
    public int vote_count;
    public String create_time;
    public int isVote;//1:已投票 0:未投票
    public String cppdname;
    public  String cppid;
    public String cppname;
}
