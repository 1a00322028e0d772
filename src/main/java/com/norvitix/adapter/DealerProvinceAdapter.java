/*
 * Binds province names into rows and gives the single selected row a white background, while the
 * rest use the line color. Callers move the selection with setSelectedIndex, which redraws the
 * list. The item list and context come from BaseListAdapter.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CityGropon;

public class DealerProvinceAdapter extends BaseListAdapter<CityGropon> {

	/**
	 * Starts at 0, so the first row is highlighted before any selection is made.
	 */
	private int selectedIndex = 0;

	public DealerProvinceAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the row layout params
			// from the list without adding it twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dealer_list, parent, false);
			holder = new ProvinceViewHolder();
			holder.provinceText = (TextView) convertView.findViewById(R.id.item_select_dealer_list_province);
			holder.provinceLayout = (RelativeLayout) convertView.findViewById(R.id.item_select_dealer_list_province_layout);
			convertView.setTag(holder);
		} else {
			holder = (ProvinceViewHolder) convertView.getTag();
		}
		CityGropon provinceBean = items.get(position);
		holder.provinceText.setText(provinceBean.city_name);

		// Views are recycled, so both branches set the background.
		if (selectedIndex == position) {
			holder.provinceLayout.setBackgroundResource(R.color.white);
		} else {
			holder.provinceLayout.setBackgroundResource(R.color.line_color);
		}

		return convertView;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	static class ProvinceViewHolder {
		TextView provinceText;
		RelativeLayout provinceLayout;
	}
}
