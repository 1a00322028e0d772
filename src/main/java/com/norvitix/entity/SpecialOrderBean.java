package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one order record as a flat set of public fields with no behavior. Every field is a string
 * or a primitive, so Java serialization writes the whole record as is.
 */
public class SpecialOrderBean  implements Serializable{

    /**
     * id is a string, although uid, tid, seller_id and s4_id are ints, so comparing ids across
     * these fields needs conversion.
     */
    public String id;
    public int uid;
    public int tid;
    public int type;
    public int city_id;
    public String cpp_detail_name;
    public int car_detail_id;
    public String cpp_detail_image;
    public String cheshen_color;
    public String car_detail_name;
    public int zhi_dao_jia;
    public int ding_jin;
    public int shoufu;
    public String gouche_name;
    public String gouche_phone;
    public int shop_way;
    public String gouche_zhifu;
    public String gouche_time;
    public int gouche_type;
    public String pay_id;
    public String u_name;
    public String u_phone;
    public int status;
    public long create_time;
    public String vali_code;
    public int vali_code_status;
    public String cheshen_value;
    public String cancel_content;
    public String ext1;
    public String invite_code;
    public String seller;
    public int seller_id;
    public int price_type;
    public int audit_status;
    public String audit_content;
    public int s4_id;
    public int ding_jin_status;
    public int comm;
    public String car_invoice;
    public int pNum;
    public int use_score;
    /**
     * monthFor is the only float field. Every other numeric field is an int, except create_time,
     * which is a long.
     */
    public float monthFor;
    public String seller_phone;
    public int current_price;

}
