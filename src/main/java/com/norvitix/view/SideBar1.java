/*
 * Vertical index strip made of a non-letter first entry followed by A to Z. Touching or dragging
 * on it jumps a list to that letter's section and shows the letter large in a separate text view.
 * Touch handling and drawing use the same equal slots. Before use, initLetters, setListView and
 * setTextView must all be called, since drawing and touch read what they set.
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
 * 
 * 列表右侧边栏
 * 
 */
public class SideBar1 extends View {
	/**
	 * Null until initLetters runs, because the constructors do not set it.
	 */
	private String[] letters;

	private SectionIndexer sectionIndexter = null;
	private PinnedHeaderListView list = null;
	private TextView mDialogText;

	public SideBar1(Context context) {
		super(context);
	}

	public SideBar1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initLetters() {
		// 27 entries, so index 1 is "A" and index 26 is "Z".
		letters = new String[] { "热", "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };
	}

	public void setListView(PinnedHeaderListView _list) {
		list = _list;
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
		// Slot height uses integer division: 540 px over 27 entries gives 20 px slots, so y = 105
		// gives index 5, which is "E". Positions past either end are clamped to 0 or 26.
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
			// Letter entries look up their section by their char; -1 means there is none, and the
			// touch is consumed without scrolling.
			if (idx >= 1) {
				int position = sectionIndexter.getPositionForSection(letters[idx]
						.toUpperCase(Locale.CHINA).charAt(0));
				if (position == -1) {
					return true;
				}
				list.setSelection(position + 1);
			} else if (idx == 0) {
				// The first entry always jumps to row 0.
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
				canvas.drawText(String.valueOf(letters[i]), widthCenter,
						height * (i + 1), paint);
			}
		}
		invalidate();
		super.onDraw(canvas);
	}

}
