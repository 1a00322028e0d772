/*
 * Saves bitmaps as PNG files, reads a photo's EXIF orientation as degrees, and rotates a bitmap by
 * an angle. getImageDegree's result can be passed to rotateBitmap to turn a photo upright.
 */
package com.norvitix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	
	public static void saveBitmap(String path, String name, Bitmap btm, boolean flag) {
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
		FileOutputStream fos = null;
		try {
			file = new File(path, name);
			// With flag set, an existing file is deleted and recreated; without it, the stream
			// still truncates the file and overwrites it. Errors are only printed, so the caller
			// cannot tell whether the write succeeded.
			if (flag && file.exists())
				file.delete();
			if (!file.exists())
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			if (btm.compress(Bitmap.CompressFormat.PNG, 100, fos))
				fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	public static int getImageDegree(String path) {
		return readPictureDegree(path);
	}

	 public static int readPictureDegree(String path) {
		        int degree = 0;
		        try {
		          ExifInterface exifInterface = new ExifInterface(path);
		          int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		          // Only the three plain rotations map to degrees. Other orientations, a missing
		          // tag and a failed read all give 0.
		          switch (orientation) {
		            case ExifInterface.ORIENTATION_ROTATE_180:
		            degree = 180;
		            break;
		            case ExifInterface.ORIENTATION_ROTATE_90:
		            degree = 90;
		            break;
		            case ExifInterface.ORIENTATION_ROTATE_270:
		            degree = 270;
		            break;
		          }
		        } catch (IOException e) {
		          e.printStackTrace();
		        }
		        return degree;
		      }

	/**
	 * 旋转照片
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) { //旋转图片  动作
		// Returns a bitmap sized to the rotated bounds and filtered for smoothness. An identity
		// rotation such as 0 may return the source object itself.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;

	}
}
