/*
 * Serializable comment that can nest its parent through parentInfo next to the int parentid;
 * nothing here keeps the two consistent.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class FriendCircleCommentBean implements Serializable
{
    public int cid;
    public String create_time;
    public String fcid;
    public String head;
    public String message;
    public String nick;
    public FriendCircleCommentBean parentInfo;
    public int parentid;
    public String uid;
}
