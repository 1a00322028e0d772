/*
 * Serializable review record that carries both the reviewed adviser's dc_ fields and the
 * reviewer's uid, u_nick and u_image, along with two float scores and an int is_invoice.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AdviserDetailCommentBeen implements Serializable {
	public String create_time;
	public String id;
	public String dc_id;
	public String dc_name;
	public String dc_image;
	public float service_attitude;//点赞销售顾问价格
	public float service_score;//点赞销售顾问服务
	public String uid;
	public String buy_city;
	public int bizmode_name;
	public String service_num;
	public String content;
	public String dealerName;
	public String u_nick;
	public String u_image;
	public int is_invoice;
}
