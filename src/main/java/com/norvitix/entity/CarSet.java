package com.norvitix.entity;

import java.io.Serializable;

/**
 * One row of a configuration table: key k and one value per compared car in v, under the group prefix.
 */
public class CarSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private String k;
	private String[] v;
	private String prefix;//分组名称
	public String getK() {
		return k;
	}
	public void setK(String k) {
		this.k = k;
	}
	public String[] getV() {
		return v;
	}
	public void setV(String[] v) {
		this.v = v;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
