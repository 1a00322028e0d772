/*
 * Header record with int prices and counts, long start and end times, and name and image strings.
 */
package com.norvitix.entity;

public class AuctionSubjectHeadBeen {
	public String id;
	public int init_price;
	public int current_price;
	public String name;
	public long start_time;
	public long end_time;
	public String image;
	public int num;
	public int jinpai_user_count;
}
