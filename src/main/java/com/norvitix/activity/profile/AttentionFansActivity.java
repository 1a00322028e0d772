/*
 * Shows a paged list of followed users or followers for the uid passed in the intent. The type
 * extra picks the title and is sent as the list kind. initViews builds the adapter over the shared
 * items list and loads the first page. Pull-to-refresh resets page and lastFocusUid and reloads,
 * while load-more appends. The response handler advances page only after a full page. It drops a
 * batch whose last focus_uid equals lastFocusUid, the last entry of the batch added before.
 */
package com.norvitix.activity.profile;

import android.os.Bundle;
import android.view.View;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AttentionFansAdapter;
import com.norvitix.api.UserApi;
import com.norvitix.entity.AttentionFans;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttentionFansActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_fans);
		readArguments();
		initViews();
		setListeners();
	}

	private String userId;
	private String listType;
	private String title;
	private CListView listView;
	private AttentionFansAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<AttentionFans> items = null;
	private int pageSize = 10;
	/**
	 * Next page to request; starts at 1 and advances only when a response fills a whole page.
	 */
	private int page = 1;
	/**
	 * focus_uid of the last entry of the last batch added; 0 means nothing loaded since the last
	 * reset.
	 */
	private int lastFocusUid = 0;

	public void readArguments() {
		if (getIntent().getExtras() != null) {
			// get arguments.
			userId = getIntent().getExtras().getString("uid");
			listType = getIntent().getExtras().getString("type");
		}
		// Any value other than "attention" is treated as the fans list.
		if (listType.equals("attention")) {
			title = "关注";
		} else {
			title = "粉丝";
		}
	}

	private void initViews() {
		initUIAcionBar(title);
		listView = (CListView) findViewById(R.id.attention_fans_lv);
		items = new ArrayList<AttentionFans>();
		adapter = new AttentionFansAdapter(this, items);
		listView.setAdapter(adapter);
		loadData(false);
	}

	/**
	 * 设置下拉刷新和加载更多的监听器
	 */
	private void setListeners() {
		listView.setOnRefreshListener(new PullableView.OnRefreshListener() {

			@Override
			public void onRefresh(PullableView pullableView) {

				listView.setRefreshTime(new Date());

				//每次刷新都要将lastFocusUid和page重置
				lastFocusUid = 0;
				page = 1;
				loadData(false);
			}

			@Override
			public void onLoadMore(PullableView pullableView) {
				// Load more keeps page as it is. After a short page the same page is requested
				// again, and the repeat check in loadData drops it if its tail is unchanged.
				loadData(true);
			}

		});
	}

	/**
	 * 加载数据
	 * 
	 * @param load
	 * 			是否为加载更多，false时清空已有数据
	 */
	private void loadData(final boolean load) {
		UserApi userApi = UserApi.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "" + pageSize);
		params.put("page", String.valueOf(page));
		params.put("uid", userId);
		userApi.loadFocusList(params, String.valueOf(listType),
				new ResponseCallback() {
					@Override
					public void onSuccess(Object obj) {
						listView.setVisibility(View.VISIBLE);
						listView.finishRefresh(0);
						List<AttentionFans> attentionFans = (List<AttentionFans>) obj;
						// Example with pageSize 10: a 10-item reply moves page from 1 to 2, while
						// a 7-item reply leaves it at 1.
						if (attentionFans.size() >= pageSize) {
							page++;
						}
						// A refresh or first load (load false) empties the list before the new
						// batch is added.
						if (!load) {
							items.removeAll(items);
						}
						// 如果加载到 的内容不全部重复，添加到视图数组里面
						if (attentionFans != null
								&& (attentionFans.size() == 0 || (lastFocusUid != attentionFans
										.get(attentionFans.size() - 1).focus_uid))) {

						} else {
							// Reached when the batch's last focus_uid equals lastFocusUid.
							// Example: re-requesting a short page whose tail was 42 again ends in
							// 42, so the whole batch is discarded.
							attentionFans = null;
						}
						// 如果返回数据不空，刷新视图
						if (attentionFans != null) {
							items.addAll(attentionFans);
							adapter.notifyDataSetChanged();
						}

						if (attentionFans != null && attentionFans.size() != 0) {
							// An empty batch leaves the previous tail in place.
							lastFocusUid = attentionFans
									.get(attentionFans.size() - 1).focus_uid;
						}

					}

					@Override
					public void onFailure(String e) {
						// The list is hidden only when nothing has been loaded, so a failed
						// load-more keeps the rows already shown. finishRefresh gets 1 here and 0
						// on success.
						if (items.isEmpty()) {
							listView.setVisibility(View.GONE);
						}
						listView.finishRefresh(1);
					}

				});
	}
}
