/*
 * Clickable span whose text is drawn in R.color.text_red with no underline; subclasses supply
 * onClick.
 */
package com.norvitix.util;

import android.content.Context;

import com.norvitix.activity.R;

/**
 * 倒计时文字中数字部分的着色：红色、无下划线
 */
public abstract class ClickSpan extends ClickableLinkSpan {

	public ClickSpan(Context context) {
		super(context, R.color.text_red);
	}
}
