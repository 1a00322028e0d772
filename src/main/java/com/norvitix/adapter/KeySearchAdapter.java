/*
 * Lists KeyResult search results through BaseListAdapter, which supplies the items, inflater and
 * context used here. In edit mode every item row shows a check image, and the last position is
 * given over to a second layout instead of an item.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.KeyResult;

import java.util.List;

public class KeySearchAdapter extends BaseListAdapter<KeyResult> {

	private boolean editMode = false;

	public KeySearchAdapter(Context context, List<KeyResult> list) {
		super(context, list);
	}

	/**
	 * Visible rows change only when the list redraws them after this call.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeySearchViewHolder holder;
		if (convertView == null) {
			holder = new KeySearchViewHolder();
			convertView = inflater.inflate(R.layout.key_search_listview_item,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.key_search_tv_name);
			holder.name2 = (TextView) convertView
					.findViewById(R.id.key_search_tv_name2);
			holder.layout1 = (RelativeLayout) convertView
					.findViewById(R.id.key_search_tv_rl1);
			holder.layout2 = (RelativeLayout) convertView
					.findViewById(R.id.key_search_tv_rl2);
			holder.checkImage = (ImageView) convertView
					.findViewById(R.id.key_search_tv_image1);
			convertView.setTag(holder);
		} else {
			holder = (KeySearchViewHolder) convertView.getTag();
		}
		// In edit mode the last position shows layout2 on the background colour, and that
		// KeyResult's name is not drawn. Outside edit mode every row, including the last, shows
		// its third name on white.
		if (editMode && position == items.size() - 1) {
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout1.setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.background));
		} else {
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			// Set on every bind, since a recycled row may have been drawn in the other mode.
			if (editMode) {
				holder.checkImage.setVisibility(View.VISIBLE);
			} else {
				holder.checkImage.setVisibility(View.GONE);
			}
			holder.name.setText(items.get(position).getThirdName());
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		return convertView;
	}

	private class KeySearchViewHolder {
		TextView name;
		TextView name2;
		RelativeLayout layout1;
		RelativeLayout layout2;
		ImageView checkImage;
	}

}
