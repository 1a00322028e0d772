/*
 * Serializable order detail with car, buyer, invoice, audit and seller fields. It has no logic,
 * and every int reads 0 when unset.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class OrderDetailsInfoBeen implements Serializable {
    public int id;
    public int tid;
    /**
     * Per the status comment, 0 means awaiting reception, so an unset int cannot be told apart
     * from that state.
     */
    public int status;//订单状态(0 待接待1 审核通过2 待收款3 已收款,4 待发运期5在途发运期6 国内发运期7 发告知到店 -1 已取消)
    public int car_detail_id;
    public int cpp_detail_id;
    public String car_detail_name;
    public String cpp_detail_name;
    public String cpp_name;
    public int cpp_id;
    public String u_name;
    public String u_phone;
    public String address;
    public String car_invoice;
    public String audit_content;
    /**
     * audit_status is kept apart from status; audit_content carries the accompanying text.
     */
    public int audit_status;
    public int zhi_dao_jia;
    public String car_detail_image;
    public int seller_id;
    public String sell;
    public String con1;
    public String con2;
}
