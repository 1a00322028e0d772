/*
 * Routes image display to the AsyncImageLoader singleton, and clears caches through the Universal
 * Image Loader singleton. getCacheSize also walks the app's cache, temp and image directories
 * named in LocalApplication, and it adds the loader's disk cache to them. clear, pause and release
 * act on the loader's shared state, so they affect every screen that loads images.
 */
package com.norvitix.cache;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvitix.application.LocalApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片缓存管理：显示网络图片（经 AsyncImageLoader），计算和清除缓存。
 */
public class CacheManager {

	private static CacheManager instance;

	private final Context context;

	private CacheManager(Context context) {
		// Keeping the application context lets the static instance outlive whichever Activity
		// first asked for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	public void displayImage(View parent, ImageView imageView, String url) {
		AsyncImageLoader.getInstance(context).loadBitmaps(parent, imageView, url);
	}

	public void displayImage(View parent, ImageView imageView, String url, int width, int height) {
		AsyncImageLoader.getInstance(context).loadBitmaps(parent, imageView, url, width, height);
	}

	/**
	 * 缓存大小（字节）：应用的缓存、临时和图片目录，加上图片加载器的磁盘缓存。
	 */
	public long getCacheSize() {
		return sizeOf(LocalApplication.cacheDir) + sizeOf(LocalApplication.tempDir) + sizeOf(LocalApplication.imageDir)
				+ sizeOf(ImageLoader.getInstance().getDiskCache().getDirectory().getPath());
	}

	private static long sizeOf(String path) {
		// A null path counts as 0, so an unset directory field does not break the total.
		return path == null ? 0 : sizeOf(new File(path));
	}

	/**
	 * Recurses through directories and sums file lengths. A missing path or an unreadable
	 * directory gives 0, because listFiles returns null; directories themselves add nothing.
	 */
	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	/**
	 * 清除图片加载器的内存缓存和磁盘缓存。
	 */
	public void clear() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * 主界面转入后台时释放内存中的图片，磁盘缓存保留。
	 */
	public void pause() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * 退出时停止图片加载并释放内存中的图片。
	 */
	public void release() {
		ImageLoader.getInstance().stop();
		ImageLoader.getInstance().clearMemoryCache();
	}
}
