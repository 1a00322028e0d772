/*
 * Share record in which comment_count is an int but click_count stays a String.
 */
package com.norvitix.entity;

public class KankeShareBeen {

    public int comment_count;
    public String cover_image;
    public String click_count;
    public String id;
    public String title;
    public String digest;
}
