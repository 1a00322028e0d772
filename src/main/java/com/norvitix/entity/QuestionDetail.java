/*
 * A serializable bean for one question's detail record, with plain accessors over boxed or String
 * fields, so each unset value stays null. Unlike the list beans, create_time is a String here even
 * though it holds milliseconds, so it must be turned into a number before it can be used as a
 * time.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * A question of the Q&A, as the detail request answers it (fastjson).
 */
public class QuestionDetail implements Serializable {
	/**
	 * The fixed stream version that Java serialization uses for this class.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer uid;//提问人
	private String title;
	private String content;
	private String nick;
	private String uname;
	private String create_time;//毫秒
	private String firstName;//品牌名称
	private String alias_name;//车系名称
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getAlias_name() {
		return alias_name;
	}
	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}
}
