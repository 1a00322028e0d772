/*
 * Backs an expandable list in which each group is a car entry showing an image and name. Each
 * child is an entry from that group's car_list, showing a name, a formatted price and a text.
 * Groups come from a list shared with the caller, and children are read from car_list on every
 * call. Observer registration does nothing and isEmpty reports false whatever the contents. Group
 * and child ids are their positions.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SaleDetailCarBeen;
import com.norvitix.entity.SaleDetailCarDetailBeen;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.MoneyFormatUtil;

import java.util.List;

public class SaleDetailExpandableAdapter extends BaseExpandableListAdapter {

	private List<SaleDetailCarBeen> groups;
	private Context mContext;

	public SaleDetailExpandableAdapter(Context context,
			List<SaleDetailCarBeen> groups) {
		this.mContext = context;
		this.groups = groups;
	}

	/**
	 * Observers are discarded, so notifyDataSetChanged on this adapter reaches no attached list.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getGroupCount() {
		return this.groups != null ? this.groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getGroupCount, this assumes groups is non-null. A null or empty car_list counts
		// as zero children.
		SaleDetailCarBeen been = this.groups.get(groupPosition);
		if (been.car_list == null || been.car_list.size() == 0) {
			return 0;
		} else {
			return this.groups.get(groupPosition).car_list.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups != null && groupPosition >= 0 ? this.groups
				.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SaleDetailCarBeen been = this.groups.get(groupPosition);
		// A null car_list or a negative child position gives null. Positions past the end go
		// straight to List.get.
		if (been.car_list == null || childPosition < 0) {
			return null;
		} else {
			return this.groups.get(groupPosition).car_list.get(childPosition);
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since every group's first child is 0. The inherited
		// getCombinedChildId mixes in the group id to tell them apart.
		return childPosition;
	}

	/**
	 * Ids are reported as stable although they are positions, so an id follows a slot rather than
	 * a particular car.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.item_sale_detail_exlist_group, parent, false);
			holder = new GroupViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_sale_detail_exlist_group_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_sale_detail_exlist_group_name);
			holder.arrowView = (ImageView) convertView
					.findViewById(R.id.item_sale_detail_exlist_group_forward);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		final SaleDetailCarBeen been = this.groups.get(groupPosition);
		holder.nameView.setText(been.cpp_detail_name);
		ImageDisplayUtils.displayUnscaled(holder.imageView,
				been.cpp_detail_image);

		// The list passes the expanded state: an up arrow means open, a down arrow means closed.
		if (isExpanded) {
			holder.arrowView.setBackgroundResource(R.drawable.icon_up);
		} else {
			holder.arrowView.setBackgroundResource(R.drawable.icon_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.item_sale_detail_exlist_child, parent, false);
			childHolder = new ChildViewHolder();
			// The tag is set before the holder is filled, which is harmless because the tag refers
			// to the same holder object filled next.
			convertView.setTag(childHolder);
			childHolder.nameView = (TextView) convertView
					.findViewById(R.id.item_sale_detail_exlist_child_name);
			childHolder.priceView = (TextView) convertView
					.findViewById(R.id.item_sale_detail_exlist_child_price);
			childHolder.youhuiView = (TextView) convertView
					.findViewById(R.id.item_sale_detail_exlist_child_youhui);

			childHolder.dividerView = convertView
					.findViewById(R.id.item_sale_detail_exlist_child_jiange);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		final SaleDetailCarDetailBeen carBeen = this.groups.get(groupPosition).car_list
				.get(childPosition);
		childHolder.nameView.setText(carBeen.car_detail_name);
		// Built from a fixed prefix, the value formatted by MoneyFormatUtil.formatWanAmount and a
		// fixed suffix.
		childHolder.priceView.setText("指导价：¥"
				+ MoneyFormatUtil.formatWanAmount(carBeen.zhi_dao_jia) + "万");
		childHolder.youhuiView.setText(carBeen.con2);

		// hide the divider only under the very last child of the last group
		try {
			// Example: with 3 groups whose last holds 2 children, only group 2 child 1 hides its
			// divider. All children of groups 0 and 1, and child 0 of group 2, show it. Any
			// exception while checking leaves the divider visible.
			if (groupPosition != (getGroupCount() - 1)) {
				childHolder.dividerView.setVisibility(View.VISIBLE);
			} else if (childPosition != (getChildrenCount(getGroupCount() - 1) - 1)) {
				childHolder.dividerView.setVisibility(View.VISIBLE);
			} else {
				childHolder.dividerView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			childHolder.dividerView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reports that some items may be disabled, while isChildSelectable still returns true for
		// every child.
		return false;
	}

	@Override
	public boolean isEmpty() {
		// False even with zero groups, so the list never treats this adapter as empty.
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return super.getCombinedChildId(groupId, childId);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return super.getCombinedGroupId(groupId);
	}

	static class GroupViewHolder {
		ImageView imageView;
		TextView nameView;
		ImageView arrowView;
	}

	/**
	 * dividerView stays a plain View because only its visibility is ever changed.
	 */
	static class ChildViewHolder {
		TextView nameView;
		TextView priceView;
		TextView youhuiView;
		View dividerView;
	}

}
