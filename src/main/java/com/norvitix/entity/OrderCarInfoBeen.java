/*
 * Serializable car description attached to an order, holding ids as ints alongside names, images
 * and two content strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class OrderCarInfoBeen implements Serializable {
    public int id;
    public int tid;
    public int car_detail_id;
    public int cpp_id;
    public int cpp_detail_id;
    public String car_detail_name;
    public String cpp_name;
    public String cpp_detail_name;
    public String cpp_detail_image;
    /**
     * image_array is a single String, not a collection, and displayorder is also a String, so
     * ordering by it compares text.
     */
    public String image_array;
    public int zhi_dao_jia;
    public String con1;
    public String con2;
    public String introduce;
    public String  displayorder;
}
