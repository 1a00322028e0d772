/*
 * Serializable form data holding the buyer's name and phone, one OrderCarInfoBeen and a
 * YHQInfoBeen list; the object fields start null.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderWriteBeen implements Serializable {
    public String u_name;
    public String u_phone;
    public OrderCarInfoBeen car_info;
    public ArrayList<YHQInfoBeen> yhq_list;
}
