/*
 * Small list helpers: empty-list creation, null-tolerant emptiness checks, and loading the area
 * table from a raw resource.
 */
package com.norvitix.util;

import android.content.Context;

import com.norvitix.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * List 工具类
 */
public class ListUtil {

	public static <T> ArrayList<T> newArrayList() {
		return new ArrayList<T>();
	}

	public static <T> ArrayList<T> newList() {
		return newArrayList();
	}

	/**
	 * Treats null the same as an empty list.
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmpty(List<?> list) {
		return !isEmpty(list);
	}

	/**
	 * 读取 res/raw/area.txt 中的地区表，每行 "编码,名称,上级编码" 为一项，'#' 开头的行跳过。
	 * 读取失败时返回已读到的部分。
	 */
	public static List<String[]> getAreaList(Context context) {
		List<String[]> areas = newArrayList();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.area), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					// String.split drops trailing empty fields, so a line ending in a comma gives
					// an array shorter than three entries.
					areas.add(line.split(","));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// reader stays null if opening the resource or creating the reader failed, so there is
			// nothing to close.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return areas;
	}
}
