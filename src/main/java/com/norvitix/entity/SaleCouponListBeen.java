/*
 * Groups a list of SaleCouponBeen entries with two text fields. yhq stays null until it is
 * assigned.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class SaleCouponListBeen implements Serializable {

    public List<SaleCouponBeen> yhq;
    public String deposit_gift; // 定金优惠说明
    public String baoming_gift; // 报名赠品

}
