/*
 * A serializable pair of the offered version string and its update notes, both null until set. No
 * comparison with the running version happens here.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * The latest app version the server offers.
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private String update_content;//更新说明
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUpdate_content() {
		return update_content;
	}
	public void setUpdate_content(String update_content) {
		this.update_content = update_content;
	}
}
