/*
 * Serializable record of one comment whose fields are all String, including ids and parentid, so
 * numeric ids arrive as text.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CircleCommentBean implements Serializable
{
    public String cid;
    public String create_time;
    public String fcid;
    public String head;
    public String id;
    public String message;
    public String nick;
    public String parentid;
    public String uid;
}
