/*
 * Searches cars by typed keyword and shows the results in the same row format as the car list
 * screen. The text watcher flips the right-hand button between the 取消 and 确定 labels. onClick reads
 * that label back to decide whether to close the screen or run a search. loadSearchResults sends
 * the keyword and page, turns each returned row into a type 0 adapter entry, and appends a type 1
 * hotList entry. Refresh and load-more reuse the keyword stored at the last search.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.CarsShopListBean;
import com.norvitix.entity.CarsShopListItemBean;
import com.norvitix.entity.CarsShopSearchBean;
import com.norvitix.selectcar.adapter.CarsShopSearchAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarsShopSearchActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private EditText searchEdit;
	private LinearLayout clearLayout;
	private TextView cancelText;
	private XListView listView;

	private CarsShopSearchAdapter searchAdapter;
	private CarsShopListBean searchBean;
	/**
	 * Starts at 1; onClick and onRefresh set it back to 1, and onLoadMore increments it.
	 */
	private int page = 1;
	/**
	 * Captured when 确定 is tapped, so editing the box afterwards does not change what refresh or
	 * load-more send.
	 */
	private String keyword;
	private List<CarsShopSearchBean> results = new ArrayList<CarsShopSearchBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cars_shop_search);
		getActionBar().hide();
		initViews();
		searchAdapter = new CarsShopSearchAdapter(mContext, results);
		listView.setAdapter(searchAdapter);
		listView.setVisibility(View.VISIBLE);
		bindListeners();
	}

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.search_des);
		clearLayout = (LinearLayout) findViewById(R.id.ll_search_cancle);
		cancelText = (TextView) findViewById(R.id.search_cancle);
		listView = (XListView) findViewById(R.id.xlv_shop_list_search);
	}

	private void bindListeners() {
		// Pull-to-refresh stays off; pull-to-load is turned on only after a full page arrives.
		listView.setPullRefreshEnable(false);
		clearLayout.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The label text set here is what onClick compares against, so both strings must
				// stay identical.
				if (TextUtils.isEmpty(s)) {
					cancelText.setText("取消");
					cancelText.setTextColor(ContextCompat.getColor(mContext,
							R.color.text_color));
					clearLayout.setVisibility(View.GONE);
				} else {
					cancelText.setText("确定");
					cancelText.setTextColor(ContextCompat.getColor(mContext,
							R.color.red));
					clearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void loadSearchResults() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		NetworkRequest networkRequest = new NetworkRequest();
		params.put("key", keyword);
		params.put("page", page);
		// Uses the same endpoint as the car list screen, with "key" in place of the filter
		// parameters.
		networkRequest.requestWithAuthCallback(
				ApiEndpoints.specialCarIndexUrl, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						dissmissDialog();
						try {
							JSONObject jobject = new JSONObject(
									response.toString());
							JSONObject infoJsonObject = jobject
									.getJSONObject("info");
							searchBean = JSON.parseObject(
									infoJsonObject.toString(),
									CarsShopListBean.class);
							// A page-1 response replaces the list; later pages append, each
							// followed by its own hotList entry if present.
							if (page == 1) {
								results.clear();
							}
							for (int i = 0; i < searchBean.rows.size(); i++) {
								CarsShopListItemBean itemBean = searchBean.rows
										.get(i);
								CarsShopSearchBean resultBean = new CarsShopSearchBean();
								resultBean.cpp_detail_image = itemBean.cpp_detail_image;
								resultBean.cpp_name = itemBean.cpp_name;
								resultBean.yi_chu_shou = itemBean.yi_chu_shou;
								resultBean.current_price = itemBean.current_price;
								resultBean.monthFor = itemBean.monthFor;
								resultBean.id = itemBean.id;
								resultBean.pNum = itemBean.pNum;
								resultBean.zhi_dao_jia = itemBean.zhi_dao_jia;
								resultBean.price_type = itemBean.price_type;
								resultBean.cpp_detail_name = itemBean.cpp_detail_name;
								resultBean.car_detail_name = itemBean.car_detail_name;
								resultBean.ziying = itemBean.ziying;
								resultBean.shoufu = itemBean.shoufu;
								resultBean.status = itemBean.status;
								resultBean.type = 0;
								results.add(resultBean);
							}
							if (searchBean.hotList != null
									&& searchBean.hotList.size() != 0) {
								CarsShopSearchBean bean = new CarsShopSearchBean();
								bean.hotList = searchBean.hotList;
								bean.type = 1;
								results.add(bean);
							}

							// Exactly 10 rows is treated as a full page, meaning more may follow.
							if (searchBean.rows.size() == 10) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}

							searchAdapter.notifyDataSetChanged();

							// Opens ShopNoCarDialog on any empty page, including a later load-more
							// page, not only the first.
							if (searchBean.rows.size() == 0) {
								Intent intent = new Intent(mContext,
										ShopNoCarDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							listView.stopRefresh();
							listView.stopLoadMore();
						}

					}

					@Override
					public void onFailure(String errorMessage) {
						dissmissDialog();
						showToast(errorMessage);
						// Rolls back the increment from onLoadMore so a retry asks for the same
						// page.
						if (page > 1) {
							page--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_search_cancle:
			// Clearing the text fires afterTextChanged, which switches the button back to 取消 and
			// hides this clear area. The existing results stay shown.
			searchEdit.setText("");
			listView.setPullLoadEnable(false);
			break;
		case R.id.search_cancle:
			// With 取消 showing the box was empty, so the button closes the screen; otherwise it
			// starts a fresh search from page 1.
			if (cancelText.getText().toString().trim().equals("取消")) {
				finish();
			} else {
				page = 1;
				keyword = searchEdit.getText().toString().trim();
				loadSearchResults();
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadSearchResults();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadSearchResults();
	}
}
