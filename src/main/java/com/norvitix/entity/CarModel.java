/*
 * Plain holder of min and max bsx and youhao values plus baoxiu and pai_liang text.
 */
package com.norvitix.entity;

public class CarModel {

    public int bsx_min;
    public int bsx_max;
    public float youhao_min;
    public float youhao_max;
    public String baoxiu;
    public String pai_liang;
}
