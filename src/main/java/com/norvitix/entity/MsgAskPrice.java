package com.norvitix.entity;

public class MsgAskPrice {

    /**
     * title : 标题
     * type : 消息类型
     * uid : 卖家id
     * create_time : 创建时间
     * str1 : car_detail_id
     * str2 : cpp_detail_name
     * str3 : car_detail_name
     * str4 : cpp_detail_image
     * oid : orderid
     */

    public String title;
    public int type;
    public String uid;
    /**
     * create_time is a long here, unlike the String create_time in most beans.
     */
    public long create_time;
    public String str1;
    public String str2;
    public String str3;
    public String str4;
    public int id;
    public String oid;
}
