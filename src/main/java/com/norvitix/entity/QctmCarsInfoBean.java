package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable group with name, image and color, plus its QctmCarsInfoListBean entries.
 */
public class QctmCarsInfoBean implements Serializable {
    public String name;
    public String image;
    public String color;
    /**
     * cars starts as an empty ArrayList, so it is non-null unless it is reassigned.
     */
    public List<QctmCarsInfoListBean> cars = new ArrayList<>();
}
