package com.norvitix.entity;

import java.io.Serializable;

/**
 * 
 * 购车页面 明星车型 历史购车实体类
 */
public class CarInfoBean implements Serializable {

	public int id;
	public int cpp_id;// 品牌ID
	public int cpp_detail_id;// 品牌车款ID
	public int car_detail_id;// 车型ID
	public int tid;

	public String car_detail_name;// 车型名称
	public String cpp_detail_name;
	public String cpp_name;// 品牌名称	
	public String cpp_detail_image;//品牌图标
	/**
	 * One string for a list of images; nothing in this class splits it into entries.
	 */
	public String image_array;//品牌车款图片（列表）
	public String introduce;//功能说明
	
	public String con1;
	public String con2;
	/**
	 * Whole-number price; fractional amounts are not held.
	 */
	public int zhi_dao_jia;//指导价
	public int displayorder;

}
