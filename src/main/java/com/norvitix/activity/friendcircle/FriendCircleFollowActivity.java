/*
 * Shows the accounts the signed-in user follows, paged ten at a time, in the same way as the fans
 * screen but against the follow-list endpoint. onCreate loads page 1, refresh resets pageNum to 1
 * and load-more increments it, and each call goes through loadFollows. Page 1 replaces followList
 * and later pages are appended. Load-more is enabled only after a full page of ten, and on a parse
 * or network failure pageNum is stepped back so the same page is retried.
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

public class FriendCircleFollowActivity extends BaseActivity implements XListView.XListViewListener {

	private XListView listView;
	private FollowFansAdapter adapter;
	private List<FriendCircleFollowFansBean> followList = new ArrayList<FriendCircleFollowFansBean>();
	/**页码*/
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_follow);
		initUIAcionBar("我的关注");
		initViews();
		initListView();
		// Unlike the fans screen, the adapter is built without the extra boolean argument.
		adapter = new FollowFansAdapter(mContext, followList);
		listView.setAdapter(adapter);
		loadFollows();
	}
	
	private void initViews() {
		listView = (XListView) findViewById(R.id.friend_circle_follow_listview);
	}
	
	private void initListView() {
		listView.setXListViewListener(this);
		// Starts with load-more off; the first full response turns it on.
		listView.setPullLoadEnable(false);
	}
	
	@Override
	public void onRefresh() {
		pageNum = 1;
		loadFollows();
	}
	@Override
	public void onLoadMore() {
		pageNum++;
		loadFollows();
	}
	
	/** 加载我的关注*/
	private void loadFollows() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		// pageNum is shared with the callback, which uses it to choose between replacing and
		// appending.
		params.put("pageNum", pageNum);
		params.put("pageSize", 10);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleFocusListUrl, params, new ResponseCallback() {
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
					// A refresh (page 1) drops the old rows; any later page is added after them.
					if(pageNum == 1){
						followList.clear();
					}
					followList.addAll(list);
					adapter.notifyDataSetChanged();
					// Fewer than 10 rows ends paging, e.g. 4 rows turns load-more off; exactly 10
					// leaves it on.
					if(list.size() < 10){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
					// Rolls back the page that failed, e.g. page 2 failing returns pageNum to 1,
					// so the next pull asks for page 2 again.
					if(pageNum > 1){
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
				if(pageNum > 1){
					pageNum--;
				}
				showToast(error);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
