/*
 * Loads bitmaps from file paths into ImageViews, serving repeats from an in-memory LRU cache and
 * decoding misses on a two-thread pool. display shows a cached bitmap at once, or a placeholder on
 * a miss. For a miss, loadBitmap posts the decoded result through a Handler bound to the
 * constructing thread. There the callback sets the bitmap only if the view's tag still equals the
 * path. Callers must set the ImageView's tag to the path before calling display, since both
 * branches compare against it.
 */
package com.norvitix.album.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.norvitix.activity.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
	private int reqWidth;
	private int reqHeight;
	private LruCache<String, Bitmap> cache;
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler();

	public ImageLoader(int reqWidth, int reqHeight)
	{
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;

		// The cache budget is an eighth of the heap limit in bytes: a 64 MB heap gives 8 MB, and
		// sizeOf charges each bitmap its row bytes times its height.
		int maxMemory = (int)Runtime.getRuntime().maxMemory();
		int maxSize = maxMemory / 8;
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return computeSize(key, value);
			}

			protected int computeSize(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	// 缓存中没有时在线程池中解码，解码完成后在主线程回调
	private Bitmap loadBitmap(final int sampleSize, final String path, final LoadCallback callback)
	{
		// A cache hit returns the bitmap and runs no callback; a miss returns null at once and the
		// callback fires later.
		Bitmap bitmap = null;
		Bitmap temp = cache.get(path);
		if (temp != null)
		{
			bitmap = cache.get(path);
		}
		else
		{
			executor.submit(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// This first decode reads only the dimensions. A file that can't be read
						// as an image gives 0, and the task ends without a callback, leaving the
						// placeholder.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);

						final int width = options.outWidth;
						final int height = options.outHeight;
						if (width == 0 || height == 0)
						{
							return;
						}

						// 按较长一边超出屏幕的倍数放大采样率
						options.inSampleSize = sampleSize;
						// Example: a 3000x2000 image with reqWidth 1080 gives 3000/1080 = 2, so a
						// base of 4 becomes 8; with integer division, a side under twice the limit
						// keeps the base.
						if (width > height)
						{
							if (width > reqWidth)
							{
								options.inSampleSize = options.inSampleSize * (width / reqWidth);
							}
						}
						else
						{
							if (height > reqHeight)
							{
								options.inSampleSize = options.inSampleSize * (height / reqHeight);
							}
						}

						options.inJustDecodeBounds = false;
						final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
						if (bitmap != null)
						{
							// Only non-null bitmaps are cached; the callback still runs with null,
							// so the view shows the placeholder.
							cache.put(path, bitmap);
						}
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.onLoaded(bitmap);
							}
						});
					}
					catch (Exception e)
					{
						// Exceptions are only printed, and no callback runs.
						e.printStackTrace();
					}
				}
			});
		}

		return bitmap;
	}

	public void display(final int ratio, final String path, final ImageView imageView)
	{
		Bitmap bitmap = loadBitmap(ratio, path, new LoadCallback()
		{
			@Override
			public void onLoaded(Bitmap bitmap)
			{
				// A view recycled for another path since the request ignores this result.
				if (imageView.getTag().equals(path))
				{
					if (bitmap != null)
					{
						imageView.setImageBitmap(bitmap);
					}
					else
					{
						imageView.setImageResource(R.drawable.empty_photo);
					}
				}
			}
		});

		// A cached bitmap is set only while the tag still matches; on a miss the placeholder stays
		// until the callback replaces it.
		if (bitmap != null)
		{
			if (imageView.getTag().equals(path))
			{
				imageView.setImageBitmap(bitmap);
			}
		}
		else
		{
			imageView.setImageResource(R.drawable.empty_photo);
		}
	}

	public interface LoadCallback
	{
		void onLoaded(Bitmap bitmap);
	}
}
