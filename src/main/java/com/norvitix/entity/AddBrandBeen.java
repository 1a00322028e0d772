package com.norvitix.entity;

/**品牌分类 第一部分*/
public class AddBrandBeen {
	/**
	 * All ids here are Strings, so compare them with equals, not ==.
	 */
	public String brand;//品牌名
	public String child_brand;//子品牌名
	public String brand_id;//这条消息的id
	public String child_id;//品牌id
}
