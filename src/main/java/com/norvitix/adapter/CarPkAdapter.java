/*
 * Lays out a side-by-side parameter comparison of two cars: each CarSet row has a group prefix, a
 * parameter name and a value array, index 0 for the left car and 1 for the right. A row shows a
 * group header when it is the first with its prefix, and the pinned-header callbacks use the same
 * first-index lookup to decide when the header is pushed up by the next group. refreshDatas swaps
 * the list and notifies the view so every row is bound again.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarSet;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

public class CarPkAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	private LayoutInflater inflater;
	private List<CarSet> dataList;
	private int mLocationPosition = -1;

	public CarPkAdapter(Context context, List<CarSet> dataList) {
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	/**
	 * The new list replaces the reference, so positions taken from the old list no longer apply.
	 */
	public void refreshDatas(List<CarSet> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;

		if (convertView == null) {

			entityHolder = new EntityHolder();

			convertView = inflater.inflate(R.layout.car_pk_listview_item, null);

			entityHolder.set_left_list_item_header = (LinearLayout) convertView.findViewById(R.id.set_left_list_item_header);
			entityHolder.set_left_list_item_header_prefix = (TextView) convertView.findViewById(R.id.set_left_list_item_header_prefix);
			entityHolder.set_left_list_item_content_key = (TextView) convertView.findViewById(R.id.set_left_list_item_content_key);
			entityHolder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			entityHolder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);

			convertView.setTag(entityHolder);

		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}

		// The header is shown only on the first row of each prefix and hidden otherwise, so
		// recycled rows lose stale headers; groups must be contiguous.
		String prefix = getSectionForPosition(position);
		if (getPositionForSection(prefix) == position) {
			entityHolder.set_left_list_item_header.setVisibility(View.VISIBLE);
			entityHolder.set_left_list_item_header_prefix.setText(dataList.get(position).getPrefix());
		} else {
			entityHolder.set_left_list_item_header.setVisibility(View.GONE);
		}

		entityHolder.set_left_list_item_content_key.setText(dataList.get(position).getK());
		// Value codes 0a, 1a, 2a and -1a become the labels 无, 选配, 有 and 空; any other string is
		// shown as is. getV() needs at least two non-null entries or these lookups throw.
		if (dataList.get(position).getV()[0].equals("0a")) {
			entityHolder.tv_left.setText("无");
		} else if (dataList.get(position).getV()[0].equals("1a")) {
			entityHolder.tv_left.setText("选配");
		} else if (dataList.get(position).getV()[0].equals("2a")) {
			entityHolder.tv_left.setText("有");
		} else if (dataList.get(position).getV()[0].equals("-1a")) {
			entityHolder.tv_left.setText("空");
		} else {
			entityHolder.tv_left.setText(dataList.get(position).getV()[0]);
		}

		// The right column applies the same mapping to the second value.
		if (dataList.get(position).getV()[1].equals("0a")) {
			entityHolder.tv_right.setText("无");
		} else if (dataList.get(position).getV()[1].equals("1a")) {
			entityHolder.tv_right.setText("选配");
		} else if (dataList.get(position).getV()[1].equals("2a")) {
			entityHolder.tv_right.setText("有");
		} else if (dataList.get(position).getV()[1].equals("-1a")) {
			entityHolder.tv_right.setText("空");
		} else {
			entityHolder.tv_right.setText(dataList.get(position).getV()[1]);
		}

		return convertView;
	}

	/**
	 * Linear search for the first row with this prefix, returning -1 if none; called once per
	 * bound row.
	 */
	public int getPositionForSection(String prefix) {
		for (int i = 0; i < getCount(); i++) {
			String tmp = dataList.get(i).getPrefix();
			if (tmp.equals(prefix)) {
				return i;
			}
		}
		return -1;
	}

	public String getSectionForPosition(int position) {
		return dataList.get(position).getPrefix();
	}

	private class EntityHolder {
		// 分组头部
		public LinearLayout set_left_list_item_header;
		// 分组名称
		public TextView set_left_list_item_header_prefix;
		// 参数名称
		public TextView set_left_list_item_content_key;
		// 参数值左边车
		public TextView tv_left;
		// 参数值右边车
		public TextView tv_right;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}

	}

	// 0: 隐藏, 1: 显示, 2: 被下一分组顶起
	@Override
	public int getPinnedHeaderState(int position) {
		// Unlike the description adapter, this looks one row ahead: it returns 2 when the next row
		// starts a new group, so the current header is about to be pushed off. With prefixes A, A,
		// B, position 0 gives 1 and position 1 gives 2; only negative positions give 0. The
		// lookahead reads position + 1, so the caller must not pass the last index.
		int realPosition = position;
		if (realPosition < 0 || mLocationPosition != -1 && mLocationPosition == realPosition) {
			return 0;
		}
		mLocationPosition = -1;
		int total = dataList.size();
		if (total > 1) {
			String prefix = getSectionForPosition(realPosition + 1);
			int sectionStart = getPositionForSection(prefix);
			if (sectionStart != -1 && realPosition == sectionStart - 1) {
				return 2;
			}
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Uses position itself, not the row above, so the pinned header names the group of the
		// given row.
		TextView viewById = (TextView) header.findViewById(R.id.set_pk_header_prefix);
		viewById.setText(dataList.get(position).getPrefix());
	}

}
