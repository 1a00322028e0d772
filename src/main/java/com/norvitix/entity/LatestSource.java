/*
 * Serializable car-source record with brand and series names and ids, demand and source ids,
 * guide, real and reduced prices, stock, a type, and text fields.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 最新车源
 *
 */
public class LatestSource implements Serializable {
    /**
     * cppName, cppdName and publish_time start as empty strings, so reading them gives null only
     * if null is later assigned.
     */
    public String cppName = "";  //品牌名
    public String cppdName = ""; //车系名
    public String cover_img;
    public String cppId;    //品牌
    public String cppDetailId;  //车系
    public String car_demand_id;    //求购ID
    public String carDetailId;
    public String carDetailName;
    public String car_source_id;
    public int guide_price; //指导价
    public int real_price;  //最终报价
    public int reduced_price;  //降价价格
    public String inventory;   //车辆库存
    public int type; //报价或者求购 1-》报价  2-》求购  3-》 现车
    public String color_string;
    public String city_string;
    public String cars_belonging;
    public String publish_time = "";
    public String enable_sale_scope;
}
