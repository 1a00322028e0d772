/*
 * Formats and parses dates with SimpleDateFormat patterns under Locale.CHINA, using yyyy-MM-dd by
 * default, and counts the whole days between two dates.
 */
package com.norvitix.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 * 
 */
public class DateUtil {

	public static String formatDate(Date date) {
		return formatDate("yyyy-MM-dd", date);
	}

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static Date parseDate(String date) {
		return parseDate("yyyy-MM-dd", date);
	}

	public static Date parseDate(String pattern, String date) {
		// This form of parse returns null instead of throwing when the text does not match.
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(date, new ParsePosition(0));
	}

	public static int daysBetween(Date smdate, Date bdate) throws ParseException {
		return daysBetween(smdate, bdate, "yyyy-MM-dd");
	}

	/**
	 * 计算两个日期之间相差的天数
	 * 
	 * @param smdate
	 * @param bdate
	 * @param format
	 * @return
	 * @throws ParseException
	 */
	public static int daysBetween(Date smdate, Date bdate, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.CHINA);
		// Formatting and parsing back drops everything finer than the pattern, so the default
		// pattern compares midnights. For example, 23:00 one day and 01:00 the next count as 1
		// day, not the 0 days that 2 hours would give.
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		// The absolute value makes the argument order irrelevant. A count beyond int range makes
		// parseInt throw.
		return Integer.parseInt(String.valueOf(Math.abs(between_days)));

	}
}
