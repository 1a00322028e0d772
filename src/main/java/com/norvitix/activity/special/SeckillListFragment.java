/*
 * Shows a paged list of seckill orders fetched from the server, where pull-to-refresh goes back to
 * page one and load-more moves to the next page. Each request remembers the page it asked for. A
 * reply for a page that is no longer current is dropped. Page one replaces the list and later
 * pages are appended to it. A failed load steps the page counter back, so the next load-more asks
 * for the same page again.
 */
package com.norvitix.activity.special;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.entity.SeckillItemBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.adapter.SeckillAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeckillListFragment extends BaseV4Fragment implements
		XListView.IXListViewListener {
	private XListView listView;
	private TextView listViewDefult;
	private SeckillAdapter adapter;
	/**
	 * One-based page number. onLoadMore raises it before the request is sent, and rollbackPage
	 * lowers it again if that request fails.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server, and also the test for whether more pages may exist.
	 */
	private int size = 10;
	private List<SeckillItemBean> list = new ArrayList<SeckillItemBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.fragment_seckill_list,
				container, false);
		initView(viewLayout);
		// Load-more stays off until a reply brings back a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		initLinster();
		adapter = new SeckillAdapter(activity, list);
		listView.setAdapter(adapter);
		seckillOrderListData();
		return viewLayout;
	}

	private void initView(View viewLayout) {
		listView = (XListView) viewLayout.findViewById(R.id.seckill_list_listview);
		listViewDefult = (TextView) viewLayout
				.findViewById(R.id.seckill_list_listview_defult);
	}

	private void initLinster() {
		listView.setXListViewListener(this);
	}

	private void seckillOrderListData() {
		// Snapshot of the page this request is for, so the callbacks can tell whether a refresh or
		// another load-more has moved on since.
		final int requestPage = page;
		HashMap<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("size", size);
		NetworkRequest
				.getInstance()
				.requestWithAuthCallback(ApiEndpoints.seckillOrderListUrl, map,
						new ResponseCallback() {
							@Override
							public void onSuccess(Object data) {
								// A load-more for page 3 that returns after a refresh has reset
								// page to 1 is ignored, so old rows are not appended to the
								// refreshed list.
								if (requestPage != page) {
									return;
								}
								hideLoading();
								try {
									JSONObject jsonObject = new JSONObject(data
											.toString());
									JSONArray info = jsonObject
											.getJSONArray("info");
									List<SeckillItemBean> seckillItemBeans = JSON
											.parseArray(info.toString(),
													SeckillItemBean.class);
									if (page == 1) {
										list.clear();
									}
									list.addAll(seckillItemBeans);
									// With size 10, a reply of 10 items enables load-more and a
									// reply of 7 disables it. If the last page happens to be
									// exactly full, the next load-more returns an empty page and
									// switches it off again.
									if (seckillItemBeans.size() == size) {
										listView.setPullLoadEnable(true);
									} else {
										listView.setPullLoadEnable(false);
									}
									adapter.notifyDataSetChanged();
									// The placeholder text shows only when the list is empty after
									// merging.
									if (list.size() == 0) {
										listViewDefult.setVisibility(View.VISIBLE);
									} else {
										listViewDefult.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast("获取数据失败");
									rollbackPage(requestPage);
								} finally {
									// Both spinners are stopped whichever way parsing ends.
									listView.stopRefresh();
									listView.stopLoadMore();
								}
							}

							@Override
							public void onFailure(String error) {
								hideLoading();
								showToast(error);
								rollbackPage(requestPage);
								listView.stopRefresh();
								listView.stopLoadMore();
							}
						});
	}

	/**
	 * A load-more for page 3 that fails puts page back to 2. Page 1 is never lowered. A failure
	 * that arrives after page has already moved on changes nothing.
	 */
	private void rollbackPage(int requestPage) {
		if (requestPage > 1 && requestPage == page) {
			page--;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		seckillOrderListData();

	}

	@Override
	public void onLoadMore() {
		page++;
		seckillOrderListData();
	}

}
