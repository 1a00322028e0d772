/*
 * Binds one swatch per color entry, showing the color's name and a block filled from its hex
 * value, and styles at most one swatch as selected. The selection is read from the first element
 * of a list the caller passes in. The adapter keeps that same list object, so changes the caller
 * makes to it appear the next time rows are bound.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarStyleDetailBean;

import java.util.ArrayList;
import java.util.List;

public class CarColorAdapter2 extends com.custom.vg.list.CustomAdapter {

	private List<CarStyleDetailBean.ColorsBean> colors = new ArrayList<CarStyleDetailBean.ColorsBean>();
	private Context context;

	/**
	 * Only index 0 is read; any further entries do not affect rendering.
	 */
	private List<Integer> selectedIndexes = new ArrayList<Integer>();

	public CarColorAdapter2(Context context, ArrayList<CarStyleDetailBean.ColorsBean> colors, List<Integer> selectedIndexes) {
		this.context = context;
		this.colors = colors;
		this.selectedIndexes = selectedIndexes;
	}

	@Override
	public int getCount() {
		// A null color list gives zero rows, so getView is never reached for it.
		return (colors == null ? 0 : colors.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridviw_color_item, null);
			holder = new ColorViewHolder();
			holder.colorView = convertView.findViewById(R.id.view_color);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_color_des);
			holder.borderLayout = (LinearLayout) convertView.findViewById(R.id.ll_bianxian);
			convertView.setTag(holder);
		} else {
			holder = (ColorViewHolder) convertView.getTag();
		}
		// With an empty list every swatch gets the unselected text color and gray box. Otherwise
		// only the row equal to the first entry gets the red styling; for example, the list [2]
		// selects position 2.
		if (selectedIndexes.size() != 0) {
			if (selectedIndexes.get(0) == position) {
				holder.descText.setTextColor(context.getResources().getColor(R.color.text_red));
				holder.borderLayout.setBackgroundResource(R.drawable.red_square_box);
			} else {
				holder.descText.setTextColor(context.getResources().getColor(R.color.text_break));
				holder.borderLayout.setBackgroundResource(R.drawable.gray_square_box);
			}
		} else {
			holder.descText.setTextColor(context.getResources().getColor(R.color.text_break));
			holder.borderLayout.setBackgroundResource(R.drawable.gray_square_box);
		}

		holder.descText.setText(colors.get(position).color);
		// The stored value has no leading '#'. Color.parseColor throws IllegalArgumentException
		// unless the result is #RRGGBB or #AARRGGBB, so "FF0000" becomes "#FF0000".
		holder.colorView.setBackgroundColor(Color.parseColor("#" + colors.get(position).value));
		return convertView;
	}

	private class ColorViewHolder {
		View colorView;
		TextView descText;
		LinearLayout borderLayout;
	}

}
