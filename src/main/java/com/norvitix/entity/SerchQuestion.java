package com.norvitix.entity;

import java.io.Serializable;

/**
 * One question found by the Q&A search.
 */
public class SerchQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String title;
	private Integer replay_count;//回答数
	private Long create_time;//毫秒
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
	public Long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}
}
