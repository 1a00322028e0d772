/*
 * A Serializable record of one user sign-up, pairing each cpp and cpp_detail id with its name,
 * plus contact details, pay_id and a long create_time.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 用户报名信息
 */
public class BaoMingInfo implements Serializable
{
    public int id;
    public int cpp_id;
    public String cpp_name;
    public int cpp_detail_id;
    public String cpp_detail_name;
    public String u_name;
    public String u_phone;
    public int shop_way;
    public String pay_id;
    public int uid;
    public int tid;
    public long create_time;

}
