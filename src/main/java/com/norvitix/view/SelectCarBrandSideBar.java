/*
 * Vertical index strip made of a non-letter first entry followed by letters. Touching or dragging
 * on it jumps a list to that letter's section and shows the letter large in a separate text view.
 * Entries are drawn in equal slots, and the touch y maps to a slot by the same division.
 * setListView and setTextView must be called before the first touch, because the handler uses
 * both.
 */
package com.norvitix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.util.DensityUtil;

import java.util.Locale;

/**
 * 车型选择右侧的边栏
 * 
 * @ClassName: SelectCarBrandSideBar
 * 
 */
public class SelectCarBrandSideBar extends View {

	/**
	 * Fixed at 23 entries, set by every constructor; index 0 scrolls the list to the top, and E,
	 * I, U and V are absent.
	 */
	private String[] letters;

	private SectionIndexer sectionIndexter = null;
	private PinnedHeaderListView list = null;
	private TextView mDialogText;

	public SelectCarBrandSideBar(Context context) {
		super(context);
		initBtar();
	}

	public SelectCarBrandSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBtar();
	}

	public SelectCarBrandSideBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initBtar();
	}

	private void initBtar() {
		letters = new String[] { "热", "A", "B", "C", "D", "F", "G", "H", "J", "K",
				"L", "M", "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	}

	public void setListView(PinnedHeaderListView _list) {
		list = _list;
		// The list's adapter must implement SectionIndexer, or this cast throws.
		sectionIndexter = (SectionIndexer) _list.getAdapter();
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int i = (int) event.getY();
		// Slot height uses integer division: 460 px over 23 entries gives 20 px slots, so y = 45
		// gives index 2, which is "B". Dragging past either end is clamped to 0 or 22.
		int idx = i / (getMeasuredHeight() / letters.length);
		if (idx >= letters.length) {
			idx = letters.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			this.setBackgroundResource(R.drawable.fragment_find_brand_bg_sb);
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(letters[idx]));
			mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
			if (idx > 0) {
				int position = sectionIndexter.getPositionForSection(letters[idx]
						.toUpperCase(Locale.CHINA).charAt(0));
				// No section exists for this letter, so the touch is consumed without scrolling.
				if (position == -1) {
					return true;
				}
				list.setSelection(position + 1);
			} else if (idx == 0) {
				list.setSelection(0);
			}
		} else {

			// Any other action, such as up or cancel, hides the letter one second later.
			mDialogText.postDelayed(new Runnable() {

				@Override
				public void run() {
					mDialogText.setVisibility(View.INVISIBLE);
				}
			}, 1 * 1000);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}
		return true;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.sidebar_cl));
		paint.setTextSize(DensityUtil.toPx(getContext(), 15.0F));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		float widthCenter = getMeasuredWidth() / 2;
		if (letters.length > 0) {
			float height = getMeasuredHeight() / letters.length;
			for (int i = 0; i < letters.length; i++) {
				// Each baseline sits at the bottom of its slot: with 20 px slots, entry i is drawn
				// at y = 20 * (i + 1).
				canvas.drawText(String.valueOf(letters[i]), widthCenter,
						height * (i + 1), paint);
			}
		}

		invalidate();

		super.onDraw(canvas);
	}
}
