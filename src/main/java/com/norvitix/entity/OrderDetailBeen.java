/*
 * Aggregates one order's detail for display: the order status, the adviser and dealer contact
 * data, two nested beans for validation and review, and then a block of shop-order fields. It is
 * not Serializable, and its nested bean fields are null until assigned.
 */
package com.norvitix.entity;

public class OrderDetailBeen {
    public int status;//订单状态: -1 已取消,0待车顾问接待 ,1-待提车验证,2-已提车验证,3-封订,4-待发运期,5在途发运期 6国内发运期 7发告知到店.
    /**
     * Both nested beans start null, so readers must check them before accessing their fields.
     */
    public OrderDetailValidationBeen validationList;
    public AdviserDetailCommentBeen reviewList;
    public int yxjStatus;
    public String dc_id;
    public String dc_phone;
    public String dc_image;
    public String chat_id;
    public String dc_name;
    public String service_num;
    public String dealerName;
    public String dealerAddress;
    /**
     * deposit and service_score are floats, while the dealer coordinates below are doubles, and
     * OrderInfoBeen holds deposit as a String instead.
     */
    public float deposit;
    public float service_score;
    public double dealerMapLng;
    public double dealerMapLat;

    // 商城订单
    public String id;
    public String order_number;
    public int jia_ge;
    public String color;
    public String nian_xian;
    public String consultant_gift;
    public String deposit_gift;//定金优惠
    public String platform_gift;
    public String cpp_detail_id;
    public String car_detail_id;
    public String car_detail_name;
    public String car_detail_coverimg;
    public String alias_name;
    public String pinpai_desc;
    public int car_validation_id;
    /**
     * daodian_time is an int, whereas create_time further down is a String.
     */
    public int daodian_time;
    public int deal_price;
    public String registration_city;
    public String registration_city_id;
    public String create_time;
    /**
     * dealer_id is a String here, while dealer_review_id and car_validation_id are ints.
     */
    public String dealer_id;
    public int dealer_review_id;
    public int shop_way; //到店提车方式,1到店提车,2送车上门

}
