/*
 * Auction row with int prices and counts, long start and end times and name and image strings.
 * Unlike AuctionListBeen, it is not Serializable.
 */
package com.norvitix.entity;

public class AuctionSubjectBeen {
	public String id;
	public int init_price;
	public String car_detail_name;
	public long start_time;
	public long end_time;
	public int chujia_count;
	public String cpp_detail_image;
	public int zhi_dao_jia;
	/*竞拍人数*/
	public int jinpai_user_count;
	public String cpp_detail_name;/*车型名字*/
	public int current_price;/*当前竞拍的价格*/
}
