/*
 * Wraps a list of XiangXiInfoBean entries with a String result; the list starts null.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarArgumentBean implements Serializable{

    public ArrayList<XiangXiInfoBean> xiangxi;
    public  String result;

}
