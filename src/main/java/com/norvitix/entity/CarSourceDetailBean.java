/*
 * Serializable car source detail with integer prices and text fields for names, sale scope,
 * phones, time and ownership.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarSourceDetailBean implements Serializable {

	public int guide_price;//指导价
	public int real_price;//现价
	public int reduced_price;//直降
	public String car_source_id;//车产品id
	/**
	 * These three names start as empty strings rather than null, so concatenating them never
	 * prints "null".
	 */
	public String carDetailName = "";
	public String cppName = "";
	public String cppdName = "";
	public String enable_sale_scope;//可售范围
	public String tel400;
	public String publish_time;//发布时间
	public String cars_belonging;//车辆归属
	public String contact_number;//车源联系电话
	public String color_string;//保障

}
