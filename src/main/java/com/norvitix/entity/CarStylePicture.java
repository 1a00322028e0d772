package com.norvitix.entity;

import java.io.Serializable;

/**
 * One picture: its address and an optional caption.
 */
public class CarStylePicture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String desc;//图片说明
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
