/*
 * Plain public-field record for one listing row; with no constructor, its int fields default to 0
 * and its strings to null until filled in.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarsShopListItemBean implements Serializable
{
    public String car_detail_name;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String cpp_name;
    public int current_price;
    public int id;
    public String monthFor;
    public String pNum;
    public int price_type;
    public String shoufu;
    public int status;
    public int yi_chu_shou;
    public int zhi_dao_jia;
    public int ziying;
}
