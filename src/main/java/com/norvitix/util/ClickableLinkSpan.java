/*
 * Clickable span that draws its text in a colour resource, blue by default, with no underline.
 */
package com.norvitix.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.norvitix.activity.R;

/**
 * 文字中可点的名字：蓝色、无下划线，点击由使用者实现 onClick
 */
public abstract class ClickableLinkSpan extends ClickableSpan {

	/**
	 * Resolved once in the constructor, so later theme or resource changes do not affect an
	 * existing span.
	 */
	private int color;

	public ClickableLinkSpan(Context context) {
		this(context, R.color.text_blue);
	}

	protected ClickableLinkSpan(Context context, int colorRes) {
		color = ContextCompat.getColor(context, colorRes);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The super call sets the default link colour and underline, so the colour and underline
		// must be overridden after it.
		super.updateDrawState(ds);
		ds.setColor(color);
		ds.setUnderlineText(false);
	}
}
