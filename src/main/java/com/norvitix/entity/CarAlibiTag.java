package com.norvitix.entity;

import java.io.Serializable;

/**
 * One word-of-mouth tag; check is whether the user picked it.
 */
public class CarAlibiTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	public boolean check;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
