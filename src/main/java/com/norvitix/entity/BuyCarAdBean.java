package com.norvitix.entity;

import java.io.Serializable;

/**
 * 广告
 */
public class BuyCarAdBean implements Serializable
{
    public String pic;  //广告图
    public String title; //广告标题
    /**
     * This type is also reused for the consultant entry in BuyCarShopListBean.
     */
    public String url; //广告URL
}
