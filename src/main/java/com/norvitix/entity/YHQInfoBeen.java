package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds an int id, a name, con2 and a double money, whereas SaleCouponBeen keeps money as a float.
 */
public class YHQInfoBeen implements Serializable {

    public String con2;
    public String name;
    public int id;
    public double money;
}
