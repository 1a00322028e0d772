/*
 * Serializable entry with an id, two images, three content Strings and an int tid whose codes are
 * listed beside it.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class QctmDataIndexBean implements Serializable {
    public int id;
    public String image;
    public String image2;
    public String con1;
    public String con2;
    public String con3;
    //权益tid 1：购车补贴 100=~1000,2-车辆质保,、3-积分,4-限购名额,5-购车红包、6-跨区购车,7-大保养,8-电器优惠,9-手机优惠,(无相关权益传0)
    public int tid;
}
