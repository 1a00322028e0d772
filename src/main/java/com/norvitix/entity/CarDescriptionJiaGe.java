package com.norvitix.entity;

import java.io.Serializable;

/**
 * The price range of a car series, in yuan.
 */
public class CarDescriptionJiaGe implements Serializable {
	private static final long serialVersionUID = 1L;
	private Double min;
	private Double max;
	public Double getMin() {
		return min;
	}
	public void setMin(Double min) {
		this.min = min;
	}
	public Double getMax() {
		return max;
	}
	public void setMax(Double max) {
		this.max = max;
	}
}
