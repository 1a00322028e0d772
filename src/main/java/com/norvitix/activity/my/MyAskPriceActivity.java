/*
 * Shows the signed-in user's price inquiries as a paged pull-to-refresh list and opens an
 * inquiry's detail screen on tap. The first load goes through the list's auto-refresh rather than
 * a direct loadData call. onRefresh resets page to 1 and onLoadMore advances it, and both hand off
 * to loadData. The response callback uses the page number and result size to decide whether to
 * replace or append adapter rows, whether more pages may be pulled, and when to roll page back
 * after an empty or failed page.
 */
package com.norvitix.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AskPriceListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AskPrice;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的询价列表
 */
public class MyAskPriceActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {

	/** 请求页码，每页数据量 */
	private int page = 1, pageSize = 10;
	/** 询价列表 */
	private XListView listView;
	/** 询价列表适配器 */
	private AskPriceListAdapter askPriceAdapter;
	/** 当前无数据提示 */
	private TextView hintView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ask);
		initUIAcionBar("我的询价");
		initViews();
		listView.autoRefresh();
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews() {
		listView = (XListView) findViewById(R.id.lv_my_orders);
		// Load-more starts off; loadData turns it on only once a full page has arrived.
		listView.setPullLoadEnable(false);
		askPriceAdapter = new AskPriceListAdapter(mContext);
		listView.setAdapter(askPriceAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		hintView = (TextView) findViewById(R.id.tv_hint);
	}
	
	/**
	 * 加载询价列表
	 */
	private void loadData() {
		String requestUrl = ApiEndpoints.apiBaseUrl + "zsmc3/index/get_myUacRecord.x?";
		HashMap<String, String> params = new HashMap<String, String>();
		// The uid comes from shared preferences, falling back to "0" when none is stored.
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(pageSize));
		
		final NetworkRequest request = new NetworkRequest();
		LogUtils.debug("TAG", requestUrl+params.toString());
		request.requestWithAuthCallback(requestUrl, params, new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						LogUtils.debug("TAG", response.toString());
						hideLoading();
						try {
							
							String result=new JSONObject(response.toString()).optString("result");
							// Only a result of "1" counts as success; any other value, including a
							// missing field, takes the error branch.
							if("1".equals(result)){
								List<AskPrice> items = NetworkRequest.parseList(response.toString(), "info", AskPrice.class);
								if (items.size() == 0 && page == 1) {
									//当前无数据时显示提示文字，隐藏列表
									hintView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									if (items.size() > 0) {
										// With pageSize 10, a page of 10 or more rows enables
										// load-more. A page of 4 rows on page 2 is appended and
										// turns load-more off.
										if (items.size() >= pageSize) {
											listView.setPullLoadEnable(true);
										} else {
											listView.setPullLoadEnable(false);
										}
										if (page == 1) {
											askPriceAdapter.replaceItems(items);
										} else {
											askPriceAdapter.appendItems(items);
										}
									} else {
										// An empty page after page 1 means the previous page was
										// the last, so page steps back; for example, an empty page
										// 3 returns page to 2.
										page--;
										listView.setPullLoadEnable(false);
									}
								}
							}else{
								// Page 1 is never decremented, so a failed refresh leaves page at
								// 1.
								if (page > 1) {
									page--;
								}
								// If "info" is not a JSON object, getJSONObject throws and the
								// catch below shows the generic failure toast instead.
								showToast("获取数据失败："+new JSONObject(response.toString()).getJSONObject("info").toString());
							}
							
							
						} catch (Exception e) {
							e.printStackTrace();
							showToast("获取数据失败");
						}
					}

					@Override
					public void onFailure(String s) {
						// Undoing onLoadMore's increment makes the next pull ask for the same page
						// again: page 3 fails, page returns to 2, and the next load-more requests
						// 3.
						if (page > 1) {
							page--;
						}
						hideLoading();
					}
				});
	}

	/**
	 * 隐藏加载数据条
	 */
	private void hideLoading() {
		// Both indicators are stopped because this callback serves refresh and load-more alike.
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
		Intent intent = new Intent(this, AskPriceDetailActivity.class);
		// The click position counts the list's header views, so they are subtracted to index the
		// adapter; the id is passed as a string extra.
		intent.putExtra("id",""+((AskPrice) askPriceAdapter.getItem(position - listView.getHeaderViewsCount())).id);
		startActivity(intent);
	}
}
