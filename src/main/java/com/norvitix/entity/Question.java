/*
 * A serializable bean for one solved Q&A list entry. Every field is boxed, so any value never set
 * reads back as null. Unboxing replay_count or replay_time without a null check throws
 * NullPointerException.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One solved question of the Q&A list, with its latest answer.
 */
public class Question implements Serializable {
	/**
	 * The fixed serialization version of this class.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String title;
	private Integer replay_count;//回答数
	private Long replay_time;//毫秒
	private String replay_content;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getReplay_count() {
		return replay_count;
	}
	public void setReplay_count(Integer replay_count) {
		this.replay_count = replay_count;
	}
	public Long getReplay_time() {
		return replay_time;
	}
	public void setReplay_time(Long replay_time) {
		this.replay_time = replay_time;
	}
	public String getReplay_content() {
		return replay_content;
	}
	public void setReplay_content(String replay_content) {
		this.replay_content = replay_content;
	}
}
