/*
 * Serializable element shared by both lists in AdviserSubDetailBeen. It holds review fields such
 * as content, service_attitude and the reviewer's u_ fields next to the cpp_detail fields and
 * minOffer and maxOffer.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 我的销售顾问 详情再次检测
 */
public class AdviserSubDetailListBeen implements Serializable {
	public String id;
	public String content;
	public float service_attitude;
	public String create_time;
	public String uid;
	public String u_nick;
	public String u_image;
	public int is_invoice;
	public String car_detail;
	public String cpp_detail_id;
	public String cpp_detail_name;
	public int minOffer;
	public int maxOffer;
}
