package com.norvitix.entity;

/**
 * Holds one list row with id, title, cover_image and counts, all as strings.
 */
public class VideoListBeen {

    public String id;
    public String like_count;
    public String cover_image;
    public String comment_count;
    public String title;
}
