/*
 * Holds one coupon record as public fields with no behavior. Counts such as num, ku_cun and
 * use_count are strings, so any arithmetic on them needs parsing first, while money is a float.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class SaleCouponBeen implements Serializable{

    public String id;
    public String name;
    public String aid;
    public String con2;
    public String num;// 总数量
    public String type;// 优惠券类型
    public String con1;
    public float money;
    public String ku_cun;// 剩下库存
    public String use_count;// 已使用数量
    public String create_time;
    public int status;
    public String expire_time;
}
