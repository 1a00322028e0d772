/*
 * Serializable tag record that pairs a tag name and a score code with a click count and ids.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class GoodTagBeen implements Serializable  {
    public int code;//评分
    public String name;//标签名称
    public int cpp_detail_id;//车系id
    public int type;
    public int id;
    public int count;//多少人点击
}
