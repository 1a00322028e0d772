/*
 * Serializable record of one sales adviser. Only id is an int; status, zan_num, dealer_id and
 * city_id are Strings that need parsing for numeric use.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class SaleCounselorBean implements Serializable {
    public int id;
    public String phone;
    public String sex;
    public String create_time;
    public String status;
    public String zan_num;//点赞人数
    public String jobs;
    public String name;
    public String image;
    public String dealer_id;
    public String service_num;
    public String chat_id;
    public String city_id;
}
