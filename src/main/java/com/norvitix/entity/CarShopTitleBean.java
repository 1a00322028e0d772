/*
 * Serializable holder of four option lists, jinrong, jiage, chexing and pinpai, each starting as
 * an empty ArrayList so callers can add to it without a null check.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarShopTitleBean implements Serializable{

    public List<CarShopTitleItemBean> jinrong=new ArrayList<>();
    public List<CarShopTitleItemBean> jiage=new ArrayList<>();
    public List<CarShopTitleItemBean> chexing=new ArrayList<>();
    public List<CarShopTitleItemBean> pinpai=new ArrayList<>();

}
