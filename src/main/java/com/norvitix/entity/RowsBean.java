/*
 * Serializable car row with prices, price type, down payment and monthly figure as ints. yg and
 * yi_chu_shou are Strings, so displaying or summing them needs separate handling.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 当季热销集合里的车款
 */
public class RowsBean implements Serializable {

    public int id;
    public int ziying;
    public int current_price;
    public int zhi_dao_jia;//指导价
    public int shoufu;
    public int price_type;//价格代表文案
    public int monthFor; //月供
    public String yg;
    public String cpp_detail_name;//车名
    public String cpp_name;
    public String car_detail_name;
    public String cpp_detail_image;//车头像
    public String yi_chu_shou;
}
