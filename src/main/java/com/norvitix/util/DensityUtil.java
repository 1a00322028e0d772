/*
 * Converts dp to pixels through ViewUtils.dpToPx. The dp value is truncated to an int first, so
 * 1.9 dp is treated as 1 dp, and the context argument is never used. All the aliases end in
 * dip2px.
 */
package com.norvitix.util;

import android.content.Context;

import com.almetor.arcmenulibrary.util.ViewUtils;

/**
 * dp 转 px，换算由 ViewUtils.dpToPx 完成（整数 dp，按屏幕密度）
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return ViewUtils.dpToPx((int) dpValue);
	}

	public static int dpToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int dp2px(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int dipToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int toPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}
}
