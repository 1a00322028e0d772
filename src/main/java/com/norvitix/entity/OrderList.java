/*
 * Serializable entry holding two Strings: u_phone keeps snake_case while cppDetailName is
 * camelCase.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 最近购买订单列表
 */
public class OrderList implements Serializable {
    public String u_phone;//手机号
    public String cppDetailName;//名字

}
