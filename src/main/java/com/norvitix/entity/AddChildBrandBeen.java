/*
 * Serializable brand entry with a boolean isSelect, an int id and name strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AddChildBrandBeen implements Serializable {
	public String name;
	public String brandName;// 品牌名字
	public String brandId;// 品牌id
	public boolean isSelect;
	public int id;
}
