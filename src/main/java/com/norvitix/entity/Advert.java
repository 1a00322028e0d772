/*
 * Plain advert record in which the int apos tells how the action string is to be used.
 */
package com.norvitix.entity;

public class Advert {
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
