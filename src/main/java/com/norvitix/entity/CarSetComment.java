/*
 * Serializable comment record: id, user id, nickname, text and creation time, all held as strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarSetComment implements Serializable{
	
	public String id;
	public String uid;
	public String u_nick;//昵称
	public String content; //评论内容
	public String create_time; //时间
	
}
