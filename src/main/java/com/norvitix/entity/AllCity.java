/*
 * Holds a city's region id, name and pinyin spelling. A getter and setter on every field let a
 * bean mapper read and fill it, and Serializable lets it be put into an Intent or Bundle.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * One city where the app is offered; FinalDb keeps the list.
 */
public class AllCity implements Serializable {
	/**
	 * A fixed version number keeps serialized copies readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private Integer region_id;
	private String region_name;
	private String city_spell;//拼音
	public Integer getRegion_id() {
		return region_id;
	}
	public void setRegion_id(Integer region_id) {
		this.region_id = region_id;
	}
	public String getRegion_name() {
		return region_name;
	}
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	public String getCity_spell() {
		return city_spell;
	}
	public void setCity_spell(String city_spell) {
		this.city_spell = city_spell;
	}
}
