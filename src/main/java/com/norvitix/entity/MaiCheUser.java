/*
 * Serializable buyer record that links brand, series and model ids and names to a person, an
 * order, seller fields, an audit state and an invoice.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class MaiCheUser implements Serializable {
    /**
     * id and seller_id are ints, but uid, tid and order_id are Strings.
     */
    public int id;
    public String uid;
    public String tid;
    public String cpp_id;  //品牌
    public String cpp_name;
    public String cpp_detail_id;//车系
    public String cpp_detail_name;
    public int car_detail_id;//车型
    public String car_detail_name;
    public long luo_che_jia;//心理落车价
    public String name;
    public String phone;
    public int source;//0->app端  1->微信端
    public int audit_status;//审核状态，0为通过，1审核失败
    public String audit_content;
    public String create_time;
    public String id_number;
    public String car_invoice; //购车发票
    public String address;
    public String rid;
    public String seller;
    public String order_id;
    public int seller_id;
}
