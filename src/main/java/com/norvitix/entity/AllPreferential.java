/*
 * Wraps a PreferentialList list together with the int codes source, index_t and timeType.
 */
package com.norvitix.entity;

import java.util.List;

public class AllPreferential {

	public int source;
	public int index_t;
	public int timeType;
	public List<PreferentialList> list;
}
