/*
 * Makes a blurred copy of a bitmap with two box-blur passes. blur copies the source pixels into an
 * array, and boxBlur averages each row into a scratch array. A second boxBlur call averages each
 * column of that result back into the first array, which fills a new ARGB_8888 bitmap. The source
 * bitmap is only read, never written.
 */
package com.norvitix.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊：横向、纵向各做一次半径为 radius 的均值模糊，返回新图，原图不变
 */
public class BlurUtils {

	public static Bitmap blur(Context context, Bitmap source, int radius) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Row pass: each of the h lines is w pixels long, neighbours are 1 apart, and lines start
		// w apart.
		boxBlur(pixels, tmp, w, h, 1, w, radius);
		// Column pass: the same routine with the roles swapped, so each of the w lines is h pixels
		// long, neighbours are w apart, and lines start 1 apart.
		boxBlur(tmp, pixels, h, w, w, 1, radius);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * 对 lines 条长为 len 的线做均值模糊（线内相邻像素相隔 step，相邻两线起点相隔 lineStep），边缘像素重复
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
		// n is the window size, e.g. r = 2 gives 5 pixels, and each channel sum is divided by it
		// with truncation; r = 0 copies the line unchanged.
		int n = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				// Fills the window for position 0 with clamped indices, so for r = 2 the first
				// pixel counts three times (i = -2, -1, 0) and pixels 1 and 2 once each.
				int p = in[start + Math.min(Math.max(i, 0), len - 1) * step];
				// Alpha uses >>> so a pixel with high alpha does not turn negative.
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
				// Slides the window from [i-r, i+r] to [i-r+1, i+r+1]: it adds pixel i+r+1 and
				// drops pixel i-r, both clamped to the line, so each output costs constant work
				// whatever the radius.
				int p = in[start + Math.min(i + r + 1, len - 1) * step];
				int q = in[start + Math.max(i - r, 0) * step];
				a += (p >>> 24) - (q >>> 24);
				red += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
				g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
				b += (p & 0xff) - (q & 0xff);
			}
		}
	}
}
