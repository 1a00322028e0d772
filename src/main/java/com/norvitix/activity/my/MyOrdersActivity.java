/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list and routes a tapped order to
 * one of three detail screens by its type. onRefresh resets page to 1 and onLoadMore advances it,
 * and both call loadData. loadData also runs once directly from onCreate and shows a progress
 * dialog. The callback replaces or appends rows, passes the server's time to the adapter, and
 * rolls page back after an empty or failed page. A detail screen that returns RESULT_OK triggers a
 * refresh from page 1.
 */
package com.norvitix.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.order.OrderDetailActivity;
import com.norvitix.activity.order.OrderDetailsActivity;
import com.norvitix.adapter.MyOrderAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MyOrder;
import com.norvitix.specialcar.PriceDetailActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的订单列表
 */
public class MyOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {
	
	/** 请求页码，每页数据量 */
	private int page = 1, pageSize = 10;
	/** 订单列表 */
	private XListView listView;
	/** 订单列表适配器 */
	private MyOrderAdapter orderAdapter;
	/** 当前无数据提示 */
	private TextView hintView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		initUIAcionBar("我的订单");
		initViews();
		loadData();
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews() {
		listView = (XListView) findViewById(R.id.lv_my_orders);
		// Load-more starts off; loadData enables it once a full page arrives.
		listView.setPullLoadEnable(false);
		orderAdapter = new MyOrderAdapter(mContext);
		listView.setAdapter(orderAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		hintView = (TextView) findViewById(R.id.tv_hint);
	}
	
	/**
	 * 加载订单列表
	 */
	private void loadData() {
		// The dialog is shown on every load, pull gestures included, and hideLoading dismisses it
		// in both callbacks.
		showProcessDilaog();
		String requestUrl = ApiEndpoints.apiBaseUrl + "zsmc3/index/getUserOrdersByPage2.x?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(pageSize));
		final NetworkRequest request = NetworkRequest.getInstance();
		request.requestWithAuthCallback(requestUrl, params, new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						hideLoading();
						try {
							
							String result=new JSONObject(response.toString()).optString("result");
							if("1".equals(result)){
								List<MyOrder> items = NetworkRequest.parseList(response.toString(), "info", MyOrder.class);
								// server_time is read before any list handling. If it is missing,
								// getLong throws and the whole response is dropped with only a
								// stack trace, leaving the list unchanged.
								long serverTime = new JSONObject(response.toString()).getLong("server_time");
								if (items.size() == 0 && page == 1) {
									//当前无数据时显示提示文字，隐藏列表
									hintView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									if (items.size() > 0) {
										// With pageSize 10, a page of 10 rows enables load-more
										// and a page of 7 disables it.
										if (items.size() >= pageSize) {
											listView.setPullLoadEnable(true);
										} else {
											listView.setPullLoadEnable(false);
										}
										if (page == 1) {
											orderAdapter.replaceItems(items);
										} else {
											orderAdapter.appendItems(items);
										}
										// The server's timestamp is handed to the adapter after
										// the rows change, whether they were replaced or appended.
										orderAdapter.setNow(serverTime);
									} else {
										// An empty later page means the previous one was the last,
										// so page steps back, for example from 3 to 2.
										page--;
										listView.setPullLoadEnable(false);
									}
								}
							}else{
								// Page 1 stays at 1; a later page is rolled back so the next
								// load-more retries it.
								if (page > 1) {
									page--;
								}
								// A non-object info throws here and is swallowed by the catch, so
								// no toast appears in that case.
								showToast("获取数据失败："+new JSONObject(response.toString()).getJSONObject("info").toString());
							}
							
							
						} catch (Exception e) {
							// Errors here show nothing to the user.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String s) {
						hideLoading();
						// Undoing onLoadMore's increment means the next pull requests the same
						// page again.
						if (page > 1) {
							page--;
						}
					}
				});
	}

	/**
	 * 隐藏加载数据条
	 */
	private void hideLoading() {
		dissmissDialog();
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include the list's header views, so they are subtracted to reach the adapter
		// row. Type 3 opens the price detail screen and type 5 the order details screen, both with
		// the row's ass_id as "oid". Every other type opens the order detail screen with ass_id as
		// "crId".
		if(((MyOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).type==3){
			Intent intent=new Intent(this,PriceDetailActivity.class);
			intent.putExtra("oid", ((MyOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).ass_id+"");
			// Request code 1001 lets this screen refresh when the detail screen returns RESULT_OK.
			startActivityForResult(intent, 1001);
		}else if(((MyOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).type==5){
			Intent intent = new Intent(this, OrderDetailsActivity.class);
			intent.putExtra("oid",((MyOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).ass_id+"");
			// Started without a result, so returning from this screen never triggers a refresh.
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("crId",((MyOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).ass_id+"");
			startActivityForResult(intent, 1001);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK refreshes from page 1 for any request code.
		if(resultCode==RESULT_OK){
			onRefresh();
		}
	}
}
