/*
 * A WebView that forwards each scroll change to one optional callback, which SaleWebDetailActivity
 * uses to fade its action bar.
 */
package com.norvitix.activity.sale;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SaleWebDetailWebView extends WebView {
	public SaleWebDetailWebView(Context context) {
		super(context);
	}

	public SaleWebDetailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaleWebDetailWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Runs the normal WebView handling first, then reports the new (l, t) and old offsets, only if
	 * a callback has been set.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (callback != null) {
			callback.onScrolled(l, t, oldl, oldt);
		}
	}

	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return callback;
	}

	public void setOnScrollChangedCallback(
			final OnScrollChangedCallback onScrollChangedCallback) {
		this.callback = onScrollChangedCallback;
	}

	/**
	 * Impliment in the activity/fragment/view that you want to listen to the
	 * webview
	 */
	public static interface OnScrollChangedCallback {
		public void onScrolled(int l, int t, int oldl, int oldt);
	}

	/**
	 * One listener at a time: setting a new one replaces the old one, and null stops forwarding.
	 */
	private OnScrollChangedCallback callback;
}
