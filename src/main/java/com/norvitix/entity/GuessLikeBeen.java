/*
 * Serializable recommendation entry with car ids and names, several price fields, counts, three
 * price and u_count tiers, and timing data.
 */
package com.norvitix.entity;

import android.text.SpannableString;

import java.io.Serializable;

public class GuessLikeBeen implements Serializable {

    public String id;
    public int price_type;
    public int init_price;
    public int price_tg;
    public String car_detail_name;
    public int current_price;
    public int type;
    public String cpp_detail_id;
    public long end_time;
    public String cpp_detail_name;
    public String chujia_count;
    public String car_detail_id;
    public String cpp_name;
    public String cpp_detail_image;
    public String yi_chu_shou;
    public String tid;
    public int isC;//0 无  1：已出价
    public String jinpai_user_count;
    public int zhi_dao_jia;
    public int u_count1;
    public int u_count2;
    public int u_count3;
    public int price1;
    public int price2;
    public int price3;
    public int shoufu;
    public int baoming_count;

    /**
     * timeDiffer is a long while start_time is a String, so the two cannot be compared without
     * parsing.
     */
    public long timeDiffer;//当前剩余开始时间
    public String start_time;//当前距离预热开始时间
    /**
     * Because timeText is transient, Java serialization skips it and it comes back null after
     * deserializing, so display code has to rebuild it.
     */
    public transient SpannableString timeText;
}
