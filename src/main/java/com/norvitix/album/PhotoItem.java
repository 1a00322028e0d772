/*
 * Holds one photo's file path and whether the grid marks it selected.
 */
package com.norvitix.album;

public class PhotoItem
{
	// 图片的路径
	public String path;
	// 是否被选中
	public boolean selected;
}
