/*
 * Serializable detail record for a car style offer, with public fields for ids, names, prices,
 * dealer and location, timing, payment, stock, sharing text and a list of color entries. Some ids
 * and amounts are strings while others are ints, so the same kind of value may or may not need
 * parsing depending on the field.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarStyleDetailBean implements Serializable {

	public int s4City_id;
    public int id;
    public int s4id;
    public int minPrice;
    public int maxPrice;
    public String car_detail_id;
    public String cpp_name;
    public String cpp_id;
    public String car_detail_name;
    public String code;
    public String con1;
    public String con2;
    public String ding_jin;
    public String yg;
    public String ding_jin_status;
    public String cpp_detail_image;
    public String start_time;
    public String end_time;
    public int current_price;
    public String cpp_detail_id;
    public String cpp_detail_name;
    public String monthFor;//"月供:"
    public String s4alue;
    public String s4Name;
    public String s4color;
    public String s4City_name;
    public String cusPhone;
    public String sale_address;
    public String map_lng;
    public String map_lat;
    public String pNum;
    public int status;
    public int ziying;
    public String create_time;
    public int shoufu;
    public int favoritId;
    public int zhi_dao_jia;
    public String yi_chu_shou;

    public String ku_cun;
    public String image_array;

    public String shareDesc;
    public String shareTitle;
    public String shareImage;
    public String shareUrl;
    public int price_type;//是否到底价：0：不是底价 1：是底价
    public ArrayList<ColorsBean> colors;


    /**
     * A non-static inner class, so each ColorsBean holds a reference to its enclosing
     * CarStyleDetailBean, and that outer object is serialized along with it.
     */
    public class ColorsBean implements Serializable{

        public String color;
        public String value;
    }
}
