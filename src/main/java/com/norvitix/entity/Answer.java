/*
 * Carries an answer's id, the id of its question, a best-answer flag, the answerer's avatar, nick
 * and name, and its time and text. Each is a plain bean field, so a mapper can fill it and list
 * rows can read it.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One answer to a question.
 */
public class Answer implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer qid;//问题id
	/**
	 * This is an int rather than an Integer, so an absent value reads as 0, which means not the
	 * best answer.
	 */
	private int best_answer;//1为最佳答案
	private String head;//头像
	private String nick;
	private String name;
	/**
	 * The time is held as a String, so callers must parse it before doing any date arithmetic or
	 * formatting.
	 */
	private String create_time;//毫秒
	private String replay_content;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getQid() {
		return qid;
	}
	public void setQid(Integer qid) {
		this.qid = qid;
	}
	public int getBest_answer() {
		return best_answer;
	}
	public void setBest_answer(int best_answer) {
		this.best_answer = best_answer;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getReplay_content() {
		return replay_content;
	}
	public void setReplay_content(String replay_content) {
		this.replay_content = replay_content;
	}
}
