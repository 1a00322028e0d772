/*
 * Serializable bundle of order-entry data: price, color and gift texts, plus the adviser's and
 * dealer's contact and location.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class OrderInfoBeen implements Serializable {
    public String dc_id;
    public String deposit_gift; //定金优惠
    public String gift;
    public String platform_gift;
    public int jia_ge;
    /**
     * deposit is a String here but a float in OrderDetailBeen, so moving values between them needs
     * conversion.
     */
    public String deposit;
    public String colors;
    public String cpp_detail_id;
    public String car_detail_id;
    public String nian_xian;
    public String pinpai_desc;
    public String dc_phone;
    public String chat_id;
    public String dc_name;
    public String dealerId;
    public String service_num;
    public String dc_image;//车顾问头像
    public String dealerName;
    public String dealerAddress;
    public String alias_name;
    public float service_score; //经销商总结评分
    /**
     * The dealer coordinates are doubles and read 0.0 when unset, which is a real position rather
     * than an absent value.
     */
    public double dealerMapLng;
    public double dealerMapLat;
    public int offer;//大于0车顾问直降价
}
