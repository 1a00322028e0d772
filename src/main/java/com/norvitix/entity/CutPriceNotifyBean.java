/*
 * Serializable record of car names and an image, with three int fields, current_price, id and
 * jia_ge, each defaulting to 0.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CutPriceNotifyBean implements Serializable
{
    public String car_detail_name;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String cpp_name;
    public int current_price;
    public int id;
    public int jia_ge;
}
