package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one car offer as public fields with no behavior. Ids and counts are ints, prices are
 * floats, and the start, end and create times are longs.
 */
public class SpecialCar implements Serializable {

    public int id;
    public int s4id;
    public int code;
    public long create_time;
    public String gouche_xuzhi;
    public String car_detail_name;
    public String cpp_detail_image;
    public int cpp_id;
    public String cpp_name;
    public int cpp_detail_id;
    public String cpp_detail_name;
    /**
     * current_price, ding_jin and zhi_dao_jia are floats here, while other entities such as
     * SeckillItemBean use the same names as ints or strings, so converting between them can lose
     * or need parsing of values.
     */
    public float current_price;
    public float ding_jin;
    public float zhi_dao_jia;
    public String cheshen_color;
    public String jin_qi_xing_shi;
    public int car_detail_id;
    public long start_time;
    public long end_time;
    public String fu_jia_desc;
    public String pailiang;
    public String introduce;
    public String image_array;
    public int yi_chu_shou;
    public int bian_su_xiang;
    public int ku_cun;
    public String s4Name;
    public String s4City_name;
    public String s4Provinces_name;
    public int order_flag;
    public int ding_jin_status;
}
