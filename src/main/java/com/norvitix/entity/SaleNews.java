/*
 * Holds one news list row with counts as strings and create_time as a long. Unlike most sibling
 * entities, it does not implement Serializable.
 */
package com.norvitix.entity;

public class SaleNews {
    public String id;
    public String tid;
    public String title;
    public String cover_image;
    public String like_count;
    public String comment_count;
    public long create_time;
}
