/*
 * Static image helpers built on BitmapUtil. loadBitmap resolves a Uri to a path and decodes it
 * upright through decodeBitmap, sampled to the screen size. saveBitmap scales a bitmap down and
 * writes it as PNG or JPEG. copyAttributes then carries selected EXIF tags over to the written
 * file. compressBitmap re-encodes at falling JPEG quality. Many methods only forward to one of
 * these with the same arguments, so behaviour changes belong in the target methods.
 */
package com.norvitix.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图、拍照后的图片处理：按最大宽高采样解码并旋正、压缩保存、复制 EXIF 信息、Uri 转路径。
 * 旋转角度的读取和旋转沿用 BitmapUtil。
 */
public class BitmapUtils extends BitmapUtil {

	/** 压缩后的目标大小 */
	private static final int MAX_BYTES = 200 * 1024;

	/** 保存后复制到新文件的 EXIF 项（方向不复制，图已旋正） */
	private static final String[] EXIF_TAGS = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
			ExifInterface.TAG_MODEL, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
			ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};

	/**
	 * Returns the same value as readPictureDegree from BitmapUtil; the next three methods are
	 * identical.
	 */
	public static int readDegree(String path) {
		return readPictureDegree(path);
	}

	public static int readImageDegree(String path) {
		return readPictureDegree(path);
	}

	public static int getRotationDegree(String path) {
		return readPictureDegree(path);
	}

	public static int getDegree(String path) {
		return readPictureDegree(path);
	}

	/**
	 * 解码图片，按 2 的幂采样到不超过 maxWidth x maxHeight（旋正后的方向），再旋转 degree 度。
	 * 文件无法解码时返回 null。
	 */
	public static Bitmap decodeBitmap(String path, int degree, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For 90 or 270 degrees, width and height are swapped so the limits apply to the upright
		// image; for example, a 4000x3000 file turned 90 degrees is measured as 3000x4000.
		boolean turned = degree % 180 != 0;
		int width = turned ? options.outHeight : options.outWidth;
		int height = turned ? options.outWidth : options.outHeight;
		int sample = 1;
		// Doubles the sample until both sides fit, and a limit of 0 or below is ignored. Example:
		// 3000x4000 within 1080x1920 gives 1500x2000 at sample 2, still too tall, then 750x1000 at
		// 4, so the sample is 4. An undecodable file reports -1 sizes, so the loop stays at 1.
		while ((maxWidth > 0 && width / sample > maxWidth) || (maxHeight > 0 && height / sample > maxHeight)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null && degree != 0) {
			bitmap = rotateBitmap(degree, bitmap);
		}
		return bitmap;
	}

	/**
	 * Same as decodeBitmap; the next four methods are further names for it.
	 */
	public static Bitmap decodeScaledBitmap(String path, int degree, int maxWidth, int maxHeight) {
		return decodeBitmap(path, degree, maxWidth, maxHeight);
	}

	public static Bitmap decodeScaled(String path, int degree, int maxWidth, int maxHeight) {
		return decodeBitmap(path, degree, maxWidth, maxHeight);
	}

	public static Bitmap decodeSampledBitmap(String path, int degree, int maxWidth, int maxHeight) {
		return decodeBitmap(path, degree, maxWidth, maxHeight);
	}

	public static Bitmap rotateAndScale(String path, int degree, int maxWidth, int maxHeight) {
		return decodeBitmap(path, degree, maxWidth, maxHeight);
	}

	public static Bitmap scaleBitmap(String path, int degree, int maxWidth, int maxHeight) {
		return decodeBitmap(path, degree, maxWidth, maxHeight);
	}

	/**
	 * 把 bitmap 缩到不超过 maxWidth x maxHeight 后写入 path：源文件 srcPath 为 png 时存 png，否则存 jpg。
	 * bitmap 为 null（源图无法解码）或 path 无法写入时抛 FileNotFoundException。
	 */
	public static void saveBitmap(Bitmap bitmap, String path, String srcPath, int maxWidth, int maxHeight)
			throws FileNotFoundException {
		if (bitmap == null) {
			throw new FileNotFoundException("cannot decode " + srcPath);
		}
		// Width is checked first, then height against the width-scaled size. Example: 2000x3000
		// into 1000x1000 gives 0.5 from width, but 1500 still exceeds 1000, so the scale becomes
		// 1000/3000 and the output is 666x1000.
		float scale = 1;
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			scale = (float) maxWidth / bitmap.getWidth();
		}
		if (maxHeight > 0 && bitmap.getHeight() * scale > maxHeight) {
			scale = (float) maxHeight / bitmap.getHeight();
		}
		// The bitmap is only ever shrunk, and Math.max keeps each side at least 1 pixel.
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The format follows the source name, not the target, so a srcPath of photo.PNG gives PNG
		// output; quality 90 affects only JPEG.
		boolean png = srcPath != null && srcPath.toLowerCase().endsWith(".png");
		FileOutputStream out = new FileOutputStream(file);
		boolean written = false;
		try {
			// Both a false return from compress and any IOException end as a FileNotFoundException
			// below, so callers handle a single exception type.
			written = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			written = false;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				written = false;
			}
		}
		if (!written) {
			throw new FileNotFoundException("cannot write " + path);
		}
	}

	/**
	 * saveScaled, saveImage and rotateAndSave only forward to saveBitmap with the same arguments.
	 */
	public static void saveScaled(Bitmap bitmap, String path, String srcPath, int maxWidth, int maxHeight)
			throws FileNotFoundException {
		saveBitmap(bitmap, path, srcPath, maxWidth, maxHeight);
	}

	public static void saveImage(Bitmap bitmap, String path, String srcPath, int maxWidth, int maxHeight)
			throws FileNotFoundException {
		saveBitmap(bitmap, path, srcPath, maxWidth, maxHeight);
	}

	public static void rotateAndSave(Bitmap bitmap, String path, String srcPath, int maxWidth, int maxHeight)
			throws FileNotFoundException {
		saveBitmap(bitmap, path, srcPath, maxWidth, maxHeight);
	}

	/**
	 * 把 srcPath 的拍摄时间、相机、GPS 等 EXIF 信息写到 destPath，方向置为正常。
	 * destPath 不是 jpg 或读写失败时只打印异常。
	 */
	public static void copyAttributes(String srcPath, String destPath) {
		try {
			ExifInterface src = new ExifInterface(srcPath);
			ExifInterface dest = new ExifInterface(destPath);
			// Tags missing in the source are skipped rather than written as empty values.
			for (String tag : EXIF_TAGS) {
				String value = src.getAttribute(tag);
				if (value != null) {
					dest.setAttribute(tag, value);
				}
			}
			dest.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			dest.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * file:// 直接取路径；content:// 从媒体库查文件路径，查不到返回 null
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks for the DATA column; a null cursor or one with no row leaves path null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 读取 uri 指向的图片，采样到不超过屏幕大小并按 EXIF 旋正
	 */
	public static Bitmap loadBitmap(Context context, Uri uri) {
		String path = getPathFromUri(context, uri);
		if (path == null) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The rotation is read from the same path, so the bitmap comes back upright and sampled to
		// fit the screen in pixels.
		return decodeBitmap(path, readPictureDegree(path), dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 降低 jpg 质量直到不超过 MAX_BYTES（最低质量 10），返回压缩后的图
	 */
	public static Bitmap compressBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality starts at 100 and drops by 10, so at most ten encodes run and quality never goes
		// below 10. If even quality 10 exceeds MAX_BYTES, that result is returned anyway.
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Decoding the bytes yields a new bitmap; the input bitmap is not changed.
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	public static Bitmap processBitmap(Bitmap bitmap) {
		return compressBitmap(bitmap);
	}

	/**
	 * 把 bitmap 存成缓存目录下的新 jpg 文件，返回该文件；bitmap 为 null 或写入失败时返回 null
	 */
	public static File saveBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Uses the external cache when getExternalCacheDir returns a directory, and otherwise the
		// internal cache.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			// Passing the target path as srcPath lets its .jpg name select JPEG, and limits of 0
			// mean no scaling.
			saveBitmap(bitmap, file.getPath(), file.getPath(), 0, 0);
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This and saveToFile are other names for saveBitmap(Context, Bitmap).
	 */
	public static File saveBitmapToFile(Context context, Bitmap bitmap) {
		return saveBitmap(context, bitmap);
	}

	public static File saveToFile(Context context, Bitmap bitmap) {
		return saveBitmap(context, bitmap);
	}
}
