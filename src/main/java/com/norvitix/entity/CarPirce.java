/*
 * Dealer price record for one car, bound by Jackson: private String fields with getters and
 * setters, where the two coordinate fields map from capitalized JSON keys through @JsonProperty.
 * Prices, remaining days and phone stay as text, so any arithmetic or numeric comparison needs
 * parsing first. isSelected sits beside the parsed fields to hold list selection.
 */
package com.norvitix.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CarPirce implements Serializable{

	/**
	 * Fixed version id keeps Java serialization compatible across builds as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String dealerShortName;
	private String address;
	private String dealerId;
	private String newsRemainingDays;
	private String tel400;
	private String newsTitle;
	private String saleRange;
	/**
	 * Kept as text as received; comparing two prices as Strings orders them by character, so "9"
	 * sorts after "10".
	 */
	private String minPrice;//车型最低价格
	private String maxPrice; //车型最高价格
	private String bizMode;
	private String newsUrl;
	private String promotePrice;//促销价（万）
	private String vendorPrice;//厂商指导价（万）
	/**
	 * Local check state of the dealer in a list; not read from the server.
	 */
	private boolean isSelected;
	@JsonProperty("Longitude")  //经度
	private String longitude;
	@JsonProperty("Latitude") //纬度
	private String latitude;
	
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getDealerShortName() {
		return dealerShortName;
	}
	public void setDealerShortName(String dealerShortName) {
		this.dealerShortName = dealerShortName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDealerId() {
		return dealerId;
	}
	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}
	public String getNewsRemainingDays() {
		return newsRemainingDays;
	}
	public void setNewsRemainingDays(String newsRemainingDays) {
		this.newsRemainingDays = newsRemainingDays;
	}
	public String getTel400() {
		return tel400;
	}
	public void setTel400(String tel400) {
		this.tel400 = tel400;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getSaleRange() {
		return saleRange;
	}
	public void setSaleRange(String saleRange) {
		this.saleRange = saleRange;
	}
	public String getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	public String getBizMode() {
		return bizMode;
	}
	public void setBizMode(String bizMode) {
		this.bizMode = bizMode;
	}
	public String getNewsUrl() {
		return newsUrl;
	}
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
	public String getMaxPrice() {
		return maxPrice;
	}
	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}
	public String getPromotePrice() {
		return promotePrice;
	}
	public void setPromotePrice(String promotePrice) {
		this.promotePrice = promotePrice;
	}
	public String getVendorPrice() {
		return vendorPrice;
	}
	public void setVendorPrice(String vendorPrice) {
		this.vendorPrice = vendorPrice;
	}
	/**
	 * Jackson names the property after this getter, "selected", so writing this object to JSON
	 * includes the check state under that key.
	 */
	public boolean getSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
