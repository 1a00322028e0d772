package com.norvitix.entity;

/**
 * Holds one pushed item's ids, title, types, cover image and target url.
 */
public class PushQuotesinfo {
    public int id;
    public int cid;
    public String title;
    public int type;
    public int type2;
    public String cover_image;
    public String point_to_url;
}
