/*
 * Collects sale page data: title and cover image, int status flags, counts kept as strings, one
 * nested CouponBeen and gift texts.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class SaleWebDetailBeen implements Serializable{

    public String title;
    public String cover_image;
    public int status;
    public int yxjNum;
    public String baoMingCount; // 报名
    public String maiCheCount; // 买车
    public CouponBeen yhq;
    /**
     * bao_ming_flag is an int, so an unset value reads as 0.
     */
    public int bao_ming_flag;
    public String deposit_gift; // 定金优惠说明
    public String baoming_gift; // 报名赠品
    public String result;
}
