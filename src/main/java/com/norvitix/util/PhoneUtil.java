/*
 * Accepts only non-null strings of exactly eleven ASCII digits, without spaces, + or a country
 * code.
 */
package com.norvitix.util;

/**
 * 手机号校验
 */
public class PhoneUtil {

	/** 11 位数字，如 "13800000000" */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("\\d{11}");
	}
}
