package com.norvitix.entity;

public class PriceOrderBeen {
    public int status;//订单状态( 0 待接待,1 审核通过，2 待收款 3 已收款,4 待发运期5在途发运期6 国内发运期7 发告知到店 -1 已取消)
    public String id;
    public String tid;
    public int shop_way;//提车方式
    public String u_name;
    public String u_phone;
    public String cpp_detail_id;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String s4_id;
    public String s4_name;
    public String s4_sale_address;
    public String s4_city_name;
    public double s4_map_lng;
    public double s4_map_lat;
    public long current_price;
    public long zhi_dao_jia;
    public String cheshen_color;
    public String uid;
    public String car_detail_name;
    public long ding_jin;
    /**
     * Unset reads 0, meaning no refund requested.
     */
    public int ding_jin_status; //定金是否申请退款:0 未申请退款, 1 已申请退款
    public String pay_id; //客户提交支付凭证id
    /**
     * Unset reads 0, meaning no payment needed.
     */
    public int pay_status; // 客户提交支付状态:0 不需要支付, 1 待支付, 2已支付, -1已退款
    /**
     * Unset reads 0, which is the voided state, not normal.
     */
    public int vali_code_status; //看车码状态(0 已作废, 1 正常)
    public long create_time;//	下单时间
    public long server_time;//	服务器时间
    public String vali_code;//	看车码
}
