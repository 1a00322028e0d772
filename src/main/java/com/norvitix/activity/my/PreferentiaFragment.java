/*
 * Shows a paged list of preferential entries whose kind comes from the "type" argument, with
 * pull-to-refresh and load-more. The cursor for the next page is four values, index_t, the last
 * item's id, timeType and source, updated from each response in loadData's callback; onRefresh
 * resets all four to their first-page values. The "ismy" argument hides the sign-up control in the
 * adapter. The city sent is the selected city code, falling back to the stored cityId when none is
 * selected.
 */
package com.norvitix.activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.PreferentialAdapter;
import com.norvitix.api.PreferentialApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AllPreferential;
import com.norvitix.entity.PreferentialList;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠列表
 */
public class PreferentiaFragment extends BaseV4Fragment implements XListView.XListViewListener {
	/** 是否为“我的”列表 */
	private boolean isMy;
	private XListView listView;
	private PreferentialAdapter adapter;
	private TextView emptyView;
	private List<PreferentialList> items = null;
	/** 请求参数 */
	private int pageSize = 10;
	private int lastId = 0;
	private int pagingIndex = -1;
	/**
	 * First-page values, replaced by the response's values once it returns an index_t other than
	 * -1.
	 */
	private int timeType = 1, source = 0;
	private String uid;
	private int cityCode;
	/** 列表类型，由参数传入 */
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_xlistview, null);
		// The fragment must be created with an arguments Bundle holding type; ismy defaults to
		// false when absent.
		type = getArguments().getInt("type");
		isMy = getArguments().getBoolean("ismy", false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * 控件初始化
	 * 
	 * @param rootView
	 */
	private void initViews(View rootView) {
		emptyView = (TextView) rootView.findViewById(R.id.fragment_msg);
		listView = (XListView) rootView.findViewById(R.id.fragment_listview);
		listView.setXListViewListener(this);
		// Load-more is enabled from the start and is never turned off, so the list relies on the
		// response to end paging.
		listView.setPullLoadEnable(true);
		items = new ArrayList<PreferentialList>();
		adapter = new PreferentialAdapter(activity, items, String.valueOf(type));
		if (isMy) {
			adapter.setHideSignUp(true);
		}
		listView.setAdapter(adapter);
		listView.startRefresh();
	}

	private void loadData() {
		uid = LocalApplication.getInstance().prefs.getString("uid", "0");
		cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
		// Example: a stored selectCityCode of 0 means no city was selected, so the stored cityId
		// is sent; otherwise the selected code is read again and kept.
		if (cityCode == 0) {
			cityCode = LocalApplication.getInstance().prefs.getInt("cityId", 0);
		} else {
			cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
		}

		PreferentialApi api = PreferentialApi.newInstance();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("pageSize", "" + pageSize);
		parameter.put("index_t", "" + pagingIndex);
		parameter.put("id", "" + lastId);
		parameter.put("timeType", "" + timeType);// 非第一次，传上次返回的timetype
		parameter.put("source", "" + source);// 同上
		parameter.put("uid", "" + uid);
		parameter.put("cityId", "" + cityCode);
		// Type 3 sends type 0, type 4 sends type 2, and every other type sends no type parameter.
		if (type == 3) {
			parameter.put("type", "0");
		}
		if (type == 4) {
			parameter.put("type", "2");
		}
		api.getPreferentialList(parameter, String.valueOf(type), new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				AllPreferential allPreferential = (AllPreferential) result;
				// pagingIndex is -1 only when the cursor was reset, so a refresh replaces the list
				// while load-more appends.
				if (pagingIndex == -1) {
					items.removeAll(items); // 清空列表
				}
				if (allPreferential.list != null) {
					items.addAll(allPreferential.list);
				}
				adapter.notifyDataSetChanged();
				// The empty text depends on the whole list, so an empty later page keeps it
				// hidden.
				if (items.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				// A response index_t of -1 leaves index_t, timeType and source unchanged, while
				// lastId below still advances when rows arrived.
				if (allPreferential.index_t != -1) {
					pagingIndex = allPreferential.index_t;
					timeType = allPreferential.timeType;
					source = allPreferential.source;
				}
				if (allPreferential.list != null && allPreferential.list.size() != 0)
					lastId = allPreferential.list.get(allPreferential.list.size() - 1).id; // 取最后一条的ID
				stopLoading();
			}

			@Override
			public void onFailure(String msg) {
				stopLoading();
			}
		});
	}

	/**
	 * Called from both callbacks so the refresh and load-more indicators always stop.
	 */
	private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		pagingIndex = -1;
		lastId = 0;
		timeType = 1;
		source = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

}
