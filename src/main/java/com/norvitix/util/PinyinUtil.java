/*
 * Turns Chinese text into pinyin initials with pinyin4j. getPinyinChars gives one character's
 * candidate initials, toPinyinArray builds one string per character from them, and join
 * concatenates arrays. getFirstLetter does no pinyin lookup; it takes an index letter from a
 * name's leading ASCII letter.
 */
package com.norvitix.util;

import android.annotation.SuppressLint;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtil {
	/**
	 * 将字符串数组用特定分隔符组合成字符串
	 * 
	 * @param strings
	 *            字符串数组
	 * @param separator
	 *            分隔符
	 * @return 返回组合后的字符串
	 */
	public static String join(String[] strings, String separator) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			buffer.append(strings[i]);
			// Separators go only between items, so ["a","b"] joined with "-" gives "a-b", and an
			// empty array gives "".
			if (strings.length != (i + 1))
				buffer.append(separator);
		}
		return buffer.toString();
	}

	/**
	 * 将字符串数组组合成字符串
	 * 
	 * @param strings
	 *            字符串数组
	 * @return 返回组合后的字符串
	 */
	public static String join(String[] strings) {
		return join(strings, "");
	}

	public static char[] getPinyinChars(char chars, boolean isUpper) {
		char[] pinyinChars = null;
		// 二进制表示（00000000 10000000）-->128
		if (chars <= 128) {// 小于128 不解释
			pinyinChars = new char[] { isUpper ? Character.toUpperCase(chars) : chars };
		} else {// 否则为汉字的情况
			String[] pinyinStrings = PinyinHelper.toHanyuPinyinStringArray(chars);
			// Characters that pinyin4j has no reading for stand for themselves. A character with
			// several readings gives one initial per reading, repeats included.
			if (pinyinStrings == null) {
				pinyinStrings = new String[] { String.valueOf(chars) };
			}
			pinyinChars = new char[pinyinStrings.length];
			int i = 0;
			for (String pinyin : pinyinStrings) {
				if (isUpper) {
					pinyinChars[i] = Character.toUpperCase(pinyin.charAt(0));
				} else {
					pinyinChars[i] = pinyin.charAt(0);
				}
				i++;
			}
		}
		return pinyinChars;
	}

	public static String[] toPinyinArray(String chars) {
		return toPinyinArray(chars, true);
	}

	public static String[] toPinyinArray(String chars, boolean isUpper) {
		return toPinyinArray(chars, isUpper, null);
	}

	/**
	 * 获取中文字符串的拼音
	 * 
	 * @param chars
	 *            汉字字符串
	 * @param isUpper
	 *            是否大写
	 * @param separator
	 *            每个汉字拼音的分隔符
	 * @return 返回数组
	 */
	public static String[] toPinyinArray(String chars, boolean isUpper, String separator) {

		char[] cs = chars.toCharArray();
		String[] strings = new String[cs.length];
		int cnt = 0;
		for (char c : cs) {
			char[] cc = getPinyinChars(c, isUpper);
			StringBuffer buffer = new StringBuffer();
			
			// With a separator, every candidate initial is kept: readings starting with z and c,
			// joined by "/", give "Z/C". Without a separator, only the first candidate is kept.
			if(separator!=null){
				int i = 1;
				for (char item : cc) {
					buffer.append(item);
					if (cc.length != i++) {
						buffer.append(separator);
					}
				}
			}else{
				buffer.append(cc[0]);
			}
		
			strings[cnt++] = buffer.toString();
		}

		return strings;
	}

	/**
	 * 
	 * <Pre>
	 * 获取拼音的首字母
	 * </Pre>
	 * 
	 * @param str
	 *            传递的字符串
	 * @return 返回首字母
	 */
	@SuppressLint("DefaultLocale")
	public static String getFirstLetter(String str) {
		// Only the trimmed text before the first '(' counts, so " bob (x)" gives "B". A leading
		// digit, a Chinese character or blank text gives "#".
		String firstLetter;
		// 截取括号前的字符串
		String newStr = str.split("\\(")[0];
		if (newStr == null) {
			firstLetter = "#";
		} else if (newStr.trim().length() == 0) {
			firstLetter = "#";
		} else {
			newStr = newStr.trim();
		    firstLetter = newStr.substring(0, 1);
		    Character chars = firstLetter.charAt(0);
			if (Pattern.compile("^[A-Za-z]").matcher(chars + "").matches()) {
				firstLetter = (chars + "").toUpperCase();
			} else {
				firstLetter = "#";
			}
		}
		return firstLetter;
	}
}
