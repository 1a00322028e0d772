/*
 * Has the same six fields as Advert but is Serializable, so it can be put into an Intent or a
 * Bundle.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AdvertsBean implements Serializable{

	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 摘要
	 */
	public String digest;
	
	/**
	 * 封面图地址
	 */
	public String cover_image;
	
	/**
	 * 请求类型：1.h5地址
	 */
	public int apos;
	
	/**
	 * 请求地址
	 */
	public String action;
	
	public String id;
	
}
