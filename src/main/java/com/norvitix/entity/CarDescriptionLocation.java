/*
 * Holds one car model's rating summary, with private fields behind getters and setters that store
 * and return values unchanged. Scores are boxed Double and ids or counts boxed Integer, so unset
 * values read as null. zong_he_score is the exception: a public primitive float with no accessors
 * that defaults to 0. The layout matches CarAlibiLocation, which uses Float scores instead, so
 * copying between them needs conversion.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarDescriptionLocation implements Serializable{
	/**
	 * Fixed at 1 so older serialized copies still load while field changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private Integer secondId;
	/**
	 * An unset score is null, so double d = getDong_li_score() throws NullPointerException until
	 * the setter has stored a value.
	 */
	private Double dong_li_score;//动力评分
	private Double pei_zhi_score;//配置评分
	private Double cao_kong_score;//操控评分
	private String secondName;//第三级文字
	/**
	 * Because it is primitive, a score that was never assigned reads 0.0f and cannot be told apart
	 * from a real zero, unlike the nullable Double scores.
	 */
	public float zong_he_score;//综合评分
	private Double shu_shi_du_score;
	private Double xing_jia_bi_score;
	private Integer yi_che_pin_pai_id;//yi_che_pin_pai_id
	private Double nei_shi_score;//内饰评分
	private String picture;//图片
	/**
	 * Boxed, so null until setLevel runs; unboxing it earlier throws NullPointerException.
	 */
	private Integer level;//星级
	private Double kong_jian_score;//空间评分
	private Integer firstId;
	private String firstName;//第二级文字
	private Double wai_guan_score;//外观评分（即用户评分）
	private Integer thirdId;
	private String thirdName;
	private Integer ycppdid;
	/**
	 * Text rather than a number, so computing with it requires parsing and handling null or
	 * non-numeric content.
	 */
	private String dealer_price;//经销商裸车多少钱
	private Integer image_total;//图片总数
	private Integer review_count;
	private String logo_logo_image;
	public Integer getSecondId() {
		return secondId;
	}
	public void setSecondId(Integer secondId) {
		this.secondId = secondId;
	}

	public Double getShu_shi_du_score() {
		return shu_shi_du_score;
	}
	public void setShu_shi_du_score(Double shu_shi_du_score) {
		this.shu_shi_du_score = shu_shi_du_score;
	}
	public Integer getReview_count() {
		return review_count;
	}
	public void setReview_count(Integer review_count) {
		this.review_count = review_count;
	}
	public Integer getThirdId() {
		return thirdId;
	}
	public void setThirdId(Integer thirdId) {
		this.thirdId = thirdId;
	}
	public Double getXing_jia_bi_score() {
		return xing_jia_bi_score;
	}
	public void setXing_jia_bi_score(Double xing_jia_bi_score) {
		this.xing_jia_bi_score = xing_jia_bi_score;
	}
	public Double getNei_shi_score() {
		return nei_shi_score;
	}
	public void setNei_shi_score(Double nei_shi_score) {
		this.nei_shi_score = nei_shi_score;
	}
	/**
	 * Returns the Double as stored, null when never set; the other score getters behave the same
	 * way.
	 */
	public Double getWai_guan_score() {
		return wai_guan_score;
	}
	public void setWai_guan_score(Double wai_guan_score) {
		this.wai_guan_score = wai_guan_score;
	}
	public Integer getYi_che_pin_pai_id() {
		return yi_che_pin_pai_id;
	}
	public void setYi_che_pin_pai_id(Integer yi_che_pin_pai_id) {
		this.yi_che_pin_pai_id = yi_che_pin_pai_id;
	}
	public Integer getFirstId() {
		return firstId;
	}
	public void setFirstId(Integer firstId) {
		this.firstId = firstId;
	}
	public Double getDong_li_score() {
		return dong_li_score;
	}
	public void setDong_li_score(Double dong_li_score) {
		this.dong_li_score = dong_li_score;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public Double getPei_zhi_score() {
		return pei_zhi_score;
	}
	public void setPei_zhi_score(Double pei_zhi_score) {
		this.pei_zhi_score = pei_zhi_score;
	}
	public Double getCao_kong_score() {
		return cao_kong_score;
	}
	public void setCao_kong_score(Double cao_kong_score) {
		this.cao_kong_score = cao_kong_score;
	}
	public String getThirdName() {
		return thirdName;
	}
	public void setThirdName(String thirdName) {
		this.thirdName = thirdName;
	}
	public Integer getYcppdid() {
		return ycppdid;
	}
	public void setYcppdid(Integer ycppdid) {
		this.ycppdid = ycppdid;
	}
	public String getDealer_price() {
		return dealer_price;
	}
	public void setDealer_price(String dealer_price) {
		this.dealer_price = dealer_price;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public String getSecondName() {
		return secondName;
	}
	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}
	public String getLogo_logo_image() {
		return logo_logo_image;
	}
	public void setLogo_logo_image(String logo_logo_image) {
		this.logo_logo_image = logo_logo_image;
	}
	public Integer getImage_total() {
		return image_total;
	}
	public void setImage_total(Integer image_total) {
		this.image_total = image_total;
	}
	public Double getKong_jian_score() {
		return kong_jian_score;
	}
	public void setKong_jian_score(Double kong_jian_score) {
		this.kong_jian_score = kong_jian_score;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

}
