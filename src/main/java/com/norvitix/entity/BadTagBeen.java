/*
 * Serializable tag row with an int id, code, cpp_detail_id, type and count, plus a name.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class BadTagBeen implements Serializable{
	public int id;
	public int code;
	public int cpp_detail_id;//车型id
	public String name;
	public int type;
	public int count;
}
