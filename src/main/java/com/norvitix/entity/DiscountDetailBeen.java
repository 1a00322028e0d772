/*
 * Plain public-field detail record; status, tmhstatus and yxjNum are the only ints, defaulting to
 * 0, and image_array is typed as a single String, not a list.
 */
package com.norvitix.entity;

public class DiscountDetailBeen
{
    public String baoming_gift;
    public String car_detail_id;
    public String car_detail_name;
    public String con1;
    public String con2;
    public String cpp_detail_id;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String cpp_id;
    public String cpp_name;
    public String deposit_gift;
    public String gouche_xuzhi;
    public String id;
    public String image_array;
    public String introduce;
    public String pay_id;
    public int status;
    public String tid;
    public int tmhstatus;
    public String yong_jin;
    public int yxjNum;
}
