package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one car row. Unlike TeJiaChesBean.TeJiaChesList, shoufu and price_type are strings here,
 * so values cannot be shared between the two types without conversion.
 */
public class TeJiaCheListBean implements Serializable {
    public String cpp_name;
    public String cpp_detail_name;
    public String car_detail_name;
    public String id;
    public int current_price;
    public int zhi_dao_jia;
    public String cpp_detail_image;
    public int ziying;
    public String shoufu;
    public String yg;
    public String yi_chu_shou;
    public String price_type;
}
