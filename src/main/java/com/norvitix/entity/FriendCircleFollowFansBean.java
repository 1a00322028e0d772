/*
 * Plain follow record pairing a uid with focus_uid, focus_name and focus_head, plus int role and
 * status.
 */
package com.norvitix.entity;

public class FriendCircleFollowFansBean
{
    public String create_time;
    public String focus_head;
    public String focus_name;
    public String focus_uid;
    public String id;
    public int role;
    public int status;
    public String uid;
}
