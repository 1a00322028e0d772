/*
 * Serializable wrapper for a car_info object plus con2 text and an integer flag.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarStyleBean implements Serializable{

    public CarInfoBean car_info;

    public String con2;//4座 /两厢车
    public int flag;

}
