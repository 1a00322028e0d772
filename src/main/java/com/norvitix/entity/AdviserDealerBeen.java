/*
 * Dealer record with an int distance and map_lat and map_lng stored as strings.
 */
package com.norvitix.entity;

/**
 * 我的销售顾问 经销商
 */
public class AdviserDealerBeen {
	public String id;
	public String name;
	public int distance;
	public String map_lat;
	public String map_lng;
}
