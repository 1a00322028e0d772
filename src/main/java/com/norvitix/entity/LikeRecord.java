package com.norvitix.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A like the user gave an article or video, kept by FinalDb so it is given once.
 */
public class LikeRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer aid;//文章id
	private Integer count;
	private Date like_time;
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public void setLike_time(Date like_time) {
		this.like_time = like_time;
	}
}
