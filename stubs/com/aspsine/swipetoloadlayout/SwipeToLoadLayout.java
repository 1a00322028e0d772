// Stand-in for swipetoloadlayout's SwipeToLoadLayout (library not served): a ViewGroup holding a
// header (id swipe_refresh_header), the scrolling target (swipe_target) and a footer
// (swipe_load_more_footer). Pulling down at the target's top shows the header and, released past
// its height, refreshes; pulling up at its bottom likewise loads more. The header and footer get
// the SwipeTrigger callbacks; the listeners are called once the layout is in that state.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
	private static final int IDLE = 0, REFRESHING = 1, LOADING_MORE = 2;
	private View header, target, footer;
	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean refreshEnabled = true, loadMoreEnabled = true;
	private int state = IDLE;
	/** Vertical shift of the target: above 0 the header shows, below 0 the footer. */
	private int offset;
	private float downY;
	private View dragged;
	private final int touchSlop;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SwipeToLoadLayout(Context context) {
		this(context, null);
	}

	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		// This stub reads none of the library's layout attributes, such as its swipe style. The
		// header always moves down with the target.
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	/** true shows the header and then calls the refresh listener; false ends a refresh. */
	public void setRefreshing(boolean refreshing) {
		start(refreshing, REFRESHING, header);
	}

	/** true shows the footer and then calls the load-more listener; false ends the loading. */
	public void setLoadingMore(boolean loadingMore) {
		start(loadingMore, LOADING_MORE, footer);
	}

	private void start(boolean on, final int which, final View view) {
		if (!on) {
			if (state != which) return;
			fire(view, 3);
			state = IDLE;
			offset = 0;
			fire(view, 4);
			requestLayout();
			return;
		}
		if (state != IDLE || view == null) return;
		state = which;
		// Unlike the library, this stub does not scroll: the target jumps at once to the full
		// height of the header or footer.
		offset = which == REFRESHING ? view.getMeasuredHeight() : -view.getMeasuredHeight();
		requestLayout();
		handler.post(new Runnable() {
			public void run() {
				if (state != which) return; // ended before it got going
				if (which == REFRESHING) {
					if (view instanceof SwipeRefreshTrigger) ((SwipeRefreshTrigger) view).onRefresh();
					if (onRefreshListener != null) onRefreshListener.onRefresh();
				} else {
					if (view instanceof SwipeLoadMoreTrigger) ((SwipeLoadMoreTrigger) view).onLoadMore();
					if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	/** 0 prepare, 1 move, 2 release, 3 complete, 4 reset. */
	private void fire(View v, int what) {
		// Moves always pass false for the complete and automatic flags, and only a drag sends
		// moves. The library also reports moves while it scrolls on its own.
		if (!(v instanceof SwipeTrigger)) return;
		SwipeTrigger t = (SwipeTrigger) v;
		if (what == 0) t.onPrepare();
		else if (what == 1) t.onMove(offset, false, false);
		else if (what == 2) t.onRelease();
		else if (what == 3) t.onComplete();
		else t.onReset();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = findViewById(id("swipe_refresh_header"));
		target = findViewById(id("swipe_target"));
		footer = findViewById(id("swipe_load_more_footer"));
	}

	private int id(String name) {
		return getResources().getIdentifier(name, "id", getContext().getPackageName());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == target) {
				child.measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			} else {
				measureChild(child, w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		if (target != null) target.layout(0, offset, w, offset + h);
		if (header != null) header.layout(0, offset - header.getMeasuredHeight(), w, offset);
		if (footer != null) footer.layout(0, h + offset, w, h + offset + footer.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragged = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(ev.getY() - downY);
		}
		return dragged != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			startDrag(dy);
			if (dragged != null) {
				offset = dragged == header ? Math.max(0, (int) dy / 2) : Math.min(0, (int) dy / 2);
				fire(dragged, 1);
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged != null) {
				View v = dragged;
				dragged = null;
				fire(v, 2);
				boolean far = Math.abs(offset) >= v.getMeasuredHeight() && v.getMeasuredHeight() > 0;
				// On release the target snaps back with no animation, unlike the library, which
				// scrolls it back.
				offset = 0;
				if (far) {
					start(true, v == header ? REFRESHING : LOADING_MORE, v);
				} else {
					fire(v, 4);
					requestLayout();
				}
			}
			return true;
		}
		return false;
	}

	private void startDrag(float dy) {
		if (dragged != null || state != IDLE || target == null) return;
		if (dy > touchSlop && refreshEnabled && header != null && !target.canScrollVertically(-1)) dragged = header;
		else if (dy < -touchSlop && loadMoreEnabled && footer != null && !target.canScrollVertically(1)) dragged = footer;
		else return;
		downY += dy > 0 ? touchSlop : -touchSlop;
		fire(dragged, 0);
	}
}
