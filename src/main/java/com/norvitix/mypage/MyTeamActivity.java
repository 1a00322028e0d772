/*
 * Shows a paged, searchable list of team members fetched from the server, and links to the invite
 * screen. onRefresh resets page to 1 and onLoadMore advances it, and both call loadTeamList, which
 * sends the token, the trimmed search key, page and pageSize. The callback replaces the shared
 * teams list on page 1 or appends to it on later pages, then notifies the adapter that wraps that
 * same list. Each response recomputes the empty view, the search bar and the load-more switch.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MyTeamBean;
import com.norvitix.mypage.adapter.MyTeamAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/************************************************************
 * 描    述：我的团队页面
 *************************************************************/
public class MyTeamActivity extends BaseActivity implements XListView.IXListViewListener {
	private LinearLayout backLayout, searchLayout,emptyLayout; // 返回 ，搜索
	private	Button newMemberButton; //添加新成员
	private XListView teamListView;
	private EditText searchInput; // 搜索内容
	private TextView newMemberText,// 没有团队成员
			searchText; // 搜索
	private View teamLine;//搜索的横线
	/**
	 * teamAdapter is built over this same list object, so the list must be changed in place and
	 * followed by notifyDataSetChanged rather than reassigned.
	 */
	private List<MyTeamBean> teams = new ArrayList<MyTeamBean>(); // 团队成员
	private MyTeamAdapter teamAdapter; // 团队成员adapter
	/**
	 * A 1-based page number, set only by onRefresh, onLoadMore and the failure rollback.
	 */
	private int page; // 页码
	private int pageSize = 15; // 每页显示数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team);
		getActionBar().hide();
		initViews();
		// Load-more stays off until a response returns a full page.
		teamListView.setPullLoadEnable(false);
		teamListView.setXListViewListener(this);
		teamAdapter = new MyTeamAdapter(mContext, teams);
		teamListView.setAdapter(teamAdapter);
		teamListView.startRefresh();
		setListeners();
	}

	private void initViews() {
		teamListView = (XListView) findViewById(R.id.xlv_my_team);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		newMemberText = (TextView) findViewById(R.id.tv_new_member);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_is_gone);
		newMemberButton = (Button) findViewById(R.id.btn_new_member);
		searchLayout = (LinearLayout) findViewById(R.id.ll_team_search);
		searchInput = (EditText) findViewById(R.id.et_team_search);
		searchText = (TextView) findViewById(R.id.tv_team_search);
		teamLine = findViewById(R.id.view_team_line);
	}

	private void setListeners() {
		backLayout.setOnClickListener(this);
		newMemberText.setOnClickListener(this);
		newMemberButton.setOnClickListener(this);
		searchText.setOnClickListener(this);
	}

	private void loadTeamList() {
		showProcessDilaog();
		String token = LocalApplication.getInstance().prefs.getString("token",
				"");
		// The key is read once per request and the callback uses this captured value, so edits
		// made while the request is in flight do not change the empty-state decision.
		String key = searchInput.getText().toString().trim();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("key", key);
		params.put("page", page);
		params.put("pageSize", pageSize);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.teamListUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object responseInfo) {
						dissmissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo
									.toString());
							List<MyTeamBean> teamsList = JSON.parseArray(
									json.getJSONArray("info").toString(),
									MyTeamBean.class);
							// The empty view replaces the search bar only on the first page when
							// there are no results and no search key; an empty search result keeps
							// the search bar so the user can change the query.
							if(page == 1 && (teamsList == null || teamsList.size() == 0)
									&& key.length() == 0){
								emptyLayout.setVisibility(View.VISIBLE);
								searchLayout.setVisibility(View.GONE);
								teamLine.setVisibility(View.GONE);
							}else{
								emptyLayout.setVisibility(View.GONE);
								searchLayout.setVisibility(View.VISIBLE);
								teamLine.setVisibility(View.VISIBLE);
							}
							if (page == 1) {
								teams.clear();
							}
							teams.addAll(teamsList);
							// A full page means more data may exist: with pageSize 15, a reply of
							// 15 items enables pull-to-load, while a reply of 7 items marks the
							// last page and disables it.
							if (teamsList.size() == pageSize) {
								teamListView.setPullLoadEnable(true);
							} else {
								teamListView.setPullLoadEnable(false);
							}
							teamAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							teamListView.stopRefresh();
							teamListView.stopLoadMore();
						}

					}

					@Override
					public void onFailure(String errorMessage) {
						dissmissDialog();
						showToast(errorMessage);
						// Undoes the increment from onLoadMore so the same page is asked for
						// again: a failed load of page 3 sets page back to 2, and the next
						// load-more asks for 3 again; page 1 stays 1.
						if (page > 1) {
							page--;
						}
						teamListView.stopRefresh();
						teamListView.stopLoadMore();
					}
				});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadTeamList();

	}

	@Override
	public void onLoadMore() {
		page++;
		loadTeamList();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_new_member:
		case R.id.tv_new_member:
			startActivity(new Intent(mContext,NewMumberActivity.class));
			break;
		// Nothing is filtered locally; the search text only reaches the server when loadTeamList
		// builds its request.
		case R.id.tv_team_search:
			teamListView.startRefresh();
			break;
		}
	}
}
