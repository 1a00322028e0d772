package com.norvitix.entity;

import java.io.Serializable;

/**
 * A news comment the user liked (uid, comment id), kept by FinalDb.
 */
public class NewsCommentZan implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String news_comment_zan;//评论id
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setNews_comment_zan(String news_comment_zan) {
		this.news_comment_zan = news_comment_zan;
	}
}
