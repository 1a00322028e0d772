/*
 * Binds a list of XiangXiInfoBean groups to an expandable list. Each group row shows the bean's t
 * string as its title. Each child row shows one entry of that bean's x list as a key (k) and value
 * (v) pair. Group and child rows inflate their layout once and keep the looked-up views in a
 * holder stored as the view tag, so recycled views skip findViewById.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.XiangXiInfoBean;

import java.util.ArrayList;

/**
 * @Description: 车型参数的 Adapter
 */
public class CarArgumentAdapter extends BaseExpandableListAdapter {

	/**
	 * The constructor replaces this with the list it is given. That list may be null, because
	 * getGroupCount checks for null.
	 */
	private ArrayList<XiangXiInfoBean> groups = new ArrayList<XiangXiInfoBean>();
	private Context context;

	public CarArgumentAdapter(Context context, ArrayList<XiangXiInfoBean> list) {
		this.context = context;
		this.groups = list;
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose x list is null counts as having no children, so it can still be shown
		// without any child lookup.
		return groups.get(groupPosition).x == null ? 0 : groups.get(groupPosition).x.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).t;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).x.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions, here and in getChildId. Because hasStableIds reports true, rows
		// keep their identity only while the groups list is not reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.layout_car_argument_title, null);
			holder = new GroupHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_arrow_state);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow_state);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// The arrow image and the 收起 (collapse) / 展开 (expand) label are set from isExpanded on
		// every bind. A recycled header may come from a group that was in the other state.
		if (isExpanded) {
			holder.arrowView.setBackgroundResource(R.drawable.icon_up_3x);
			holder.stateView.setText("收起");
		} else {
			holder.arrowView.setBackgroundResource(R.drawable.icon_xia_3x);
			holder.stateView.setText("展开");
		}

		String title = (String) getGroup(groupPosition);
		holder.titleView.setText(title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.layout_car_argument_body, null);
			holder = new ChildHolder();
			holder.keyView = (TextView) convertView.findViewById(R.id.tv_k);
			holder.valueView = (TextView) convertView.findViewById(R.id.tv_v);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// getChild returns an entry of the group's x list, and this cast relies on that list
		// holding XInfoBean objects.
		XiangXiInfoBean.XInfoBean object = (XiangXiInfoBean.XInfoBean) getChild(groupPosition, childPosition);

		holder.valueView.setText(object.v);
		holder.keyView.setText(object.k);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Parameter rows cannot be selected.
		return false;
	}

	private static class ChildHolder {
		TextView keyView;
		TextView valueView;
	}

	/** GroupView 中的元素管理 */
	private static class GroupHolder {
		TextView titleView;
		TextView stateView;
		ImageView arrowView;
	}
}
