/*
 * Shows one order at a time from an OrderLoopProvider and, every three seconds, slides the next
 * one up from below, wrapping to the first after the last. setAdapter creates a single item view
 * and binds order 0; start queues the first step; each handler step rebinds that same view and
 * queues the next step. clear and detaching drop pending steps, and the running flag lets a
 * reattached view restart its loop.
 */
package com.norvitix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.norvitix.activity.qctmmain.adapter.OrderLoopProvider;

/**
 * 上下滚动的成交播报：一次显示一条，每 3 秒从下方滚入下一条，最后一条后回到第一条。
 */
public class JDAdverView extends FrameLayout {

	private static final int MSG_NEXT = 1;
	private static final long INTERVAL = 3000;

	private OrderLoopProvider provider;
	private View itemView;
	private int position;
	private boolean running;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (provider != null && provider.getCount() > 0) {
				// Wraps to 0 after the last order; with 3 orders the positions run 0, 1, 2, 0.
				position = (position + 1) % provider.getCount();
				provider.bindView(itemView, provider.getOrder(position));
				// The view starts one full view height below its place and slides up to it over
				// 500 ms.
				TranslateAnimation slideIn = new TranslateAnimation(0, 0, getHeight(), 0);
				slideIn.setDuration(500);
				itemView.startAnimation(slideIn);
				sendEmptyMessageDelayed(MSG_NEXT, INTERVAL);
			}
		}
	};

	public JDAdverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示第一条 */
	public void setAdapter(OrderLoopProvider provider) {
		// Drops the earlier view, provider and pending step before the new provider is taken.
		clear();
		this.provider = provider;
		position = 0;
		itemView = provider.createView(this);
		addView(itemView);
		provider.bindView(itemView, provider.getOrder(0));
	}

	public void start() {
		running = true;
		// Removing first keeps repeated start calls from stacking parallel loops.
		handler.removeMessages(MSG_NEXT);
		handler.sendEmptyMessageDelayed(MSG_NEXT, INTERVAL);
	}

	/** 停止滚动并移除当前条目 */
	public void clear() {
		running = false;
		handler.removeMessages(MSG_NEXT);
		removeAllViews();
		provider = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a loop that was running restarts; detaching cleared its messages but not the flag.
		if (running) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(MSG_NEXT);
		super.onDetachedFromWindow();
	}
}
