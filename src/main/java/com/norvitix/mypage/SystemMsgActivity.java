/*
 * Shows a paged list of system messages fetched from the server. A refresh loads page 1 and a
 * load-more loads the next page. onRefresh and onLoadMore only set page and call loadMessages,
 * whose callback parses the "info" array into msgList, the same list the adapter displays.
 * Pull-to-load stays on only while the server keeps returning full pages. A failed load steps page
 * back so the same page is requested again.
 */
package com.norvitix.mypage;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SystemMsgBean;
import com.norvitix.mypage.adapter.SystemMsgAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SystemMsgActivity extends BaseActivity implements XListView.XListViewListener{
	private XListView listView;
	private List<SystemMsgBean> msgList = new ArrayList<SystemMsgBean>();
	private SystemMsgAdapter adapter;
	private int page = 1;//第几页
	private int pageSize = 15;//每页条数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg);
		
		initUIAcionBar("系统消息");
		listView = (XListView) findViewById(R.id.xlv_system_msg);
		// Load-more stays off until a response comes back with a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new SystemMsgAdapter(mContext, msgList);
		listView.setAdapter(adapter);
		// The first load goes through the list's auto-refresh rather than a direct loadMessages
		// call.
		listView.autoRefresh();
	}
	
	private void loadMessages(){
		showProcessDilaog();
		SharedPreferences preferences = LocalApplication.getInstance().preferences;
		String token = preferences.getString("token", "");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("page", page);
		params.put("pageSize", pageSize);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.sysMsgUrl, params, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object object) {
				dissmissDialog();
				try {
					JSONObject jObject = new JSONObject(object.toString());
					String jArrayString = jObject.getJSONArray("info").toString();
					List<SystemMsgBean> resultList = JSON.parseArray(jArrayString, SystemMsgBean.class);
					// The list is cleared only after a page-1 response parses, so a failed refresh
					// leaves the old rows on screen.
					if (page == 1) {
						msgList.clear();
					}
					msgList.addAll(resultList);
					// With pageSize 15, a page of 15 rows turns load-more on and a page of 7 turns
					// it off. If exactly 15 messages exist, the next page comes back empty and
					// switches it off.
					if (resultList.size() == pageSize) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					//不忽略此异常
					e.printStackTrace();
					// This undoes the increment from onLoadMore, so a failed page 3 leaves page at
					// 2 and the next pull asks for page 3 again. Page 1 is never lowered.
					if (page > 1) {
						page--;
					}
					showToast("数据解析失败");
				}finally {
					//关闭下来加载,上来刷新的任务提示
					listView.stopRefresh();
					//关闭正在加载的提示
					listView.stopLoadMore();
				}
			}
			
			@Override
			public void onFailure(String error) {
				dissmissDialog();
				if (page > 1) {
					page--;
				}
				showToast(error);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
		
	}

	
	@Override
	public void onRefresh() {
		page = 1;
		loadMessages();
	}

	@Override
	public void onLoadMore() {
		page ++;
		loadMessages();
	}
}
