/*
 * Serializable cell item for car mall rows, carrying ids, names, images, start and end times,
 * several price and count figures, and three numbered price and user-count tiers.
 */
package com.norvitix.entity;

import android.text.SpannableString;

import java.io.Serializable;

public class CarMallItemBeen implements Serializable {
	public String cpp_detail_name;
	public String cpp_detail_id;
	public String car_detail_name;
	public String car_detail_id;
	public String cpp_detail_image;
	public String cpp_name;
	public int type;
	public String num;//博客页用
	public String tid;
	public String url;
	public String id;
	public String image;
	public String name;

	public int isC;//1:顾问脸楚楚动人2：数据准确>千人选择3：一手货源真车真报价
	public long start_time;
	public long end_time;
	public int price_tg;//团购价格
	public int zhi_dao_jia;//直降价
	public int shoufu;
	public int baoming_count;
	//价格和起拍价
	public int price_type;

	//特价
	public String jinpai_user_count;
	public String yi_chu_shou;
	public String chujia_count;
	/**
	 * Three parallel tiers, where priceN and u_countN share the same numeric suffix.
	 */
	public int price1,price2,price3;
	public int u_count1,u_count2,u_count3;
	public int init_price;

	//车贷
	public int desc_xc;
	public int desc_price;
	public int desc_type;
	public long timeDiffer;
	//保存计算的时间差时间，24小时
	public SpannableString timeText;
	public int current_price;

}
