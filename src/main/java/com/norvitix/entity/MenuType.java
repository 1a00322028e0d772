package com.norvitix.entity;

import java.io.Serializable;

/**
 * The category a question belongs to.
 */
public class MenuType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
