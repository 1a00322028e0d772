/*
 * Page that fetches one car model's configuration by carId and shows it as a two-level list whose
 * groups stay expanded. The constructor calls initView, which inflates the layout, starts
 * loadArguments and adds the view to the base frame. The request posts chekuanId through the
 * authenticated callback; on success the response is parsed into CarArgumentBean and its xiangxi
 * list goes to showArguments. Each XiangXiInfoBean becomes a group titled by its t field, and each
 * entry of its x list becomes a child row showing k and v. A loading dialog covers the request and
 * is closed on success or failure.
 */
package com.norvitix.activity.base;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.entity.CarArgumentBean;
import com.norvitix.entity.XiangXiInfoBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CarArgumentPager extends BasePager {

	private int carId;
	private ExpandableListView configList;
	private CarArgumentBean carArgument;
	ArrayList<XiangXiInfoBean> details = null;
	private final int titleLevel = 1;
	private final int bodyLevel = 1;

	public CarArgumentPager(Activity activity, int carId) {
		super(activity);
		this.carId = carId;
		initView();
	}

	public void initView() {
		// Clearing the frame and closing any dialog first lets initView be called again to rebuild
		// the page from scratch.
		contentFrame.removeAllViews();
		dismissProcessDialog();
		View view = View.inflate(activity, R.layout.viewpager_car_argument,
				null);
		// configList is assigned before the request starts, so the response callback always finds
		// it set.
		configList = (ExpandableListView) view
				.findViewById(R.id.car_configuration_lv);
		loadArguments();
		// 加载view
		contentFrame.addView(view);
	}

	public void showArguments(ArrayList<XiangXiInfoBean> details) {
		// 头部视图在设置适配器之前加入
		View headerView = View.inflate(activity,
				R.layout.item_car_argument_list_title, null);
		configList.addHeaderView(headerView);

		ArgumentAdapter mAdapter = new ArgumentAdapter(details);
		configList.setAdapter(mAdapter);
		configList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 消费点击事件，一级目录始终处于展开状态
				return true;
			}
		});
		// Together with the click listener that consumes group taps, expanding each group here
		// keeps every group open; with 3 groups, indexes 0, 1 and 2 are expanded.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			configList.expandGroup(i);
		}

	}

	/**
	 * 加载车款参数配置
	 */
	private void loadArguments() {
		showProcessDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("chekuanId", carId);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.carModelDetailUrl,
				params, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						// The dialog is closed before parsing, so it disappears even if parsing
						// throws.
						dismissProcessDialog();
						Log.e("haha", "object  == " + object);
						carArgument = JSON.parseObject(object.toString(),
								CarArgumentBean.class);
						details = carArgument.xiangxi;
						showArguments(details);
					}

					@Override
					public void onFailure(String message) {
						dismissProcessDialog();
						// On failure the error is only logged; the list stays empty and no message
						// is shown to the user.
						Log.e("haha", "beansaf  == " + message);
					}
				});
	}

	/** 内部类,Adapter的内部类 */
	public class ArgumentAdapter extends BaseExpandableListAdapter {
		private ArrayList<XiangXiInfoBean> items;

		/**
		 * 组所对应的数据源
		 */
		public ArgumentAdapter(ArrayList<XiangXiInfoBean> items) {
			this.items = items;
		}

		@Override
		public int getGroupCount() {
			// A null list gives zero groups, so only the header row is visible.
			return items == null ? 0 : items.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose x list is null shows no child rows.
			return items.get(groupPosition).x == null ? 0
					: items.get(groupPosition).x.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition).t;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).x.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions; hasStableIds reports true on that basis.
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TitleViewHolder holder = null;
			// The inflated row and its TextViews are cached in the view tag, so recycled rows skip
			// inflation and lookups.
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.layout_car_argument_title, null);
				holder = new TitleViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (TitleViewHolder) convertView.getTag();
			}
			// The group object is the bean's t field, cast to String for the title.
			String data = (String) getGroup(groupPosition);
			holder.titleView.setText(data);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			BodyViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.layout_car_argument_body, null);
				holder = new BodyViewHolder();
				holder.keyView = (TextView) convertView
						.findViewById(R.id.tv_k);
				holder.valueView = (TextView) convertView
						.findViewById(R.id.tv_v);
				convertView.setTag(holder);
			} else {
				holder = (BodyViewHolder) convertView.getTag();
			}
			// Children are the x entries: k fills the key cell and v the value cell.
			XiangXiInfoBean.XInfoBean data = (XiangXiInfoBean.XInfoBean) getChild(groupPosition, childPosition);
			/** 这里进行数据绑定 */
			holder.valueView.setText(data.v);
			holder.keyView.setText(data.k);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are display-only and cannot be selected.
			return false;
		}

	}

	/**
	 * Static holders keep no reference to the pager; each holds the TextViews of one recycled row.
	 */
	public static class BodyViewHolder {
		TextView keyView;
		TextView valueView;
	}

	public static class TitleViewHolder {
		TextView titleView;
	}

}
