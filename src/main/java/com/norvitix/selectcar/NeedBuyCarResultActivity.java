/*
 * Lists cars in a pull-to-refresh XListView below a fixed header and loads one page per request.
 * onRefresh resets page to 1 and onLoadMore advances it, and both then call loadData. loadData
 * posts the page number, parses the "info" array and folds each pair of records into one
 * two-column list item. Page 1 replaces the list, later pages append to it, and a failed later
 * page steps page back.
 */
package com.norvitix.selectcar;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.PinpailistItemList;
import com.norvitix.selectcar.adapter.PinpaiListAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedBuyCarResultActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	
	private View headerView;
	
	

	
	private PinpaiListAdapter adapter;
	/**
	 * Backing list shared with the adapter; each element holds one or two records, a left one and
	 * an optional right one.
	 */
	private List<PinpailistItemList> items = new ArrayList<PinpailistItemList>();
	/**
	 * Page number starting at 1, shared by the refresh, load-more and failure paths.
	 */
	private int page =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_buy_car_result);
		initUIAcionBar("我要买车");
		initViews();
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		listView.addHeaderView(headerView);
		// Load-more stays off until a response suggests there may be another page.
		listView.setPullLoadEnable(false);
		adapter = new PinpaiListAdapter(mContext, items);
		listView.setAdapter(adapter);
		listView.startRefresh();
		listView.setXListViewListener(this);
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.xlv_buy_car_result);
		headerView = View.inflate(mContext, R.layout.need_buy_car_result_headview, null);
	}

	@Override
	public void onRefresh() {
		page =1;
		loadData();

	}

	@Override
	public void onLoadMore() {
		// page advances before the request and is rolled back if the request fails.
		page ++;
		loadData();
	}
	private void loadData() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<>();
		params.put("cppDetailId", 1);
		params.put("page", page);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.maicheListUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				dissmissDialog();

				try {
					JSONObject jo = new JSONObject(object.toString());
					List<PinpailistItemList> rows = JSON.parseArray(jo.getJSONArray("info").toString(),
							PinpailistItemList.class);
					if (page == 1) {
						// Clearing only for page 1 makes a refresh replace the list, while later
						// pages append.
						items.clear();
					}
					// 每两条数据合并为一行
					for (int i = 0; i < (rows.size() + 1) / 2; i++) {
						// Item i takes record 2i on the left and record 2i+1 on the right; the
						// loop bound (size + 1) / 2 rounds up, so 5 records make 3 items and the
						// last one has only a left side.
						PinpailistItemList item = new PinpailistItemList();
						item.cpp_detail_image = rows.get(i * 2).cpp_detail_image;
						item.cpp_name = rows.get(i * 2).cpp_name;
						item.yi_chu_shou = rows.get(i * 2).yi_chu_shou;
						item.current_price = rows.get(i * 2).current_price;
						item.index_desc3 = rows.get(i * 2).index_desc3;
						item.index_desc2 = rows.get(i * 2).index_desc2;
						item.index_desc1 = rows.get(i * 2).index_desc1;
						item.id = rows.get(i * 2).id;
						item.zhi_dao_jia = rows.get(i * 2).zhi_dao_jia;
						item.cpp_detail_name = rows.get(i * 2).cpp_detail_name;
						item.car_detail_name = rows.get(i * 2).car_detail_name;
						// 存在第二条时填入右侧
						if (i * 2 + 1 < rows.size()) {
							item.cpp_detail_image2 = rows.get(i * 2 + 1).cpp_detail_image;
							item.cpp_name2 = rows.get(i * 2 + 1).cpp_name;
							item.yi_chu_shou2 = rows.get(i * 2 + 1).yi_chu_shou;
							item.current_price2 = rows.get(i * 2 + 1).current_price;
							item.index_desc3_2 = rows.get(i * 2 + 1).index_desc3;
							item.index_desc2_2 = rows.get(i * 2 + 1).index_desc2;
							item.index_desc1_2 = rows.get(i * 2 + 1).index_desc1;
							item.id2 = rows.get(i * 2 + 1).id;
							item.zhi_dao_jia2 = rows.get(i * 2 + 1).zhi_dao_jia;
							item.cpp_detail_name2 = rows.get(i * 2 + 1).cpp_detail_name;
							item.car_detail_name2 = rows.get(i * 2 + 1).car_detail_name;
						}
						// ziying and price_type come from the left record only.
						item.ziying = rows.get(i * 2).ziying;
						item.price_type = rows.get(i * 2).price_type;
						items.add(item);

					}
					// Exactly 10 records counts as a full page, so more may exist; any other
					// count, e.g. 7, turns load-more off.
					if (rows.size()==10) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}

					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This sits in finally so both indicators stop even when parsing throws.
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
				// Page 1 is never decremented, so a failed refresh stays on page 1.
				if (page > 1) {
					page--;
				}
				listView.stopRefresh();

				listView.stopLoadMore();
			}
		});
	}
}
