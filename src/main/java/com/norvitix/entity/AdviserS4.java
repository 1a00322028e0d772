/*
 * Links a tid to an s4 record's id, name and city id, all stored as strings.
 */
package com.norvitix.entity;

public class AdviserS4 {
	public String tid;
	public String s4id;
	public String s4name;
	public String s4_city_id;
}
