/*
 * List with a pinned group header drawn over its top rows. The header view is measured and laid
 * out here but never added as a child. configureHeaderView asks the adapter for the state at a
 * position, moves and fades the header, and sets headerVisible, which dispatchDraw checks before
 * painting the header last. Layout calls it with the first visible position, and callers call it
 * again while scrolling.
 */
package com.norvitix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定分组标题的列表。适配器实现 PinnedHeaderAdapter，并在滚动时用第一个可见位置调用
 * configureHeaderView；下一组的标题到达顶部时把当前标题顶上去。
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0：隐藏，1：显示，2：被下一组标题顶起 */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter adapter;
	private View headerView;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		// A view without layout params gets full width and wrapped height, so it can be measured.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// 固定标题盖在列表上，边缘渐隐会让它和列表项叠在一起
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the interface clears the field, which turns header handling off.
		this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// Resets the header to the top before the state check can push it up.
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		// 列表为空（数据未到）时没有可固定的标题
		if (headerView == null || adapter == null || position >= getCount()) {
			return;
		}
		int headerHeight = headerView.getMeasuredHeight();
		int y = 0, alpha = 255;
		// States other than 0 and 2 fall through with y 0 and full alpha, which shows the header
		// in place.
		switch (adapter.getPinnedHeaderState(position)) {
		case 0:
			headerVisible = false;
			return;
		case 2:
			View first = getChildAt(0);
			if (first != null && first.getBottom() < headerHeight) {
				// The header follows the first row's bottom upward: header 40 and bottom 30 give y
				// -10 and alpha 255 * 30 / 40 = 191.
				y = first.getBottom() - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			break;
		}
		adapter.configurePinnedHeader(headerView, position, alpha);
		// Relayout happens only when the offset changed, which saves work on most scroll frames.
		if (headerView.getTop() != y) {
			headerView.layout(0, y, headerView.getMeasuredWidth(), headerHeight + y);
		}
		headerVisible = true;
		invalidate();
	}

	/**
	 * Same as configureHeaderView.
	 */
	public void updatePinnedHeader(int position) {
		configureHeaderView(position);
	}

	/**
	 * Same as configureHeaderView.
	 */
	public void updateHeader(int position) {
		configureHeaderView(position);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the children so the header covers the rows beneath it.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
