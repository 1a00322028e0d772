/*
 * Non-Serializable car listing; here shoufu, monthFor and yi_chu_shou are Strings, while the
 * prices are ints.
 */
package com.norvitix.entity;

public class QctmSpecialBean {
    public String id;
    public String car_detail_name;
    public String cpp_detail_name;
    public String cpp_detail_image;
    public int current_price;
    public int price_type;
    public String shoufu;// 首付
    public String monthFor; // 月供
    public String yi_chu_shou;
    public String cpp_name;
    public int zhi_dao_jia;
}
