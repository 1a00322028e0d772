/*
 * Holds one linked item with a_-prefixed title, url and image fields, a string displayorder and a
 * long create_time.
 */
package com.norvitix.entity;

public class SaleYouhui {
    public String id;
    public String tid;
    public String a_id;
    public String a_title;
    public String a_url;
    public String a_image;
    public String displayorder;
    public long create_time;
    public String last_push;
}
