package com.norvitix.entity;

import java.util.List;

/**
 * 我的销售顾问 车顾列表 和 获取详情
 */
public class AdviserDetailBeen {
	public String dc_id;//销售顾问id
	public String dc_name;//车顾名字
	public String dc_image;//车顾头像
	public int bizmode_name;//车顾经营模式
	/**
	 * Both offers are ints. Per their notes they hold negative amounts.
	 */
	public int minOffer;//车顾报价最小钱(负数)
	public int maxOffer;//车顾报价最大钱(负数)
	public String service_num;//点赞数
	public String chat_id;//环信中id
	public String dealerId;//经销商id
	public String dealerName;//经销商名字
	public String dealerAddress;//经销商地址
	/**
	 * Coordinates here are doubles, unlike the String ones in AdviserDealerBeen.
	 */
	public double dealerMapLat;//车顾纬度
	public double dealerMapLng;//车顾经度
	public String dc_phone;//车顾手机号
	public String cpp_detail_id;//车顾经销商某一款车型的id
	public String cpp_detail_name;//车顾经销商某一款车型的名字
	public List<AdviserDetailCarBeen> carDetail;//车顾车型色
	public String reviewCount;//点赞有多少人
	public List<AdviserDetailCommentBeen> reviewList;//每条点赞详情
	public float service_score;//超投比
	public String platform_gift;//平台送的礼物
}
