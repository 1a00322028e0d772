/*
 * Lists the sale entries fetched for the current user, city and location, with pull-to-refresh and
 * load-more, and opens a detail screen chosen by each entry's version. Paging uses a 1-based page
 * number: onRefresh sets it to 1, onLoadMore increments it before requesting, and each failure
 * path (network failure, a result other than "1", a parse error, an empty later page) decrements
 * it so the next load-more asks for the same page again. handleResponse clears the adapter's list
 * only for page 1 and shows the empty text only when page 1 returns nothing.
 */
package com.norvitix.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.adapter.SaleListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Sale;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MySaleFragment extends BaseV4Fragment implements SaleListAdapter.OnSaleClickListener,
		XListView.XListViewListener {
	private View rootView;
	private XListView listView;
	private SaleListAdapter adapter;
	private TextView emptyView;
	private List<Sale> sales;
	/**
	 * Page number sent with each request; advanced before a load-more request and rolled back when
	 * that request brings no rows.
	 */
	private int page = 1;
	/**
	 * This class never assigns cityId, so -1 is always sent.
	 */
	private int cityId = -1;
	private int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_xlistview, null);
		initViews(inflater);
		listView.startRefresh();
		return rootView;
	}

	/**
	 * 初始化各控件
	 * 
	 * @param inflater
	 */
	private void initViews(LayoutInflater inflater) {
		emptyView = (TextView) rootView.findViewById(R.id.fragment_msg);
		listView = (XListView) rootView.findViewById(R.id.lv);
		listView.setXListViewListener(this);
		// Load-more stays off until handleResponse sees a full page.
		listView.setPullLoadEnable(false);
		sales = new ArrayList<Sale>();
		adapter = new SaleListAdapter(activity, sales, this);
		listView.setAdapter(adapter);
	}

	/**
	 * 从服务器获取当前页的数据
	 */
	private void loadSales(boolean isbackLoad) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("cityId", "" + cityId);
		params.put("jingdu", "" + LocalApplication.getInstance().location.getLongitude());
		params.put("weidu", "" + LocalApplication.getInstance().location.getLatitude());
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);
		String url = ApiEndpoints.apiBaseUrl + "zsmc3/mytemaihui.x?";
		NetworkRequest request = new NetworkRequest();
		LogUtils.debug("TAG", url + params.toString());
		request.requestWithAuthCallback(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				LogUtils.debug("TAG", result.toString());
				listView.stopRefresh();
				listView.stopLoadMore();
				handleResponse(result);
			}

			@Override
			public void onFailure(String msg) {
				// Undo the increment from onLoadMore so a retry asks for the same page; the check
				// keeps page from dropping below 1.
				if (page > 1) {
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	/**
	 * 处理网络返回的数据
	 * 
	 * @param result
	 */
	private void handleResponse(Object result) {
		List<Sale> salesList = new ArrayList<Sale>();
		try {
			JSONObject json = new JSONObject(result.toString());
			// Only a result of "1" counts as success; otherwise the server's info text is shown
			// and the page is rolled back without touching the list.
			if ("1".equals(json.optString("result"))) {
				json = new JSONObject(result.toString());
				NetworkRequest parser = new NetworkRequest();
				// The rows are read from the all_city_tmh entry inside the info object and parsed
				// into Sale objects.
				salesList = parser.parseList(json.getJSONObject("info").toString(),"all_city_tmh",Sale.class);
			} else {

				json = new JSONObject(result.toString());
				showToast("获取数据失败：" + json.optString("info"));
				if (page > 1) {
					page--;
				}
				return;
			}
		} catch (Exception e) {
			// A parse error leaves the list unchanged and rolls the page back.
			e.printStackTrace();
			if (page > 1) {
				page--;
			}
			return;
		}

		// Example: with pageSize 20, a page of 20 rows enables load-more and a page of 19 disables
		// it.
		if (salesList.size() < pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}

		// A first page replaces whatever the list held before.
		if (page == 1) {
			adapter.getSales().clear();
		}
		// The empty text appears only when page 1 returns zero rows; an empty later page keeps the
		// existing rows visible.
		if (salesList.size() > 0 || page != 1) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.getSales().addAll(salesList);
		adapter.notifyDataSetChanged();
		// Example: if page 3 comes back empty, page returns to 2, so the next load-more requests
		// page 3 again.
		if (salesList.size() == 0 && page > 1) {
			page--;
		}
	}

	/**
	 * XListView的下拉
	 */
	@Override
	public void onRefresh() {
		page = 1;
		loadSales(false);
	}

	/**
	 * XListView的上滑
	 */
	@Override
	public void onLoadMore() {
		page++;
		loadSales(false);

	}

	/**
	 * 点击每个团购后
	 */
	@Override
	public void onSaleClick(int position) {
		// The version picks the detail screen: 1 passes the whole Sale, 2 passes the id as saleId,
		// 3 passes the id as tid, and any other version does nothing.
		switch (sales.get(position).version) {
		case 1:
			Intent it = new Intent();
			it.setClass(activity, SaleInfoActivity.class);
			it.putExtra("sale", sales.get(position));
			activity.startActivity(it);
			break;
		case 2:
			Intent it2 = new Intent();
			it2.setClass(activity, SaleWebDetailActivity.class);
			it2.putExtra("saleId", "" + sales.get(position).id);
			activity.startActivity(it2);
			break;
		case 3:
			Intent intentToGroupOn3 = new Intent(activity, SaleDetailActivity.class);
			intentToGroupOn3.putExtra("tid", sales.get(position).id + "");
			startActivity(intentToGroupOn3);
			break;
		default:
			break;
		}

	}

}
