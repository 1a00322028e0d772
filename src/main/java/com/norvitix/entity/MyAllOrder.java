package com.norvitix.entity;

import java.io.Serializable;

/**
 * 订单实体类
 */
public class MyAllOrder implements Serializable {

    /**
     * real_pay and price are floats, so amounts carry binary rounding, while zhi_dao_jia and
     * current_price are ints.
     */
    public float real_pay;
    public int id;
    public int uid;
    public int type; // 2->求购 3->现车订单
    public String ass_id;
    public float price;
    public long create_time;
    public String pNum;
    public int number; //下单数量
    public int state;
    public int status;
    public String monthFor;
    public String u_phone;
    public String u_name;
    public String car_invoice;
    public String cheshen_color; //车身颜色
    public String cheshen_value;  //车身颜色值
    public String seller_phone;
    public int index_t;           //0->是现车  获取详情接口
    /**
     * Defaults to -1 so an unset value differs from both 0 and 1.
     */
    public int audit_status = -1;  // 0->审核通过   1->审核不通过
    public String car_detail_coverimg;//车型图片
    public String car_detail_name;  //车型名称
    public int car_detail_id;   //车型id
    public int ding_jin_status; //当此字段为0时,表示没有订单（定金）信息，为1时，表示有订单信息
    public String cpp_detail_name;
    public int ziying; //是否是自营车型; 0:表示否,1:表示是'
    public int zhi_dao_jia;
    public String tid;
    public int current_price;   //拍卖车系中有用，表示竞拍价
    public int price_type;   //拍卖车系中有用，表示竞拍状态 1-->进行中  2--> 失败   3-->成功
    public int shoufu;
    public String express;

    public String vali_code;//支付验证码
    /**
     * vali_code is a String, and its status is an int defaulting to 0.
     */
    public int vali_code_status; //验证码状态

    public long pay_create_time; //支付成功的时间
    public int pay_status;	//状态码：(0成功等待发货 1代付款 3失败) 2 已发货
    public String pay_id;
    public int commentType;
}
