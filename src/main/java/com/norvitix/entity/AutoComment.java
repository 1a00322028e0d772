/*
 * Serializable comment row tied to a bid, holding content, create_time and the user's uid, u_head,
 * u_nick and u_cppdetail fields.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AutoComment implements Serializable{
	public String id;
	public String bid;
	public String content;
	public String create_time;
	public String uid;
	public String u_head;
	public String u_nick;
	public String u_cppdetail_logo;
	public String u_cppdetail_id;
}
