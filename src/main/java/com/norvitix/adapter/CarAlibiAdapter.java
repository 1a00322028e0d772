/*
 * Binds each CarAlibiTag to a grid cell that shows only its name, inflating the cell layout once
 * and reusing it through a holder kept in the view tag.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarAlibiTag;

import java.util.List;

/**
 * 车辆标签（CarAlibiTag）网格列表适配器
 * 
 */
public class CarAlibiAdapter extends BaseListAdapter<CarAlibiTag> {

	public CarAlibiAdapter(Context context, List<CarAlibiTag> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AlibiViewHolder holder;

		// A null view means there is no recycled cell, so a new one is inflated and its TextView
		// cached; otherwise the cached holder is reused.
		if (view == null) {
			holder = new AlibiViewHolder();
			view = inflater.inflate(R.layout.car_alibi_gridview_good_item, null);
			holder.text = (TextView) view
					.findViewById(R.id.car_alibi_gv_item);
			view.setTag(holder);
		} else {
			holder = (AlibiViewHolder) view.getTag();
		}

		CarAlibiTag item = items.get(position);
		holder.text.setText(item.getName());

		return view;
	}

	private class AlibiViewHolder {
		public TextView text;
	}
}
