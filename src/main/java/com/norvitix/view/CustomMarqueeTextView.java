/*
 * Single-line text that scrolls as an endless marquee, even though the view never holds real
 * focus.
 */
package com.norvitix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行走马灯文字，不需要取得焦点就一直滚动。
 */
public class CustomMarqueeTextView extends TextView {

	public CustomMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs the marquee only for focused views, so always reporting focus keeps the
		// text moving.
		return true;
	}
}
