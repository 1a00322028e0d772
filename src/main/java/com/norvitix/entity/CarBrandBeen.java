package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One letter group of the brand list; value holds its brands.
 */
public class CarBrandBeen implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<AllBrandBeen> value;
	public List<AllBrandBeen> getValue() {
		return value;
	}
	public void setValue(List<AllBrandBeen> value) {
		this.value = value;
	}
}
