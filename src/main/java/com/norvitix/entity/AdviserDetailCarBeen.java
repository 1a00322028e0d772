/*
 * Serializable car row that links car_detail_id to cpp_detail_id; jia_ge and offer are ints, and
 * every other field is a string.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 我的销售顾问 车顾车型色
 */
public class AdviserDetailCarBeen implements Serializable {

	public String car_detail_id;
	public String cpp_detail_id;
	public String pai_liang;
	public String nian_xian;
	public String zui_da_ma_li;
	public String yi_che_re_du;
	public String pinpai_desc;
	public int jia_ge;
	public String yi_che_wang_id;
	public String dsId;
	public int offer;
	public String gift;
}
