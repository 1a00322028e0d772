/*
 * Serializable car entry of a list, holding ids, names and images, price_yq and zhi_dao_jia, a
 * sign-up count, and three price and u_count tiers.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class GrouponListCarBeen implements Serializable{

    public String id;
    /**
     * car_detail_id is a String here but an int in GrouponDetailBeen, so moving values between the
     * two needs parsing.
     */
    public String car_detail_id;
    public int status;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String cpp_name;
    public int price_yq;
    public int zhi_dao_jia;
    public String cpp_logo;
    public String cpp_detail_id;
    public String cpp_id;
    public String car_detail_name;
    public int baoming_count;
    public String image_array;
    public int price1;
    public int price2;
    public int price3;
    public int u_count1;
    public int u_count2;
    public int u_count3;
    public String cheshen_color;
    public String tid;
}
