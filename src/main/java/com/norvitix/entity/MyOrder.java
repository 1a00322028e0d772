/*
 * Order record with ids, a price, counts, several int status fields, a payment amount, car model
 * data, and invoice and express text.
 */
package com.norvitix.entity;

/**
 * 求购的现车订单
 *
 */
public class MyOrder {

    public int id;
    public int uid;
    public int type;
    public String ass_id;
    public float price;
    /**
     * audit_status starts at -1 rather than the int default 0, so a never-set value stays distinct
     * from 0.
     */
    public int audit_status = -1;
    public long create_time;
    public int number;
    public int state;
    public int status;
    public int index_t;  //1表示是现车订单，2表示是求购订单
    public String car_invoice;  //购车发票，还得自己处理图片链接
    public int zhi_dao_jia; //指导价
    public int ding_jin_status;   //只有当此订单id的值为2的时候，才能发起退订申请
    public int vali_code_status; //验证码状态
    public int pay_status;
    public float real_pay;
    public int car_detail_id;
    public String car_detail_coverimg;
    public String car_detail_name;
    public String express;
}
