package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one list row and shares most field names with SeckillItemBean, but some types differ. Here
 * ding_jin is an int, while start_time and create_time are strings.
 */
public  class SeckillsBean implements Serializable{

    public int id;
    /**
     * timedif is a long, and index and totalCuont are ints. None of the three appears in
     * SeckillItemBean.
     */
    public long timedif;
    public String create_time;
    public String shouye_image;
    public String cusPhone;
    public int zhi_dao_jia;
    public long end_time;
    public String start_time;
    public String cheshen_color;
    public String tc_city;
    public int order;
    public int current_price;
    public int status;
    public int car_detail_id;
    public int bao_ming;
    public int oid;
    public int ding_jin;
    public int cpp_detail_id;
    public String cpp_detail_name;
    public int toid;
    public String cpp_detail_image;
    public int totalCuont;
    public String sp_city;
    public String car_detail_name;
    public int index;
    public String cpp_name;
    public int cpp_id;
    public String image_array;
}
