/*
 * Detail record for one auction item whose field types are mixed: init_price, zhi_dao_jia and the
 * counters are ints, while current_price, bzj_num and jinpai_user_count are Strings. start_time,
 * end_time, create_time and serverTime are longs, and records lists AuctionDetailListBeen rows.
 */
package com.norvitix.entity;

import java.util.List;

/**
 * 商品详情
 */
public class AuctionDetailBeen {
	public String id;
	public String cpp_id;
	public String cpp_name;
	public String cpp_detail_id;
	public String cpp_detail_name;
	public int car_detail_id;
	public String car_detail_name;
	public int init_price;
	public String current_price;
	public String bzj_num;
	public String introduce;
	public String jingpai_guize;
	public long start_time;
	public long end_time;
	public String code;
	public long create_time;
	public int chujia_count;
	public String cpp_detail_image;
	public String pailiang;
	public int bian_su_xiang;
	public String tiche_citys;
	public String shangpai_citys;
	public String cheshen_color;
	public String image_array;
	public int chujian_flag;
	public long serverTime;
	public String jinpai_user_count;
	public int zhi_dao_jia;
	public List<AuctionDetailListBeen> records;
}
