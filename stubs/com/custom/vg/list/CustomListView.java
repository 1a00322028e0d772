// Stand-in for com.custom.vg's CustomListView (library not served): an AdapterView that lays its
// adapter's views out left to right, wrapping into rows, with the divider width between items and
// the divider height between rows; taps and long presses go to the item listeners.
package com.custom.vg.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class CustomListView extends AdapterView<CustomAdapter> {
	private CustomAdapter adapter;
	private int dividerWidth, dividerHeight;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		requestLayout();
	}

	public void setDividerHeight(int height) {
		dividerHeight = height;
		requestLayout();
	}

	@Override
	public CustomAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(CustomAdapter adapter) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		fill();
	}

	/** Builds the item views, handing the old ones back as convert views. */
	private void fill() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) old[i] = getChildAt(i);
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
			child.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					OnItemLongClickListener l = getOnItemLongClickListener();
					return l != null && l.onItemLongClick(CustomListView.this, child, position, adapter.getItemId(position));
				}
			});
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int max = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, rowH = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > max) {
				height += rowH + dividerHeight;
				x = 0;
				rowH = 0;
			}
			x += w + dividerWidth;
			rowH = Math.max(rowH, child.getMeasuredHeight());
			width = Math.max(width, x - dividerWidth);
		}
		height += rowH + getPaddingTop() + getPaddingBottom();
		width += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(mode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int max = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + w > max) {
				x = getPaddingLeft();
				y += rowH + dividerHeight;
				rowH = 0;
			}
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w + dividerWidth;
			rowH = Math.max(rowH, child.getMeasuredHeight());
		}
	}
}
