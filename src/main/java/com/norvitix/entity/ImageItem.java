package com.norvitix.entity;

/**
 * One picture of a news picture set; a CarStylePicture with a title, so a set opens in the picture viewers.
 */
public class ImageItem extends CarStylePicture {
	private static final long serialVersionUID = 1L;
	private String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
