/*
 * Shows sub-brand entries as rows with a name and a checkbox. The checked state is copied from
 * each entry's isSelect flag. Rows are recycled through a ChildBrandViewHolder kept in the view
 * tag. No checkbox listener is set here, so this class never changes isSelect.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AddChildBrandBeen;

import java.util.List;

/**
 * 添加子品牌列表的适配器
 * 
 */
public class ChildBrandAdapter extends BaseAdapter {
	private Context context;
	private List<AddChildBrandBeen> children;

	public ChildBrandAdapter(Context context,
			List<AddChildBrandBeen> children) {
		this.context = context;
		this.children = children;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem likewise returns null for a null list or a
		// negative position.
		return children != null ? children.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return children != null && position >= 0 ? children.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildBrandViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_child_brand_list, parent, false);
			holder = new ChildBrandViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_add_child_brand_checkbox);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_add_child_brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ChildBrandViewHolder) convertView.getTag();
		}

		final AddChildBrandBeen child = children.get(position);
		holder.nameText.setText(child.name);
		// Both branches set the checkbox, so a recycled row never keeps the previous entry's
		// checked state.
		if (child.isSelect)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		return convertView;
	}

	static class ChildBrandViewHolder {
		CheckBox checkBox;
		TextView nameText;
	}
}
