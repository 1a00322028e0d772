package com.norvitix.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A car model chosen for comparison, kept by FinalDb (one row per carId).
 */
public class CarPkModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private Integer carId;//车型id
	private String name;
	private boolean isChecked;
	public Integer getCarId() {
		return carId;
	}
	public void setCarId(Integer carId) {
		this.carId = carId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isChecked() {
		return isChecked;
	}
}
