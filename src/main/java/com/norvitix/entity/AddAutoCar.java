package com.norvitix.entity;

/**
 * All fields are Strings, price included, so parse before any arithmetic.
 */
public class AddAutoCar {
	public String cppName;// 车型名
	public String cppId;// 车型id
	public String cpp_DName;// 车子名子
	public String cpp_DID;// 车子id
	public String img;// 车子图片
	public String price;// 厂商价格
}
