/*
 * Plain list entry with an id, text fields, and start and end times held as long values.
 */
package com.norvitix.entity;

/**
 * 喊价 --- 列表实体
 */
public class Groupon {

    public String id;
    public String pin_pai;
    public String cover_photo;
    public String baoming_count;
    public String title;
    public long start_time;
    public long end_time;
}
