/*
 * Public-field record for one adviser, holding ids, contact, city and dealer strings, a float
 * service_score and int counters such as service_num and zan_num.
 */
package com.norvitix.entity;

public class AdviserAdviser {

	public String id;
	public String name;
	public String phone;
	public float service_score;
	public int service_num;
	public int jobs;
	public String bizmode_name;
	public String image;
	public String city_id;
	public String dealer_id;
	public String city_name;
	public int zan_num;
	public int sex;
	public String chat_id;
	public String dealer_name;

}
