/*
 * Serializable snapshot of an order form in flat public fields: buyer and seller, pricing, color,
 * purchase choices, dealer location, payment and validation state. It mixes boxed and primitive
 * types, so some fields can be null while others default to 0.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class OrderFormConditionBean implements Serializable {
    public String id;
    public int type;
    public int shoufu;
    public String invite_code ;
    /**
     * pNum and monthFor below are Strings here, so instalment math needs parsing.
     */
    public String pNum ;// 期供
    public int user_type ;
    public int status;//  订单状态( 1 审核通过，2 待收款 3 已收款,4 待发运期5在途发运期6 国内发运期7 发告知到店 -1 已取消)
    public int audit_status;// 审核状态
    public String uid;
    public int zhi_dao_jia;
    public String seller;
    /**
     * create_time and server_time are boxed Long, so they may be null; unboxing one without a
     * check throws NullPointerException. pay_create_time is a primitive long and reads 0 instead.
     */
    public Long create_time;
    public int seller_id;
    public String u_name;
    public String u_phone;
    public String monthFor;
    public String cheshen_color;
    public String cheshen_value;
    public int gouche_type;
    public String gouche_zhifu;
    public String gouche_time;
    public String gouche_name;
    public String gouche_phone;
    public int ziying;
    public int comm;
    public int use_score;
    public int current_price;
    /**
     * shop_way is a String here, while OrderDetailBeen holds it as an int.
     */
    public String shop_way;
    public int ding_jin;
    public int price_type;
    public String vali_code;
    public int vali_code_status;
    public String tid;
    public long pay_create_time;
    public String oid_id;
    public String audit_content;
    /**
     * Because int defaults to 0, an unset pay_status reads as "no payment needed" under the listed
     * codes.
     */
    public int pay_status;//付款状态(0 不需要支付1待支付2已支付-1 已退款)
    public String pay_id;
    public String s4_name;
    public String car_invoice;
    public String s4_city_name;
    public String city_id;
    public String city_name;
    /**
     * s4_id is an int while the other s4_ fields are Strings, and the coordinates are doubles.
     */
    public int s4_id;
    public String s4_sale_address;
    public Long server_time;
    public double s4_map_lng;
    public double s4_map_lat;
    public String cpp_detail_name;
    public String cpp_detail_id;
    public String cpp_detail_image;
    public String car_detail_name;
    public String ext1;
    public String ding_jin_status;
    public String finish_tui_time;
}
