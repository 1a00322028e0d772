/*
 * Shows the current user's discussion posts in a pull-to-refresh list and lets the user delete one
 * after confirming. Loading is cursor-based: loadPosts sends the uid plus the id and index_t of
 * the last item received, and onRefresh resets that cursor to id 0 and index_t -1 so the next
 * response replaces the list instead of extending it. Deletion runs onDelete, which stores the id
 * and shows a prompt, then onConfirm, which calls deletePost; on success the matching item is
 * removed locally. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * triggers a full refresh when a deletion is announced.
 */
package com.norvitix.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.NoviceAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.NoviceBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MyPostsActivity extends BaseActivity implements NoviceAdapter.OnDeleteListener, PromptDialog.PromptListener,
		XListView.XListViewListener {
	private XListView listView;
	private NoviceAdapter adapter;
	private ArrayList<NoviceBeen> posts = new ArrayList<NoviceBeen>();
	private PromptDialog confirmDialog;
	/**
	 * Cursor taken from the last item of the previous page; 0 together with pagingIndex -1 marks a
	 * first-page request.
	 */
	private int lastId = 0;
	private int pagingIndex = -1;
	private int pageSize = 10;
	private String selectedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_posts);
		initUIAcionBar("我发起的讨论");
		initViews();
		setupListView();
		registerReceiver();
		// The adapter is given the posts list, and loadPosts and deletePost change posts and then
		// call notifyDataSetChanged.
		adapter = new NoviceAdapter(mContext, posts, this);
		listView.setAdapter(adapter);
		listView.startRefresh();
	}

	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action reaching this receiver is ignored.
			if ("com.novie_detail_delete".equals(action)) {
				onRefresh();
			}
		}
	};

	/**
	 * 监听讨论被删除的广播，收到后刷新列表
	 */
	private void registerReceiver() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.novie_detail_delete");
		mContext.registerReceiver(deleteReceiver, myFilter);
	}

	private void unregisterReceiver() {
		if (deleteReceiver != null) {
			mContext.unregisterReceiver(deleteReceiver);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.my_posts_listview);

	}

	private void setupListView() {
		listView.setXListViewListener(this);
		// Load-more starts disabled; loadPosts enables it only after a page comes back full.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
	}

	private void loadPosts() {
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("index_t", pagingIndex);
		params.put("id", lastId);
		params.put("pageSize", pageSize);
		request.requestWithAuthCallback(ApiEndpoints.userBlogListUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {

				try {
					JSONObject json = new JSONObject(result.toString());
					String info = json.getJSONArray("info").toString();
					List<NoviceBeen> items = JSON.parseArray(info, NoviceBeen.class);
					// Clear only when the cursor was reset, so a refresh replaces the list while
					// load-more appends to it.
					if (pagingIndex == -1 && lastId == 0) {
						posts.clear();
					}
					// Advance the cursor from the last item received; an empty page leaves it as
					// it was.
					if (items != null && items.size() != 0) {
						lastId = items.get(items.size() - 1).id;
						pagingIndex = items.get(items.size() - 1).index_t;
					}
					posts.addAll(items);
					// Example: with pageSize 10, a page of 7 items disables load-more, while
					// exactly 10 keeps it enabled even if nothing follows, so the next load may
					// return an empty page.
					if (items != null && items.size() < pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);

					}

					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
					showToast("加载失败，请稍后重试");
				} finally {
					dissmissDialog();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
				listView.stopRefresh();
				listView.stopLoadMore();

			}
		});

	}

	@Override
	public void onRefresh() {
		// Reset the cursor so loadPosts requests the first page and its callback clears the old
		// rows.
		pagingIndex = -1;
		lastId = 0;
		loadPosts();
	}

	@Override
	public void onLoadMore() {
		loadPosts();
	}

	private void deletePost() {
		showProcessDilaog();
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("delUid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("bid", selectedId);
		request.requestWithAuthCallback(ApiEndpoints.deleteBlogUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object result) {
				dissmissDialog();
				showToast("删除成功");
				Iterator<NoviceBeen> it = posts.iterator();
				while (it.hasNext()) {
					// The numeric id is turned into a string to match selectedId; only the first
					// match is removed.
					if (("" + it.next().id).equals(selectedId)) {
						it.remove();
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
				dissmissDialog();
			}
		});
	}

	@Override
	public void onDelete(String id) {
		// Kept in a field because deletePost and its callback read it only after the user
		// confirms.
		selectedId = id;
		confirmDialog = new PromptDialog(mContext, "删除本讨论后，相关所有的评论都会被删除，确定删除吗？", this);
		confirmDialog.show();

	}

	@Override
	public void onConfirm() {
		confirmDialog.dismiss();
		deletePost();

	}

}
