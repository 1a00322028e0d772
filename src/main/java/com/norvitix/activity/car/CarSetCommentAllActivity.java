/*
 * Lists CarSetComment entries for the id given in the intent, ten per page, in a pull-to-refresh
 * XListView. Refresh resets page to 1 and load-more advances it, and both go through loadComments.
 * Its callback either replaces or appends the adapter's items and decides whether load-more stays
 * enabled.
 */
package com.norvitix.activity.car;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.CarSetCommentAdapter;
import com.norvitix.entity.CarSetComment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CarSetCommentAllActivity extends BaseActivity implements
		XListView.XListViewListener {

	private XListView listView;

	/**
	 * Also the full-page threshold: a reply with fewer items turns load-more off.
	 */
	private int pageSize = 10;
	private int page = 1;
	private int carId;
	private CarSetCommentAdapter adapter;

	private TextView emptyHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_car_set_comment_all);
		initUIAcionBar("评价");

		readIntent();
		initViews();
		loadComments();
	}

	private void readIntent() {
		// When the id extra is missing, -1 is sent as cppDetailId.
		carId = getIntent().getIntExtra("id", -1);
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.lv_car_set_all);
		// Load-more stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new CarSetCommentAdapter(mContext);
		listView.setAdapter(adapter);

		emptyHint = (TextView) findViewById(R.id.tv_hint);
	}

	private void loadComments() {
		showProcessDilaog();

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("cppDetailId", "" + carId);
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);
		final String url = ApiEndpoints.apiBaseUrl
				+ "zsmc3_gouchepingjia.x?";
		final NetworkRequest request = new NetworkRequest();
		LogUtils.log("TAG", url+params.toString());
		request.requestWithAuthCallback(url, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				dismissLoading();
				try {
					// Any result other than "1" shows the info object in a toast. JSON errors are
					// logged and reported in a toast, after the loading state has already been cleared.
					if ("1".equals(new JSONObject(obj.toString()).optString("result"))) {
						List<CarSetComment> comments = request.parseList(
								new JSONObject(obj.toString()).getJSONObject(
										"info").toString(), "reviewList",
								CarSetComment.class);
						// Page 1, from the first load or a refresh, replaces the list and sets the
						// empty hint; later pages are appended.
						if (page == 1) {
							adapter.setItems(comments);
							if (comments.size() == 0) {
								emptyHint.setVisibility(View.VISIBLE);
							} else {
								emptyHint.setVisibility(View.GONE);
							}
						} else {
							adapter.appendItems(comments);
						}

						if (comments.size() < pageSize) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
					} else {
						showToast("获取数据失败："+new JSONObject(obj.toString())
								.getJSONObject("info").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed later page rolls page back so the next load-more asks for it again;
					// for example, a failure on page 3 returns page to 2.
					if (page > 1) {
						page--;
					}
					showToast("获取数据失败");
				}
			}

			@Override
			public void onFailure(String msg) {
				dismissLoading();
				if (page > 1) {
					page--;
				}
				showToast(msg);
			}

		});
	}

	/**
	 * Closes the dialog and stops both pull animations, whichever one started the request.
	 */
	private void dismissLoading() {
		dissmissDialog();
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadComments();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; the failure paths in loadComments undo it.
		page++;
		loadComments();
	}
}
