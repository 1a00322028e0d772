/*
 * Plain data holder with public fields for a style location, gift text, loan data, stock count and
 * city offer bounds.
 */
package com.norvitix.entity;

public class CarInfoModel {
	public CarStyleLocation location;
	public String platform_gift;//平台优惠信息
	//分期
	public LoanModel dk;
	//库存
	public int reserveCount;
	public float qk;
	//最大报价
	public int cityMaxOffer;
	//最小报价
	public int cityMinOffer;
}
