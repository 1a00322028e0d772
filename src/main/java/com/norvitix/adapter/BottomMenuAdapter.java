/*
 * Supplies a list of plain strings to an AdapterView, one row per string, inflating the
 * bottom-menu row layout and reusing rows through a ViewHolder kept in the view's tag. An optional
 * color resource recolors the text of each row.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;

import java.util.List;

public class BottomMenuAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	/**
	 * Holds a color resource id, not a color value; 0 means the layout's own text color is kept.
	 */
	private int textColor;

	public BottomMenuAdapter(Context context, List<String> items,
			int textColor) {
		this.context = context;
		this.items = items;
		this.textColor = textColor;
	}

	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return this.items != null ? this.items.size() : 0;
	}

	public Object getItem(int position) {
		return (this.items == null || position < 0) ? null : this.items
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bottom_menu, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.item_bottom_menu_text);
			// Caches the TextView on the row so that a recycled row skips findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textView.setText(items.get(position));
		if(textColor!=0){
			// The field holds a resource id, so it is resolved through resources on every bind.
			viewHolder.textView.setTextColor(context.getResources().getColor(textColor));
		}

		return convertView;
	}

	static class ViewHolder {
		TextView textView;
	}

}
