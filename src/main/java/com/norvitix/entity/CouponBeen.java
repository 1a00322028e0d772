/*
 * Serializable coupon record in public fields; status and type are ints defaulting to 0, while
 * money, num and the time fields are kept as unparsed strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CouponBeen implements Serializable
{
    public String aid;
    public String con1;
    public String con2;
    public String create_time;
    public String expire_time;
    public String id;
    public String money;
    public String name;
    public String num;
    public int status;
    public int type;
    public String uid;
    public String use_time;
    public String u_phone;
    public String vali_code;
    public String yid;
}
