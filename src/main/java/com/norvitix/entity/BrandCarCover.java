/*
 * Holds a series row with its brand name, dealer price text, offer count, picture and view time.
 * The @Id sits on alias_id rather than id, so the series id, not id, is the FinalDb key.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * One car series of a brand as listed under it. FinalDb keeps viewed ones as the history, one row per series
 * (alias_id).
 */
public class BrandCarCover implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is a plain column here; the primary key is alias_id below.
	 */
	private Integer id;
	@Id
	private Integer alias_id;//车系id
	private String alias_name;//车系名称
	private String name;
	private String dealer_price;//经销商报价
	/**
	 * This is an int, so a missing offer count reads as 0 rather than null.
	 */
	private int offerCount;
	private String picture;
	/**
	 * Only a setter exists, so the view time is written for storage and is never read back through
	 * this class.
	 */
	private Date create_time;//浏览时间
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getAlias_id() {
		return alias_id;
	}
	public void setAlias_id(Integer alias_id) {
		this.alias_id = alias_id;
	}
	public String getAlias_name() {
		return alias_name;
	}
	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDealer_price() {
		return dealer_price;
	}
	public void setDealer_price(String dealer_price) {
		this.dealer_price = dealer_price;
	}
	public int getOfferCount() {
		return offerCount;
	}
	public void setOfferCount(int offerCount) {
		this.offerCount = offerCount;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
}
