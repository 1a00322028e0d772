/*
 * Holds a question's id, title, answer count and reply time. All of these are wrapper types, so a
 * missing value stays null, and callers must null-check a field such as replay_count before
 * unboxing it.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One question about a car series.
 */
public class CarQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String title;
	private Integer replay_count;//回答数
	private Long replay_time;//毫秒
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
}
