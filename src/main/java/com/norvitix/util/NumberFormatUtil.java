package com.norvitix.util;

/**
 * <Pre>
 * 数字格式化工具，这个类就是一个数字格式化为字符串的一个简单工具
 *
 * </Pre>
 */
public class NumberFormatUtil {
	
	/**
	 * 具体实例：格式化成如下规则"0.0"
	 * 
	 * @param num
	 *            需要格式化的数字
	 * @return 返回格式化好的字符串
	 */
	public static String format3(Object num) {
		return format2("0.0", num);
	}

	/**
	 * 使用自定义的格式化规则
	 * 
	 * @param partten
	 *            格式化规则 如 ###,### "0.0" 等
	 * @param num
	 *            需要格式化的数字
	 * @return 返回格式化好的字符串
	 */
	public static String format(String partten, Object num) {
		return format2(partten, num);
	}

	public static String format2(String partten, Object num) {
		// format accepts only Number values; any other type throws IllegalArgumentException. A new
		// formatter is built on every call.
		return new java.text.DecimalFormat(partten).format(num);
	}
}
