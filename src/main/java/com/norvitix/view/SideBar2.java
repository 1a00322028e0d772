/*
 * Side index bar for a PinnedHeaderListView. The adapter's sections are read on every draw and
 * touch, and each section takes an equal slice of the height. Touching a slice shows its full name
 * in the given TextView and selects the first list position of that section. setListView must come
 * after the list has its adapter, and setTextView before the first touch.
 */
package com.norvitix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.util.DensityUtil;

/**
 * 城市列表右侧的索引栏。每一行是适配器 getSections() 的一个分组（显示首字），
 * 按下第 i 行时列表跳到第 i 组的开头，并在浮动文字里显示该组名。
 */
public class SideBar2 extends View {

	private SectionIndexer sectionIndexer;
	private PinnedHeaderListView list;
	private TextView dialogText;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.sidebar_cl));
		paint.setTextSize(DensityUtil.dip2px(context, 12));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 适配器必须实现 SectionIndexer */
	public void setListView(PinnedHeaderListView list) {
		this.list = list;
		// Read once here, so a later adapter change on the list is not seen.
		sectionIndexer = (SectionIndexer) list.getAdapter();
		invalidate();
	}

	public void setTextView(TextView dialogText) {
		this.dialogText = dialogText;
	}

	private Object[] sections() {
		Object[] sections = sectionIndexer == null ? null : sectionIndexer.getSections();
		// An empty array instead of null lets callers loop without checks.
		return sections == null ? new Object[0] : sections;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Object[] sections = sections();
		if (sections.length == 0) {
			return true;
		}
		// Maps finger y to a slice: height 260 with 26 sections gives 10 px per row, so y 95 picks
		// row 9.
		int idx = (int) (event.getY() * sections.length / getHeight());
		// Clamps drags above or below the bar to the first or last row.
		idx = Math.max(0, Math.min(sections.length - 1, idx));
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setBackgroundResource(R.drawable.fragment_find_brand_bg_sb);
			dialogText.setVisibility(View.VISIBLE);
			dialogText.setText(String.valueOf(sections[idx]));
			int position = sectionIndexer.getPositionForSection(idx);
			// Negative positions from the indexer are ignored.
			if (position >= 0) {
				list.setSelection(position);
			}
		} else {
			// Up and cancel clear the highlight and hide the name.
			setBackgroundColor(getResources().getColor(android.R.color.transparent));
			dialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Object[] sections = sections();
		float rowHeight = sections.length == 0 ? 0 : (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			String label = String.valueOf(sections[i]);
			// The baseline sits a quarter row above each row's bottom, and only the first
			// character of each section is drawn.
			canvas.drawText(label.isEmpty() ? "" : label.substring(0, 1), getWidth() / 2f, rowHeight * (i + 1) - rowHeight / 4, paint);
		}
	}
}
