/*
 * Pairs a sub-brand with its parent brand; every field here is a String, the ids included.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 品牌和子品牌
 */
public class BrandAndChildBranBeen implements Serializable
{
    public String sec_cpp_id;  //子品牌ID
    public String sec_cpp_name; //子品牌名称
    public String first_cpp_id; //品牌ID
    public String first_cpp_name;   //父品牌名称
}
