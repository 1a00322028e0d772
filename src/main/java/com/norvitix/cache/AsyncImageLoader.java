package com.norvitix.cache;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 异步加载网络图片：交给 LocalApplication 中配置的 Universal Image Loader 下载、解码，
 * 存入它的内存和磁盘缓存，完成后显示在 ImageView 上。列表复用的 ImageView 换了图片时，
 * 旧的请求不会再显示到它上面。
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	public static synchronized AsyncImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * @param parent 图片所在的列表或布局
	 */
	public void loadBitmaps(View parent, ImageView imageView, String url) {
		loadBitmaps(parent, imageView, url, 0, 0);
	}

	/**
	 * 按给定宽高（像素）解码；宽或高为 0 时按 ImageView 自身的大小。
	 */
	public void loadBitmaps(View parent, ImageView imageView, String url, int width, int height) {
		ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options, size, null, null);
	}

	/**
	 * Universal Image Loader writes each picture to its disk cache as soon as it is loaded, so
	 * nothing is left waiting to be written here.
	 */
	public void fluchCache() {
	}

	/**
	 * 停止所有正在进行和等待中的图片加载。
	 */
	public void cancelAllTasks() {
		ImageLoader.getInstance().stop();
	}
}
