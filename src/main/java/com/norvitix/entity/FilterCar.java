/*
 * Mixes the server's fields (id, name, dealer price text, picture and largest price cut) with
 * expanded, which is local view state. expanded starts false for each new object and lives only as
 * long as that object.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One car series of a filter or price result.
 */
public class FilterCar implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;//车系id
	private String alias_name;
	private String dealer_price;
	private String picture;
	/**
	 * This is a Double, so a missing value is null rather than 0; check it before unboxing or
	 * comparing.
	 */
	private Double jiang_jia_max;//最大降价（元）
	private boolean expanded;//列表中是否展开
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
	public Double getJiang_jia_max() {
		return jiang_jia_max;
	}
	public void setJiang_jia_max(Double jiang_jia_max) {
		this.jiang_jia_max = jiang_jia_max;
	}
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
