/*
 * Holds one report's String id, title, cover picture, picture list, creation time, and comment and
 * like counts. The counts and the time are wrapper types that stay null when absent, so they need
 * a check before unboxing.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One test-drive report of a car series; content holds its picture addresses.
 */
public class CarTestReport implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String cover_image;
	/**
	 * The array is stored and returned as is, so changes a caller makes to its elements show
	 * through this object.
	 */
	private String[] content;//图片
	private Long create_time;//毫秒
	private Integer comment_count;
	private Integer like_count;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCover_image() {
		return cover_image;
	}
	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}
	public String[] getContent() {
		return content;
	}
	public void setContent(String[] content) {
		this.content = content;
	}
	public Long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}
	public Integer getComment_count() {
		return comment_count;
	}
	public void setComment_count(Integer comment_count) {
		this.comment_count = comment_count;
	}
	public Integer getLike_count() {
		return like_count;
	}
	public void setLike_count(Integer like_count) {
		this.like_count = like_count;
	}
}
