/*
 * Shows the signed-in user's fans as a list paged ten at a time. onCreate loads page 1,
 * pull-to-refresh resets pageNum to 1, and load-more increments it before calling loadFans. Page 1
 * replaces fansList, later pages are appended, and load-more is only enabled after a full page of
 * ten arrives. On a parse or network failure pageNum is stepped back, so the next load-more asks
 * for the same page again.
 */
package com.norvitix.activity.friendcircle;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.FriendCircleFollowFansBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleFansActivity extends BaseActivity implements XListView.XListViewListener {

	private XListView listView;
	private FollowFansAdapter adapter;
	private List<FriendCircleFollowFansBean> fansList = new ArrayList<FriendCircleFollowFansBean>();
	/**页码*/
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_fans);
		initUIAcionBar("我的粉丝");
		initViews();
		initListView();
		adapter = new FollowFansAdapter(mContext, fansList, true);
		listView.setAdapter(adapter);
		loadFans();
	}
	
	private void initViews() {
		listView = (XListView) findViewById(R.id.friend_circle_fans_listview);
	}
	
	private void initListView() {
		listView.setXListViewListener(this);
		// Load-more stays off until the first full page proves there may be more.
		listView.setPullLoadEnable(false);
	}
	
	@Override
	public void onRefresh() {
		pageNum = 1;
		loadFans();
	}
	@Override
	public void onLoadMore() {
		pageNum++;
		loadFans();
	}
	
	/** 加载我的粉丝*/
	private void loadFans() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		// pageNum is read here and again in the callback, which relies on no second load changing
		// it in between.
		params.put("pageNum", pageNum);
		params.put("pageSize", 10);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleFansListUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				LogUtils.log("TAG", object.toString());
				dissmissDialog();
				try {
					List<FriendCircleFollowFansBean> list = new ArrayList<FriendCircleFollowFansBean>();
					JSONObject jsonObject;
					jsonObject = new JSONObject(object.toString());
					list = JSON.parseArray(jsonObject.getJSONArray("info").toString(), 
							FriendCircleFollowFansBean.class);
					// Only page 1 clears the list, so a refresh replaces old rows while load-more
					// appends.
					if(pageNum == 1){
						fansList.clear();
					}
					fansList.addAll(list);
					adapter.notifyDataSetChanged();
					// A short page, e.g. 7 rows, means nothing follows, so load-more turns off;
					// exactly 10 keeps it on even if the next page comes back empty.
					if(list.size() < 10){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					// Both stop calls run, so whichever of refresh or load-more started this
					// request ends its spinner.
					listView.stopRefresh();
					listView.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
					// Undoes the increment from onLoadMore, e.g. a failed page 3 leaves pageNum at
					// 2; page 1 never drops below 1.
					if (pageNum > 1) {
						pageNum--;
					}
					showToast("加载失败");
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			@Override
			public void onFailure(String error) {
				dissmissDialog();
				if (pageNum > 1) {
					pageNum--;
				}
				showToast(error);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
