/*
 * Searches car sources by keyword and shows a paged list through MixedCarSourceAdapter. The search
 * box and button work as on the car search screen: an empty box shows 取消, which closes the screen,
 * and text shows 确定, which starts a search. loadSources expects "info" to be a JSON array of
 * LatestSource, replaces the list on page 1 and appends otherwise. An empty first page opens
 * PurchaseCarSourceActivity.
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
import com.norvitix.entity.LatestSource;
import com.norvitix.selectcar.adapter.MixedCarSourceAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsSourceSearchActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private EditText searchEdit;
	private LinearLayout clearLayout;
	private TextView cancelText;
	private XListView listView;

	private MixedCarSourceAdapter sourceAdapter;
	private List<LatestSource> sources = new ArrayList<LatestSource>();

	/**
	 * Defaults to 0 until onClick or onRefresh sets it to 1.
	 */
	private int page;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cars_source_search);
		getActionBar().hide();
		initViews();
		bindListeners();
		sourceAdapter = new MixedCarSourceAdapter(mContext, sources);
		listView.setAdapter(sourceAdapter);
	}

	private void bindListeners() {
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

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.search_des);
		clearLayout = (LinearLayout) findViewById(R.id.ll_search_cancle);
		cancelText = (TextView) findViewById(R.id.search_cancle);
		listView = (XListView) findViewById(R.id.xlv_car_source_search);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_search_cancle:
			searchEdit.setText("");
			listView.setPullLoadEnable(false);
			// Unlike the car search screen, clearing the box here also empties the shown results.
			sources.clear();
			sourceAdapter.notifyDataSetChanged();
			break;
		case R.id.search_cancle:
			if (cancelText.getText().toString().trim().equals("取消")) {
				finish();
			} else {
				keyword = searchEdit.getText().toString().trim();
				page = 1;
				loadSources();
			}
			break;
		}
	}

	private void loadSources() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		NetworkRequest networkRequest = new NetworkRequest();
		params.put("searchKey", keyword);
		params.put("pageNum", page);
		// Captures the page this request asked for, so onFailure can tell whether page has since
		// been changed by another refresh or load.
		final int requestedPage = page;
		networkRequest.requestWithAuthCallback(
				ApiEndpoints.merchantSourceSearchUrl, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						dissmissDialog();
						try {
							JSONObject jobject = new JSONObject(
									response.toString());
							JSONArray infoJsonArray = jobject
									.getJSONArray("info");
							List<LatestSource> list = JSON.parseArray(
									infoJsonArray.toString(), LatestSource.class);
							// Only the first page opens PurchaseCarSourceActivity when empty; the
							// empty list is still applied below, clearing earlier results.
							if (list == null || list.size() == 0) {
								if (page == 1) {
									startActivity(new Intent(mContext,
											PurchaseCarSourceActivity.class));
								}
							}
							if (page == 1) {
								sources.clear();
							}
							sources.addAll(list);
							// Fewer than 10 items disables pull-to-load; 10 or more leaves it
							// enabled.
							if (list.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							sourceAdapter.notifyDataSetChanged();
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
						// Steps page back only if this failed request was a load-more page and
						// nothing has moved page since. For example, a failed page 3 request rolls
						// back to 2, but not after a refresh has reset page to 1.
						if (requestedPage > 1 && page == requestedPage) {
							page--;
						}
						showToast(errorMessage);
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadSources();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadSources();
	}
}
