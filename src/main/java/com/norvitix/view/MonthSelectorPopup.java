/*
 * Full-screen popup for picking a month, with a year header and arrows above a twelve-cell grid.
 * The constructor inflates and binds the views, then fills the grid for the given year. Arrow taps
 * step the shown year, and a grid tap reports the year and a zero-based month to the listener. The
 * shown year lives only in the header text, which both handlers parse back, and every year change
 * rebuilds the adapter with flags saying whether that year is the current one or the one chosen at
 * first.
 */
package com.norvitix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.MonthSelectorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 月份选择popup
 * 
 */
public class MonthSelectorPopup extends PopupWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView yearText;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private GridView monthGrid;
	private MonthSelectorAdapter adapter;
	private View contentView;
	private Context context;
	private List<String> months = new ArrayList<String>();
	/**
	 * Year and month chosen when the popup was created; month is passed unchanged to every adapter
	 * that gets built.
	 */
	private int year;
	private int month;
	/**
	 * Together with currentYear, this bounds what can be picked: in the current year only
	 * positions up to currentMonth - 1 are accepted.
	 */
	private int currentMonth;
	private int currentYear;
	private boolean isCurrentYear;
	private boolean isSameYear;
	private OnMonthSelectedListener listener;

	public MonthSelectorPopup(Context context, int currentYear,
			int currentMonth, int year, int month,
			OnMonthSelectedListener listener) {
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_month_selector, null);
		this.context = context;
		this.year = year;
		this.month = month;
		this.listener = listener;
		this.currentYear = currentYear;
		this.currentMonth = currentMonth;
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// Translucent black (alpha 160 of 255) behind the content dims the screen under the
		// full-size popup.
		setBackgroundDrawable(new ColorDrawable(Color.argb(160, 0, 0, 0)));
		// setupMonths uses the header, arrows and grid, so it must run after bindViews.
		bindViews();
		bindListeners();
		setupMonths();
	}

	private void bindViews() {
		yearText = (TextView) contentView
				.findViewById(R.id.pop_month_selector_year);
		leftArrow = (ImageView) contentView
				.findViewById(R.id.pop_month_selector_year_left);
		rightArrow = (ImageView) contentView
				.findViewById(R.id.pop_month_selector_year_right);
		monthGrid = (GridView) contentView
				.findViewById(R.id.pop_month_selector_gridview);
	}

	private void bindListeners() {
		monthGrid.setOnItemClickListener(this);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
	}

	private void setupMonths() {
		months.add("1月");
		months.add("2月");
		months.add("3月");
		months.add("4月");
		months.add("5月");
		months.add("6月");
		months.add("7月");
		months.add("8月");
		months.add("9月");
		months.add("10月");
		months.add("11月");
		months.add("12月");
		if (currentYear == year) {
			isCurrentYear = true;
		} else {
			isCurrentYear = false;
		}
		if (this.year == year) {
			isSameYear = true;
		} else {
			isSameYear = false;
		}

		// 2013 is the lowest year the arrows reach, so the left arrow is greyed out and
		// unclickable there, as the right one is at currentYear.
		if (year == 2013) {
			leftArrow.setImageResource(R.drawable.icon_arrow_left0);
			leftArrow.setClickable(false);
		} else {
			leftArrow.setImageResource(R.drawable.icon_arrow_left);
		}
		if (year == currentYear) {
			rightArrow.setImageResource(R.drawable.icon_arrow_right0);
			rightArrow.setClickable(false);
		} else {
			rightArrow.setImageResource(R.drawable.icon_arrow_right);
		}
		if (year > 2013 && year < currentYear) {
			rightArrow.setImageResource(R.drawable.icon_arrow_right);
			leftArrow.setImageResource(R.drawable.icon_arrow_left);
		}
		// The header must begin with the four-digit year, since the handlers read it back with
		// substring(0, 4); for example, "2015年" gives 2015.
		yearText.setText(year + "年");
		adapter = new MonthSelectorAdapter(context, months, isCurrentYear,
				month, currentMonth, isSameYear);
		monthGrid.setAdapter(adapter);
	}

	public void togglePopup(View anchor) {
		if (!this.isShowing()) {
			this.showAsDropDown(anchor);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In the current year, later months are ignored: with currentMonth 5, positions 0 to 4
		// respond and positions 5 to 11 do nothing. Any other year accepts all twelve.
		if (!isCurrentYear || position <= currentMonth - 1) {
			adapter.setSelection(true, position);
			String monthString = yearText.getText().toString();
			monthString = monthString.substring(0, 4);
			// The listener gets the zero-based position, so June arrives as 5.
			listener.onMonthSelected(Integer.valueOf(monthString), position);
			togglePopup(view);
		}
	}

	public interface OnMonthSelectedListener {
		public void onMonthSelected(int year, int position);
	}

	@Override
	public void onClick(View v) {
		String yearString;
		int pYear;
		switch (v.getId()) {
		case R.id.pop_month_selector_year_left:
			// Stepping back always leaves a later year to return to, so the right arrow is enabled
			// again.
			rightArrow.setClickable(true);
			rightArrow.setImageResource(R.drawable.icon_arrow_right);
			yearString = yearText.getText().toString();
			yearString = yearString.substring(0, 4);
			pYear = Integer.valueOf(yearString);
			pYear -= 1;
			yearText.setText(pYear + "年");
			if (pYear == 2013) {
				leftArrow.setImageResource(R.drawable.icon_arrow_left0);
				leftArrow.setClickable(false);
			} else {
				leftArrow.setImageResource(R.drawable.icon_arrow_left);
			}
			// Both flags are recomputed for the new year before a fresh adapter replaces the old
			// one, so the grid and onItemClick follow the year now shown.
			if (currentYear == pYear) {
				isCurrentYear = true;
			} else {
				isCurrentYear = false;
			}
			if (year == pYear) {
				isSameYear = true;
			} else {
				isSameYear = false;
			}
			adapter = new MonthSelectorAdapter(context, months, isCurrentYear,
					month, currentMonth, isSameYear);
			monthGrid.setAdapter(adapter);
			break;
		case R.id.pop_month_selector_year_right:
			leftArrow.setClickable(true);
			leftArrow.setImageResource(R.drawable.icon_arrow_left);
			yearString = yearText.getText().toString();
			yearString = yearString.substring(0, 4);
			pYear = Integer.valueOf(yearString);
			pYear += 1;
			yearText.setText(pYear + "年");
			// Reaching currentYear greys out and disables the right arrow.
			if (pYear == currentYear) {
				rightArrow.setImageResource(R.drawable.icon_arrow_right0);
				rightArrow.setClickable(false);
			} else {
				rightArrow.setImageResource(R.drawable.icon_arrow_right);
			}
			if (currentYear == pYear) {
				isCurrentYear = true;
			} else {
				isCurrentYear = false;
			}
			if (year == pYear) {
				isSameYear = true;
			} else {
				isSameYear = false;
			}
			adapter = new MonthSelectorAdapter(context, months, isCurrentYear,
					month, currentMonth, isSameYear);
			monthGrid.setAdapter(adapter);
			break;

		default:
			break;
		}

	}
}
