/*
 * Shows CheXiInfo entries in a grid, where an entry whose cpp_detail_name is "-1" is drawn as an
 * empty placeholder cell instead of a name. Both the constructor and getView pad the caller's list
 * with one such placeholder when it holds fewer than three items and does not already end with
 * one.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CheXiInfo;

import java.util.List;

public class CheXiAdapter extends BaseAdapter {
	private Context context;
	private List<CheXiInfo> items;

	/**
	 * The given list must be non-null and is changed in place. Traces: [] becomes [-1]; [A]
	 * becomes [A, -1]; [A, B] becomes [A, B, -1]; [A, B, C] is left as is. Every entry needs a
	 * non-null cpp_detail_name, since equals is called on it.
	 */
	public CheXiAdapter(Context context, List<CheXiInfo> items) {
		if (items.size() == 0) {
			CheXiInfo temp = new CheXiInfo();
			temp.cpp_detail_name = "-1";
			temp.cpp_detail_id = "-1";
			items.add(temp);
		}
		if (items.size() < 3) {
			if (!items.get(items.size() - 1).cpp_detail_name.equals("-1")) {
				CheXiInfo temp = new CheXiInfo();
				temp.cpp_detail_name = "-1";
				temp.cpp_detail_id = "-1";
				items.add(temp);
			}
		}
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return items != null && i >= 0 ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		CheXiViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_include_top_gridview, parent, false);
			holder = new CheXiViewHolder();
			holder.yesLayout = (RelativeLayout) view
					.findViewById(R.id.include_rl_models_y_1);
			holder.modelName = (TextView) view
					.findViewById(R.id.include_txt_models_y_1);
			holder.noLayout = (RelativeLayout) view
					.findViewById(R.id.include_rl_models_n_1);
			view.setTag(holder);
		} else {
			holder = (CheXiViewHolder) view.getTag();
		}
		// Visibility is set in both branches because a recycled cell may have shown the other
		// kind.
		if (items.get(i).cpp_detail_name.equals("-1")) {
			holder.yesLayout.setVisibility(View.GONE);
			holder.noLayout.setVisibility(View.VISIBLE);
		} else {
			holder.yesLayout.setVisibility(View.VISIBLE);
			holder.noLayout.setVisibility(View.GONE);
			holder.modelName.setText(items.get(i).cpp_detail_name);
		}
		// The check runs again here because the shared list can change after construction. After a
		// placeholder is appended, notifyDataSetChanged asks the list to lay out the extra cell.
		if (items.size() < 3) {
			if (!items.get(items.size() - 1).cpp_detail_name.equals("-1")) {
				CheXiInfo temp = new CheXiInfo();
				temp.cpp_detail_name = "-1";
				temp.cpp_detail_id = "-1";
				items.add(temp);
				notifyDataSetChanged();

			}
		}
		return view;
	}

	static class CheXiViewHolder {
		RelativeLayout yesLayout;
		RelativeLayout noLayout;
		TextView modelName;
	}
}
