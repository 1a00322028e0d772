package com.norvitix.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A car series the user follows, as the server lists it and as FinalDb keeps it locally (by id).
 */
public class CollectCar implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;//车系id
	private String alias_name;//车系名称
	private String dealer_price;//经销商报价
	private String picture;
	private Double merchants_min;//经销商最低价（万）
	private Date create_time;//关注时间
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getAlias_name() {
		return alias_name;
	}
	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}
	public String getDealer_price() {
		return dealer_price;
	}
	public void setDealer_price(String dealer_price) {
		this.dealer_price = dealer_price;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public Double getMerchants_min() {
		return merchants_min;
	}
	public void setMerchants_min(Double merchants_min) {
		this.merchants_min = merchants_min;
	}
	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
}
