/*
 * Adviser detail that combines the dealer's name, address and double coordinates with the
 * adviser's contact fields. reviewList and cppDetailList both hold AdviserSubDetailListBeen, so
 * each element carries both review fields and car fields.
 */
package com.norvitix.entity;

import java.util.List;

/**
 * 我的销售顾问 详情再次检测
 */
public class AdviserSubDetailBeen {
	public String dealerName;
	public String dealerId;
	public String dealerAddress;
	public double dealerMapLat;
	public double dealerMapLng;
	public String reviewCount;
	public String dc_id;//销售顾问id
	public String dc_name;
	public String dc_image;
	public String dc_phone;
	public String chat_id;//环信id
	public List<AdviserSubDetailListBeen> reviewList;
	public List<AdviserSubDetailListBeen> cppDetailList;
	public float service_score;
	public String service_num;
}
