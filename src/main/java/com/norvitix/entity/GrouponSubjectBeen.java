/*
 * Car entry holding names, ids and an image, price_tg, a sign-up count, and three price and
 * u_count tiers. Its end_time is a String, unlike the long time fields elsewhere.
 */
package com.norvitix.entity;

public class GrouponSubjectBeen {

    public String car_detail_id;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String id;
    public String end_time;
    public int price_tg;
    public int baoming_count;
    public String car_detail_name;
    public String cpp_detail_id;
    public int price1;
    public int price2;
    public int price3;
    public int u_count1;
    public int u_count2;
    public int u_count3;
}
