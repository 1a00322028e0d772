/*
 * Describes one on-sale model variant with its prices, gear and power figures and ids. Primitive
 * fields read 0 when unset, pai_liang is the only boxed number and can be null, and consultantList
 * starts null. The setters for dang_shu and nian_xian take Integer so a null input becomes 0, and
 * getNian_xian boxes the int back out.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class CarDescriptionSale implements Serializable{

	/**
	 * Fixed at 1 to keep serialized objects loadable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String pinpai_desc;
	/**
	 * The one boxed numeric field, so getPai_liang returns null when unset while every int getter
	 * returns 0.
	 */
	private Double pai_liang;
	private int cpp_detail_id;
	private int nian_xian;// 年限
	private int merchants_min;
	private int merchants_max;
	private int bian_su_xiang;
	private double jia_ge;// 那商的报价
	private int car_detail_id;
	private int yi_che_wang_id;// 商家id
	private int dang_shu;// 档数
	private int zui_da_ma_li;// 马力

	/**
	 * Reads 0 until set, which is indistinguishable from a real zero offer.
	 */
	private int cityMinOffer;//所选城市最低报价
	/**
	 * Public with no accessors, unlike cityMinOffer next to it.
	 */
	public int reserveCount;//订金车型
	/**
	 * Null until assigned; iterate only after a null check.
	 */
	public List<AdviserBaoJia> consultantList;//顾问报价信息

	public int getCityMinOffer()
	{
		return cityMinOffer;
	}

	public void setCityMinOffer(int cityMinOffer)
	{
		this.cityMinOffer = cityMinOffer;
	}

    public int getCpp_detail_id() {
        return cpp_detail_id;
    }

    public void setCpp_detail_id(int cpp_detail_id) {
        this.cpp_detail_id = cpp_detail_id;
    }

    public int getMerchants_max() {
        return merchants_max;
    }

    public void setMerchants_max(int merchants_max) {
        this.merchants_max = merchants_max;
    }

    public int getYi_che_wang_id() {
        return yi_che_wang_id;
    }

    public void setYi_che_wang_id(int yi_che_wang_id) {
        this.yi_che_wang_id = yi_che_wang_id;
    }

    public int getId() {

        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBian_su_xiang() {
        return bian_su_xiang;
    }

    public void setBian_su_xiang(int bian_su_xiang) {
        this.bian_su_xiang = bian_su_xiang;
    }

    public String getPinpai_desc() {
        return pinpai_desc;
    }

    public void setPinpai_desc(String pinpai_desc) {
        this.pinpai_desc = pinpai_desc;
    }

    public double getJia_ge() {
        return jia_ge;
    }

    public void setJia_ge(double jia_ge) {
        this.jia_ge = jia_ge;
    }

    public int getCar_detail_id() {
        return car_detail_id;
    }

    public void setCar_detail_id(int car_detail_id) {
        this.car_detail_id = car_detail_id;
    }

    public int getMerchants_min() {
        return merchants_min;
    }

    public void setMerchants_min(int merchants_min) {
        this.merchants_min = merchants_min;
    }

    public Double getPai_liang() {
        return pai_liang;
    }

    public void setPai_liang(Double pai_liang) {
        this.pai_liang = pai_liang;
    }

    public int getZui_da_ma_li() {
        return zui_da_ma_li;
    }

    public void setZui_da_ma_li(int zui_da_ma_li) {
        this.zui_da_ma_li = zui_da_ma_li;
    }

    public int getDang_shu() {
        return dang_shu;
    }

    /**
     * Takes a boxed Integer into an int field; passing null stores 0, the same value as an
     * absent key.
     */
    public void setDang_shu(Integer dang_shu) {
        this.dang_shu = dang_shu == null ? 0 : dang_shu;
    }

    /**
     * Autoboxes the int field, so it never returns null; a year never set, or set to null, reads
     * 0.
     */
    public Integer getNian_xian() {
        return nian_xian;
    }

    /**
     * As with setDang_shu, a null argument stores 0.
     */
    public void setNian_xian(Integer nian_xian) {
        this.nian_xian = nian_xian == null ? 0 : nian_xian;
    }
}
