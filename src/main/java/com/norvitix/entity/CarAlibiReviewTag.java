package com.norvitix.entity;

import java.io.Serializable;

/**
 * One tag of a word-of-mouth review; type 0 is a good tag, other values a bad one.
 */
public class CarAlibiReviewTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int type;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
