/*
 * One recently browsed entry, with an int id, names, an image and an int reduced_price.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 最近浏览实体类
 */
public class BrowseList implements Serializable
{
    public int id;
    public String cpp_name;
    public String cpp_detail_name;
    public String cpp_detail_image;
    public int reduced_price;
}
