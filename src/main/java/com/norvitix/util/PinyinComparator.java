/*
 * Sorts strings by comparing the pinyin forms built by PinyinUtil.toPinyinArray and join, not raw
 * characters.
 */
package com.norvitix.util;

import java.util.Comparator;

/**
 * 拼音比较器
 */
public class PinyinComparator implements Comparator<String>{

	@Override
	public int compare(String o1, String o2) {
		//因为取的是首字母，所以这个方法可以复用
		String str1 = PinyinUtil.join(PinyinUtil.toPinyinArray(o1));
		String str2 = PinyinUtil.join(PinyinUtil.toPinyinArray(o2));
		return str1.compareTo(str2);
	}

}
