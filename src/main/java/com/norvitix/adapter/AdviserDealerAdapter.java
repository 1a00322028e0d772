/*
 * Binds a list of AdviserDealerBeen entries to rows that show a name and a distance, and reuses
 * inflated rows through a DealerViewHolder kept in each row's tag. The adapter holds the list by
 * reference, so counts and lookups see the list as it is when the list view asks.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AdviserDealerBeen;

import java.util.List;

public class AdviserDealerAdapter extends BaseAdapter {

	private Context context;
	private List<AdviserDealerBeen> dealers;

	public AdviserDealerAdapter(Context context, List<AdviserDealerBeen> dealers) {
		this.context = context;
		this.dealers = dealers;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return dealers != null ? dealers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only negative positions return null here; any other position goes straight to List.get.
		return dealers != null && position >= 0 ? dealers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealerViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false gives the row the parent's layout
			// params, and the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_adviser_4s_list, parent, false);
			holder = new DealerViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_pop_adviser_4s_name);
			holder.distanceView = (TextView) convertView.findViewById(R.id.item_pop_adviser_4s_distance);
			convertView.setTag(holder);
		} else {
			holder = (DealerViewHolder) convertView.getTag();
		}
		AdviserDealerBeen dealer = dealers.get(position);
		holder.nameView.setText(dealer.name);
		// Distance is divided by 1000.0 before km is appended, so 2500 shows as 2.5km and 800 as
		// 0.8km.
		holder.distanceView.setText((dealer.distance/1000.0) + "km");
		return convertView;
	}

	static class DealerViewHolder {

		TextView nameView;
		TextView distanceView;
	}
}
