/*
 * Holds one city's id and name as a bean; the id is an Integer and stays null when absent.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One city of the city list.
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
