/*
 * Fuel-consumption figures for one model as public float fields, with a String id and an int
 * nian_xian.
 */
package com.norvitix.entity;

public class CarFuelModel {

	public String id;
	public float zonghe;        // 综合油耗
	public float shijiao;      // 市郊油耗
	public float wangyou;       // 网友油耗
    public int nian_xian;

    public String pinpai_desc;     //车名
    public float shiqu;//市区油耗

}
