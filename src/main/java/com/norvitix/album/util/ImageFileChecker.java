/*
 * Lowercases the name with Locale.US so that "A.JPG" matches, then tests the three suffixes; a
 * null name throws.
 */
package com.norvitix.album.util;

import java.util.Locale;

/**
 * 按文件名判断是否为相册显示的图片（jpg、jpeg、png，与相册查询的图片类型一致）。
 */
public class ImageFileChecker {

	public static boolean isImageFile(String fileName) {
		String name = fileName.toLowerCase(Locale.US);
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
	}
}
