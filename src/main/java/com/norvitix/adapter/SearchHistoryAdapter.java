/*
 * Supplies one text row per string in the search-history list to the CustomAdapter base from
 * com.custom.vg.list, showing each string as given in the search_item layout.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;
import com.norvitix.activity.R;

import java.util.List;

public class SearchHistoryAdapter extends CustomAdapter {

	private Context context;
	private List<String> items;
	private LayoutInflater inflater;
	

	public SearchHistoryAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// There is no null check, so the list must be non-null. It is read by reference, so
		// entries added later appear on the next layout.
		return items.size();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHistoryViewHolder holder;
		if (convertView == null) {
			holder = new SearchHistoryViewHolder();
			// Inflated with no parent, so the row's root layout parameters are not resolved
			// against a parent here.
			convertView = inflater.inflate(R.layout.search_item, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.tv_item_des);
			convertView.setTag(holder);
		} else {
			holder = (SearchHistoryViewHolder) convertView.getTag();
		}
		String item = items.get(position);
		holder.text.setText(item);
		return convertView;
	}
	private class SearchHistoryViewHolder {
		TextView text;
	}
}
