/*
 * Holds a title, start, end and server times, and one Order.
 */
package com.norvitix.entity;

public class GrouponDetails {

    public long start_time;
    public String tuangou_title;
    public long end_time;
    public long serverTime;
    public Order order;
}
