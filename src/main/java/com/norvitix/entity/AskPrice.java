/*
 * Plain record with int ids such as uid, cpp_id, cpp_detail_id and map_city_id, float reduce_price
 * and last_offer, and int shijia_time, state and baojia_count.
 */
package com.norvitix.entity;

public class AskPrice {
	public int id;
	public int uid;
	public int type;
	public int cpp_id;
	public String cpp_name;
	public int cpp_detail_id;
	public String cpp_detail_name;
	public int car_detail_id;
	public String u_name;
	public int map_province_id;
	public float reduce_price;
	public int map_city_id;
	public float last_offer;
	public int shijia_time;
	public int state;
	public int baojia_count;
}
