package com.norvitix.entity;

import java.io.Serializable;

/**
 * Serializable item with an image, an int tid and three content Strings.
 */
public class QctmCarsInfoListBean implements Serializable {
    public String image;
    public int tid;
    public String con1;
    public String con2;
    public String con3;
}
