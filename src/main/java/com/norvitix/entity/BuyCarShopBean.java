package com.norvitix.entity;

import java.io.Serializable;

/**
 * 店铺
 */
public class BuyCarShopBean implements Serializable
{
    public String head; //头像
    public String name; //姓名
    /**
     * Phone kept as a string, so leading zeros and symbols survive.
     */
    public String tel;  //手机号

}
