/*
 * Detail record combining car and brand names and ids, prices, the s4 store address and
 * coordinates, three price and u_count tiers, sign-up data, and start, end and server times; it
 * holds fields only.
 */
package com.norvitix.entity;

public class GrouponDetailBeen {

    public String id;
    public int car_detail_id;
    public String cpp_id;
    public int price_yq;
    public int zhi_dao_jia;
    public String cpp_detail_name;
    public String ding_jin;
    public String tuangou_xuzhi;
    public int bao_ming_flag;
    public String car_detail_name;
    public String cpp_logo;
    public String cpp_name;
    public String cpp_detail_image;
    public String image_array;
    public String introduce;
    public String map_city_id;
    public String map_city_name;
    public String cheshen_color;
    public String pailiang;
    public int bian_su_xiang;
    public String s4id;
    public String s4_name;
    public String s4_city_name;
    public String s4_provinces_name;
    public String s4_sale_address;
    /**
     * Coordinates are doubles here, while Lottery keeps its map_lng and map_lat as floats.
     */
    public double s4_map_lng;
    public double s4_map_lat;
    public int u_count1;
    public int u_count2;
    public int u_count3;

    public int baoming_count;
    public String order_id;
    /**
     * price1 to price3 sit beside u_count1 to u_count3 by suffix, but nothing in this class links
     * each pair.
     */
    public int price1;
    public int price2;
    public int price3;

    public String jin_qi_xing_shi;
    public long start_time;
    public long end_time;
    /**
     * serverTime is a long like start_time and end_time, so all three compare directly without
     * conversion.
     */
    public long serverTime;
    public String tid;
    /**
     * cpp_detail_id is a String while car_detail_id above is an int, so the two ids need different
     * handling when parsed or compared.
     */
    public String cpp_detail_id;
}
