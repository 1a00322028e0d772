/*
 * Serializable auction list row with int prices and counts and long start and end times; the
 * boolean type starts false on every new instance.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AuctionListBeen implements Serializable {
	public String id;
	public int current_price;
	public int init_price;
	public String car_detail_name;
	public long start_time;
	public long end_time;
	public int chujia_count;
	public String cpp_detail_image;
	public boolean type = false;
	/*竞拍人数*/
	public int jinpai_user_count;
	/*指导价*/
	public int zhi_dao_jia;
    public String oldTime;

	public int isC;
}
