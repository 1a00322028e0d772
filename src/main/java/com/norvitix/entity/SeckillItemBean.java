package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one item's full record as public fields with no behavior. Prices and most ids are ints,
 * the three times are longs, and ding_jin and image_array are strings.
 */
public class SeckillItemBean implements Serializable {

    public String sp_city;
    public String shouye_image;
    public String car_detail_name;
    public String u_name;
    public String pay_id;
    public int zhi_dao_jia;
    /**
     * end_time and start_time are longs here, whereas SeckillsBean keeps start_time as a string,
     * so values cannot be copied between the two without conversion.
     */
    public long end_time;
    public long start_time;
    public String cheshen_color;
    public String tc_city;
    public int order;
    public int current_price;
    public int status;
    public String cusPhone;
    public int toid;
    public int def_bao_ming;
    public String ding_jin;
    public int cpp_id;
    public int cpp_detail_id;
    public int payOrder;
    public String cpp_detail_name;
    public int id;
    public String cpp_detail_image;
    public long create_time;
    public int oid;
    public int bao_ming;
    public int car_detail_id;
    public String cpp_name;
    public String image_array;

}
