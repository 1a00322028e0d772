/*
 * List row for an adviser at a dealer, with an int distance, int minOffer and maxOffer, and the
 * adviser's dc_ id, name and image.
 */
package com.norvitix.entity;

/**
 * 我的销售顾问 销售顾问
 */
public class AdviserListBeen {
	public String id;
	public int distance;
	public String dealer_id;
	public String dealerName;
	public int minOffer;
	public int maxOffer;
	public String service_num;
	public float service_score;//超投比
	public int bizmode_name;//经营模式
	public String dc_id;
	public String dc_name;//车顾名字
	public String dc_image;//车顾头像
}
