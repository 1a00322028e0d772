package com.norvitix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知监听者的 ScrollView
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Receives the view itself along with the new and old scroll offsets, so one listener can
	 * serve several views.
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * Holds one listener at most; the setter replaces it, and null stops notifications.
	 */
	private OnScrollChangedListener scrollViewListener;

	/** 由布局文件创建 */
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(OnScrollChangedListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The super call runs first, so the view's scroll state is already updated when the
		// listener reads it.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
