package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One group of a car model's detailed parameters: the group title t and its items x.
 */
public class XiangXiInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String t;
	public List<XInfoBean> x;

	/**
	 * One parameter: name k and value v.
	 */
	public static class XInfoBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String k;
		public String v;
	}
}
