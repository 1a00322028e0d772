package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds counts kept as strings, a nested CouponBeen and three gift text fields.
 */
public class Temaihuionedetail implements Serializable {

    public String baoMingCount;
    public String maiCheCount;
    /**
     * yxjNum starts as "0", so it reads as zero text rather than null when it is never set.
     */
    public String yxjNum="0";
    public String result;
    public CouponBeen yhq;
    public String deposit_gift;
    public String baoming_gift;
    public String baoming_gift_bm_page;
}
