/*
 * Flat, non-Serializable order record in which almost every value, including ids, amounts and
 * coordinates, is held as a String.
 */
package com.norvitix.entity;

public class Order {
    public String id;
    public String uid;
    public String tid;
    public String cpp_detail_id;
    public String pay_id;
    public String city_id;
    public String city_name;
    public String u_name;
    public String u_phone;
    public String s4_id;
    public String s4_name;
    public String s4_city_name;
    public String s4_sale_address;
    /**
     * The coordinates are Strings here, so they must be parsed before map use; other order beans
     * keep them as double.
     */
    public String s4_map_lng;
    public String s4_map_lat;
    /**
     * price_tg is the only int field, so it reads 0 rather than null when absent.
     */
    public int price_tg;
    public String tgcdid;
    public String ding_jin;
    public String shop_way;
    public String status;
    public String pay_status;
    public String vali_code;
    public String vali_code_status;
    public String create_time;
    public String cpp_detail_name;
    public String cpp_detail_image;
    public String car_detail_name;
    public String zhi_dao_jia;
    public String baoming_count;
}
