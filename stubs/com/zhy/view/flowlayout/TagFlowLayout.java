// Stand-in for the zhy TagFlowLayout (library not served): a FlowLayout whose tags come from a
// TagAdapter. A tap toggles the tag's selected state (at most maxSelectCount selected; with 1 the
// new tag replaces the old) and is reported to the OnTagClickListener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private OnTagClickListener onTagClickListener;
	private int maxSelectCount = -1;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** -1 (the default) for no limit. */
	public void setMaxSelectCount(int count) {
		maxSelectCount = count;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final View tag = adapter.getView(this, i, adapter.getItem(i));
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					toggle(tag);
					if (onTagClickListener != null) onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
				}
			});
			addView(tag);
		}
	}

	private void toggle(View tag) {
		if (tag.isSelected()) {
			tag.setSelected(false);
			return;
		}
		int selected = 0;
		for (int i = 0; i < getChildCount(); i++) if (getChildAt(i).isSelected()) selected++;
		if (maxSelectCount == 1) {
			for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(false);
		} else if (maxSelectCount > 0 && selected >= maxSelectCount) {
			return;
		}
		tag.setSelected(true);
	}
}
