/*
 * Serializable entry with names and an image, init_price and current_price as ints, chujia_count
 * as a String, and end_time as a long.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class JingPaisList implements Serializable{

    public String id;
    public String cpp_name;
    public String cpp_detail_name;
    public String car_detail_name;
    public int current_price;
    public long end_time;
    public String chujia_count;
    public String cpp_detail_image;
    public int init_price;
}
