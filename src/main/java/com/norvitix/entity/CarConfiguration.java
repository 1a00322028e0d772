package com.norvitix.entity;

import java.io.Serializable;

/**
 * One configuration item of a car model: key, value and the group (prefix) it is under.
 */
public class CarConfiguration implements Serializable {
	private static final long serialVersionUID = 1L;
	private String prefix;
	private String key;
	private String value;
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
