/*
 * Bundles one car's data in a Serializable object: price, model, location, review count and
 * reviews, on-sale models, saleList as one inner list per level, same-level cars and favorit;
 * every reference starts null.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class CarAllInfo implements Serializable{
	public CarDescriptionJiaGe jiage;
	public int reviewCount;//口碑评论数
	public List<CarSetPreItem> preList;//在售车型数据列表
	public List<List<CarDescriptionSale>> saleList;//在售车型级别的车款数据
	public List<SameCarModel> sameLevelCarList;//同级车款列表
	public List<CarSetComment> reviewList;//网友口碑评价及归纳
	public CarModel carmodel;
	public  int favorit;
	public String platform_gift;//平台端赠送信息
	public SpecialCar tejiache;//是否特价车
	public CarDescriptionLocation location;
}
