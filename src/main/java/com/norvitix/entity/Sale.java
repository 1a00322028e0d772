/*
 * Serializable activity record with status flags, start, end and create times as long, location by
 * province and city with double coordinates, gift texts, sign-up and purchase counters in two
 * variants each, and a float yxjNum. It has no logic.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class Sale implements Serializable {

    public int id;
    public int is_baoming; //是否可以报名 1 可以显示报名按钮 0 不可以显示报名按钮
    public int map_city_id;
    public int status;
    public int version;
    public int is_zhuanti;// 是否是专题 0 否 1是
    /**
     * end_time, create_time and start_time are long and read 0 when unset.
     */
    public long end_time;
    public long create_time;
    public String cover_image;
    public String tmhzt_url;
    public int zj_count;
    public String top_img;
    public String share_describe;
    public String title;//标题
    public String detail;
    public long start_time;
    public String desc;
    public String deposit_gift; //定金优惠
    public String baoming_gift;
    public int baoming_flag;
    public String map_name;
    public String map_province;
    public int map_province_id;
    public String map_city;
    /**
     * map_lat and map_lng read 0.0 when unset, which is a valid coordinate rather than an absent
     * value.
     */
    public double map_lat;
    public double map_lng;
    public String zan_zhu;
    public int raffle_id;
    /**
     * The _gm counters repeat baoming_count and mai_che_count as separate ints, and nothing here
     * links the two pairs.
     */
    public int baoming_count;//报名通道人数
    public int mai_che_count;//成功下单购车人数
    public int baoming_count_gm;
    public int mai_che_count_gm;
    public float yxjNum;

}
