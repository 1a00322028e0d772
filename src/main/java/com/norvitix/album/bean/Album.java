package com.norvitix.album.bean;

/**
 * A picture folder on the device: its path, the picture shown for it and how many pictures it holds.
 */
public class Album {
	private String dirPath;
	private String coverPath;
	private int imageCount;

	public Album(String dirPath, String coverPath, int imageCount) {
		this.dirPath = dirPath;
		this.coverPath = coverPath;
		this.imageCount = imageCount;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public int getImageCount() {
		return imageCount;
	}
}
