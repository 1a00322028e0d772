/*
 * Formats times given as millisecond strings. The formatters delegate to TimeFormat or DateUtil,
 * and formatCountdown builds a day/hour/minute/second text itself. The aliases return exactly what
 * their targets return. Long.parseLong throws for null or non-numeric input.
 */
package com.norvitix.util;

import java.util.Date;

/**
 * 时间显示工具类。参数均为毫秒时间戳（或毫秒时长）的字符串形式。
 */
public class TimeUtils {

	/** yyyy-MM-dd HH:mm */
	public static String formatTime(String millis) {
		return TimeFormat.timeFormat(millis);
	}

	public static String formatDateTime(String millis) {
		return formatTime(millis);
	}

	/** yyyy-MM-dd */
	public static String formatDate(String millis) {
		// Parses the string as epoch milliseconds before formatting.
		return DateUtil.formatDate(new Date(Long.parseLong(millis)));
	}

	/** HH:mm:ss */
	public static String formatTimeOfDay(String millis) {
		return DateUtil.formatDate("HH:mm:ss", new Date(Long.parseLong(millis)));
	}

	/** 相对现在的时间，如 "3 小时前" */
	public static String formatCircleTime(String millis) {
		return TimeFormat.stringFromDate(millis);
	}

	public static String formatSourceTime(String millis) {
		return formatCircleTime(millis);
	}

	public static String formatDemandTime(String millis) {
		return formatCircleTime(millis);
	}

	/**
	 * 剩余时长，如 "1天2小时3分4秒"、"5分6秒"，负数按 0 计
	 */
	public static String formatCountdown(String millis) {
		// Example: 93784000 ms gives s = 93784, day = 1 and hour = 2, leaving 184 s, or 3 minutes
		// 4 seconds.
		long s = Math.max(0, Long.parseLong(millis)) / 1000;
		long day = s / 86400, hour = s % 86400 / 3600;
		StringBuilder sb = new StringBuilder();
		if (day > 0) {
			sb.append(day).append("天");
		}
		// Hours are shown as soon as there is a day, so 86460000 ms gives "1天0小时1分0秒".
		if (day > 0 || hour > 0) {
			sb.append(hour).append("小时");
		}
		// Minutes and seconds always appear, so 0 ms gives "0分0秒".
		return sb.append(s % 3600 / 60).append("分").append(s % 60).append("秒").toString();
	}

	public static String formatDuration(String millis) {
		return formatCountdown(millis);
	}
}
