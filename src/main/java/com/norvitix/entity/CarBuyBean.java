package com.norvitix.entity;

/**
 * 在购车页面历史购车上  添加的内容 实体类
 */
public class CarBuyBean {
	public int id;
	public int tid;
	public int ku_cun;//库存
	public int yi_chu_shou;//已出售
	public int current_price;// 成交金额，不包含代购价格 可以认为车按这个价格成交

	public String car_detail_name;// 车型名称
	public String cpp_detail_name;
	public String cpp_name;// 品牌名称
	public String cpp_detail_image;//品牌图标

	/**
	 * Selection state, false on creation; nothing in this class sets it.
	 */
	public boolean isCheck;

}
