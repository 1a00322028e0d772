/*
 * Builds a TextView that counts down to a fixed moment and shows the time left in a pattern with
 * dd, HH, mm and ss fields. The setters only store options. build applies them, styles a mutated
 * copy of the background drawable, fixes the end time on the elapsed clock, and runs a
 * self-posting task that updates the text each second until zero.
 */
package com.norvitix.view.countdown;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 生成倒计时文字：按格式（dd 天、HH 时、mm 分、ss 秒）每秒刷新剩余时间，到 0 停止。
 * 背景取给定的形状，可改圆角、底色和描边（描边用文字颜色）。视图离开窗口时暂停刷新，
 * 回到窗口后按实际剩余时间继续。
 */
public class CountdownBuilder {

	private final Context context;
	private final int id;
	private final long millis;
	private final String format;
	private final int backgroundRes;
	private float[] corners;
	/**
	 * Boxed so that null keeps the drawable's own colour.
	 */
	private Integer backgroundColor;
	private int strokeWidth;
	private int textColor = 0xFF212121;
	private int[] padding;
	private float textSize;

	private CountdownBuilder(int id, Context context, long millis, String format, int backgroundRes) {
		this.id = id;
		this.context = context;
		this.millis = millis;
		this.format = format;
		this.backgroundRes = backgroundRes;
	}

	/**
	 * @param id 倒计时视图的 id，0 表示不设
	 * @param millis 剩余毫秒
	 */
	public static CountdownBuilder create(int id, Context context, long millis, String format, int backgroundRes) {
		return new CountdownBuilder(id, context, millis, format, backgroundRes);
	}

	public CountdownBuilder setCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		// GradientDrawable takes an x and y radius for each corner, so each value is doubled,
		// clockwise from top left.
		corners = new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft };
		return this;
	}

	public CountdownBuilder setBackgroundColor(int color) {
		backgroundColor = color;
		return this;
	}

	public CountdownBuilder setStrokeWidth(float width) {
		// Truncated to whole pixels; 0, the default, means no stroke.
		strokeWidth = (int) width;
		return this;
	}

	public CountdownBuilder setTextColor(int color) {
		textColor = color;
		return this;
	}

	public CountdownBuilder setPadding(float left, float top, float right, float bottom) {
		padding = new int[] { (int) left, (int) top, (int) right, (int) bottom };
		return this;
	}

	/** 像素 */
	public CountdownBuilder setTextSize(float size) {
		textSize = size;
		return this;
	}

	public TextView build() {
		final TextView view = new TextView(context);
		if (id != 0) {
			view.setId(id);
		}
		view.setTextColor(textColor);
		// Zero, the default, keeps the TextView's own text size.
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (padding != null) {
			view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
		// mutate gives this view its own drawable state, so changing colour or corners does not
		// alter other users of the same resource.
		Drawable background = context.getResources().getDrawable(backgroundRes).mutate();
		if (background instanceof GradientDrawable) {
			GradientDrawable shape = (GradientDrawable) background;
			if (corners != null) {
				shape.setCornerRadii(corners);
			}
			if (backgroundColor != null) {
				shape.setColor(backgroundColor);
			}
			if (strokeWidth > 0) {
				// The stroke uses textColor as it stands at build time, whatever order the setters
				// were called in.
				shape.setStroke(strokeWidth, textColor);
			}
		}
		view.setBackgroundDrawable(background);
		// Elapsed realtime keeps counting through sleep and ignores wall-clock changes.
		final long end = SystemClock.elapsedRealtime() + millis;
		// Runs once right away, so the text is set before the view is returned.
		new Runnable() {
			@Override
			public void run() {
				// Time left is measured from the fixed end instead of counting ticks, so late
				// posts do not drift; it is clamped at 0, where the reposting stops.
				long left = Math.max(0, end - SystemClock.elapsedRealtime());
				view.setText(format(left));
				if (left > 0) {
					view.postDelayed(this, 1000);
				}
			}
		}.run();
		return view;
	}

	private String format(long left) {
		long seconds = left / 1000;
		// Each field is a remainder: 90061000 ms is 90061 s, giving dd 01, HH 01, mm 01 and ss 01;
		// HH wraps at 24 even when the pattern has no dd.
		return format.replace("dd", two(seconds / 86400)).replace("HH", two(seconds / 3600 % 24))
				.replace("mm", two(seconds / 60 % 60)).replace("ss", two(seconds % 60));
	}

	private static String two(long n) {
		// Pads to two digits; 100 days prints as 100.
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
