/*
 * Holds one entry's title, content, like state and counts. Unlike NoviceBeen it is not
 * Serializable, and its id is a String.
 */
package com.norvitix.entity;

public class NoviceDetailBeen {
    public int isZan;//0为没赞过1赞过了
    public String title;
    public String uid;
    public String content;
    public int zan_count;
    public int comment_count;
    public String id;
    public int zan_random;
    public String cover_image;
}
