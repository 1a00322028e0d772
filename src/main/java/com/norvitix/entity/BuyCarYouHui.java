package com.norvitix.entity;

/**
 * 用于购车页面 优惠活动
 */
public class BuyCarYouHui {
	public int type;
	public String sponsor;//发起人
	public int type2;//1:item.title vs item.city_name   item.sponsor   0:item.title vs  item.sponsor 
	/**
	 * id is a String here, while cid and the counts are ints.
	 */
	public String id;
	public String title;
	public String digest;
	public String cover_image;
	public String point_to_url;
	public long activity_time;
	public int cid;
	public int already_total_count;  //已经组团人数
	public String cppdetail_names;  //相关车型
	public int isBaoming;            // 是否报名（0不是,1是）
	

}
