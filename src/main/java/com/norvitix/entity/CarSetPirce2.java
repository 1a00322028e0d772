package com.norvitix.entity;

import java.io.Serializable;

/**
 * Prices are int here, not Double as in CarSetPirce, so absent values read as 0 rather than null.
 */
public class CarSetPirce2 implements Serializable{
	
	public String dc_image;//头像
	public String dc_name;//订车名称
	public int bizmode_name;//合作方式
	public int jia_ge;//现价
	public int offer;//特惠
	public String dc_id;//订车商ID
	public String dealer_id;//经销商ID
	public float service_score;//服务评分
	public String service_num;//服务人数
	public String nian_xian;//合作年限
	public String pai_liang;//排量
	public String car_detail_id;
	public String yi_che_wang_id;//易车网ID
	public String yi_che_re_du;//易车网购车人数
	public String zui_da_ma_li;//最大马力
	public String pinpai_desc;//品牌说明
	public String dealerName;//经销商
	public String id;
	public String chat_id;//聊天ID
	public String gift;//礼品
}
