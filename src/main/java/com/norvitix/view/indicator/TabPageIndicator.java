/*
 * Scrollable row of tabs for a ViewPager, one TextView per page titled with getPageTitle.
 * setViewPager rebuilds the tabs from the pager's current adapter and wires each click to
 * setCurrentItem. A page change listener then recolours the tabs and scrolls the selected one
 * toward the middle. Tabs are built only inside setViewPager, so a changed page count needs
 * another call.
 */
package com.norvitix.view.indicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方可横向滚动的标签栏，标签文字取 getPageTitle。点击标签翻到那一页，
 * 当前页的标签变红并滚到可见处。
 */
public class TabPageIndicator extends HorizontalScrollView {

	private final LinearLayout tabLayout;
	private ViewPager viewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		// The scroll view holds this one row, which can grow wider than the view itself.
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		// A null adapter builds no tabs.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Captured for each tab's click listener.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Marks the page already showing, since the listener only fires on later changes.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			// Red for the selected tab, dark grey for the rest.
			tab.setTextColor(i == position ? 0xFFE53935 : Color.DKGRAY);
			if (i == position) {
				// Centres the tab: left 300, tab width 100 and view width 400 scroll to 150; the
				// scroll view clamps targets out of range.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}
}
