/*
 * Holds a brand's id, display name and pinyin spelling, so each brand carries a Latin-letter key
 * beside its Chinese name.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One car brand of the brand list.
 */
public class BrandCar implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String nameSpell;//拼音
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
	public String getNameSpell() {
		return nameSpell;
	}
	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}
}
