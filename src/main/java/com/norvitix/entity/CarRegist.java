/*
 * Serializable pair of public app_id and app_name strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarRegist implements Serializable {
	
	public String app_id;
	public String app_name;
}
