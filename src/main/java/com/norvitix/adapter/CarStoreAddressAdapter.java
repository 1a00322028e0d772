/*
 * Shows car stores grouped by city in an expandable list. Each CarStoreAddressBean is a group
 * titled by its cityName, and each entry of its list is a child row showing the store's s4name and
 * sale_address. getGroup, getChild and both view builders go through getCityName and getCityItem.
 * Views are inflated once and their TextViews are kept in holders set as the view tag.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarStoreAddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 按城市分组的车店地址列表对应的 Adapter
 */
public class CarStoreAddressAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * The constructor replaces this with the list it is given. getGroupCount reads that list
	 * without a null check, so the caller must pass a non-null list.
	 */
	private List<CarStoreAddressBean> cityList = new ArrayList<CarStoreAddressBean>();

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getCityItem(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getCityName(groupPosition);
	}

	public CarStoreAddressAdapter(Context context, List<CarStoreAddressBean> cityList) {
		this.context = context;
		this.cityList = cityList;
	}

	@Override
	public int getGroupCount() {
		return cityList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's list must be non-null, and its size is the number of child rows.
		return cityList.get(groupPosition).list.size();
	}

	public String getCityName(int groupPosition) {
		return cityList.get(groupPosition).cityName;
	}

	public CarStoreAddressBean.CityNameList getCityItem(int groupPosition, int childPosition) {
		return cityList.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getGroupId(int position) {
		// Every group and child ID is 0 and hasStableIds is false, so IDs do not tell rows apart.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.car_store_address_title, null);
			holder = new GroupHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_car_store_address);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		holder.titleView.setText(getCityName(groupPosition));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.car_store_address_body, null);
			holder = new ChildHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_car_store_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_car_store_address_detial);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		CarStoreAddressBean.CityNameList object = getCityItem(groupPosition, childPosition);

		holder.nameView.setText(object.s4name);
		holder.addressView.setText(object.sale_address);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every store row is selectable, whatever its position.
		return true;
	}

	private class ChildHolder {
		TextView nameView;
		TextView addressView;
	}

	/** Group 的布局元素管理 */
	private class GroupHolder {
		TextView titleView;
	}

}
