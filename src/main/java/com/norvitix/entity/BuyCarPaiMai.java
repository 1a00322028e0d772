package com.norvitix.entity;

import android.text.SpannableString;

/**
 * 果铁购车竞拍
 */
public class BuyCarPaiMai
{
    public int id;
    public String car_detail_name;
    public String cpp_detail_name;
    public String cpp_detail_image;
    public float init_price; //起拍价格
    public float current_price;//当前最高出价
    public int chujia_count;//出价次数
    public int jinpai_user_count;//竞拍人数
    public long start_time;//开始时间
    public long end_time;//结束时间
    /**
     * Countdowns for start_time and end_time use this offset.
     */
    public long timeDiffer;//本地时间与后台时间差
    /**
     * This Android display type ties the bean to Android, and the bean is not Serializable.
     */
    public SpannableString timeText;//还剩多少天的富文本
    public float zhi_dao_jia;//指导价
    public int isC;//是否列表头部显示
}
