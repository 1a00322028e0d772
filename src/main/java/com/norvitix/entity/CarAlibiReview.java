/*
 * Carries one user's review of a car: who wrote it, which car and series it targets, per-aspect
 * Float scores, vote counts, a share url and a tag list. Private fields sit behind getters and
 * setters that store and return values unchanged, while isVote is a public flag with no accessors.
 * Boxed numbers and object references all start null, so readers must check before unboxing or
 * iterating; level is stored as given and nothing in this class derives it from zong_he_score.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class CarAlibiReview implements Serializable{
	/**
	 * Set to 1 so serialized reviews stay loadable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer cpp_detail_id;//品牌id
	private Integer car_detail_id;//车款id
	private String carName;//车款名称
	private String cppName;//车款名称
	private Integer uid;
	private String userName;
	private String head;//用户头像
	private String title;
	private String content;
	/**
	 * A Double, unlike the Integer level in CarAlibiLocation; the setter stores whatever it is
	 * given, so keeping it consistent with zong_he_score is up to the caller.
	 */
	private Double level;//星级，根据综合评分换算
	private String url;//分享地址
	private Float wai_guan_score;//外观评分
	private Float nei_shi_score;
	private Float kong_jian_score;
	private Float dong_li_score;
	private Float cao_kong_score;
	private Float pei_zhi_score;
	private Float shu_shi_du_score;
	private Float xing_jia_bi_score;
	private Float zong_he_score;
	private Integer click_count; // 用户点击标签总数
	/**
	 * Boxed like click_count and disagree_count: null until set, so adding 1 to getAgree_count()
	 * throws NullPointerException on a fresh object.
	 */
	private Integer agree_count;
	private Integer disagree_count;
	private Integer code;
	/**
	 * A boxed Long, so an unset time is null rather than 0.
	 */
	private Long create_time;
	private String array_content;
	private Integer nian_xian;
	/**
	 * Defaults to false and, being a non-transient instance field, is written out with the rest of
	 * the object under Java serialization.
	 */
	public boolean isVote=false;
	/**
	 * No initializer: getTagList returns null until setTagList runs, so loops over it need a null
	 * check.
	 */
	private List<CarAlibiReviewTag> tagList;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCpp_detail_id() {
		return cpp_detail_id;
	}
	public void setCpp_detail_id(Integer cpp_detail_id) {
		this.cpp_detail_id = cpp_detail_id;
	}
	public Integer getCar_detail_id() {
		return car_detail_id;
	}
	public void setCar_detail_id(Integer car_detail_id) {
		this.car_detail_id = car_detail_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getCppName() {
		return cppName;
	}
	public void setCppName(String cppName) {
		this.cppName = cppName;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getAgree_count() {
		return agree_count;
	}
	public void setAgree_count(Integer agree_count) {
		this.agree_count = agree_count;
	}
	public Integer getDisagree_count() {
		return disagree_count;
	}
	public void setDisagree_count(Integer disagree_count) {
		this.disagree_count = disagree_count;
	}
	public Double getLevel() {
		return level;
	}
	public void setLevel(Double level) {
		this.level = level;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Float getWai_guan_score() {
		return wai_guan_score;
	}
	public void setWai_guan_score(Float wai_guan_score) {
		this.wai_guan_score = wai_guan_score;
	}
	public Float getNei_shi_score() {
		return nei_shi_score;
	}
	public void setNei_shi_score(Float nei_shi_score) {
		this.nei_shi_score = nei_shi_score;
	}
	public Float getKong_jian_score() {
		return kong_jian_score;
	}
	public void setKong_jian_score(Float kong_jian_score) {
		this.kong_jian_score = kong_jian_score;
	}
	public Float getDong_li_score() {
		return dong_li_score;
	}
	public void setDong_li_score(Float dong_li_score) {
		this.dong_li_score = dong_li_score;
	}
	public Float getCao_kong_score() {
		return cao_kong_score;
	}
	public void setCao_kong_score(Float cao_kong_score) {
		this.cao_kong_score = cao_kong_score;
	}
	public Float getPei_zhi_score() {
		return pei_zhi_score;
	}
	public void setPei_zhi_score(Float pei_zhi_score) {
		this.pei_zhi_score = pei_zhi_score;
	}
	public Float getShu_shi_du_score() {
		return shu_shi_du_score;
	}
	public void setShu_shi_du_score(Float shu_shi_du_score) {
		this.shu_shi_du_score = shu_shi_du_score;
	}
	public Float getXing_jia_bi_score() {
		return xing_jia_bi_score;
	}
	public void setXing_jia_bi_score(Float xing_jia_bi_score) {
		this.xing_jia_bi_score = xing_jia_bi_score;
	}
	public Float getZong_he_score() {
		return zong_he_score;
	}
	public void setZong_he_score(Float zong_he_score) {
		this.zong_he_score = zong_he_score;
	}
	public Integer getCode() {
		return code;
	}
	public void setCode(Integer code) {
		this.code = code;
	}
	public Long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}
	public Integer getClick_count() {
		return click_count;
	}
	public void setClick_count(Integer click_count) {
		this.click_count = click_count;
	}
	public String getArray_content() {
		return array_content;
	}
	public void setArray_content(String array_content) {
		this.array_content = array_content;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through the result alter this
	 * review.
	 */
	public List<CarAlibiReviewTag> getTagList() {
		return tagList;
	}
	/**
	 * Keeps the caller's list by reference, so the caller's later edits show up here; null is
	 * accepted.
	 */
	public void setTagList(List<CarAlibiReviewTag> tagList) {
		this.tagList = tagList;
	}
	public Integer getNian_xian() {
		return nian_xian;
	}
	public void setNian_xian(Integer nian_xian) {
		this.nian_xian = nian_xian;
	}
	
	
}
