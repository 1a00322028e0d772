/*
 * Shows one paged list of offers; the kind of list comes from the intent's "type" extra, which
 * also selects the title. loadData builds the request from a cursor made of indexT, lastId,
 * timeType and source, plus the stored uid and city. It then calls PreferentialApi, and in the
 * callback either replaces the rows (first load or refresh) or appends them (load more). Each
 * response moves the cursor forward. A pull-down refresh or a login-success broadcast resets the
 * cursor to its start values and reloads. A second broadcast marks one row as signed up. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.norvitix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.PreferentialAdapter;
import com.norvitix.api.PreferentialApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AllPreferential;
import com.norvitix.entity.PreferentialList;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.loading.CLoadingView;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreferentialListActivity extends BaseActivity implements PullableView.OnRefreshListener
{
	private CListView listView;

	private PreferentialAdapter adapter;

	private TextView emptyPrompt;

	private String uid;

	private CLoadingView loadingView;

	private List<PreferentialList> dataList = null;

	private int pageSize = 10;

	/**
	 * Defaults to 9 when the intent has no extras; only types 0 to 4 get a title in
	 * initActionBarTitle.
	 */
	private int type = 9;

	/**
	 * Id of the last row received, sent as "id" so the server can continue after it; 0 means start
	 * from the top.
	 */
	private int lastId = 0;

	/**
	 * indexT, timeType and source are cursor values echoed back from the server; -1, 1 and 0 are
	 * their start values.
	 */
	private int indexT = -1;

	private int timeType = 1;

	private int source = 0;

	private boolean can_page = true;
	
	private int cityCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferentiallist);
		initActionBarTitle();
		initViews();
		registerLoginReceiver();
		registerSignedReceiver();

	}

	/**
	 * 初始化actionbar顶部栏的标题
	 */
	public void initActionBarTitle()
	{
		if (getIntent().getExtras() != null)
		{
			// getInt yields 0 if extras exist but hold no "type" key, which selects the first
			// title.
			type = getIntent().getExtras().getInt("type");
			switch (type)
			{
				case 0:
					initUIAcionBar("底价团购");
					break;
				case 1:
					initUIAcionBar("行情报价");
					break;
				case 2:
					initUIAcionBar("优惠活动");
					break;
				case 3:
					initUIAcionBar("我的团购");
					break;
				case 4:
					initUIAcionBar("我的活动");
					break;
			}
		}
	}

	private void initViews()
	{
		listView = (CListView) findViewById(R.id.preferential_important_lv);
		dataList = new ArrayList<PreferentialList>();
		// The adapter receives the same type as a string, the same value later passed to the API.
		adapter = new PreferentialAdapter(this, dataList, String.valueOf(type));
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		emptyPrompt = (TextView) findViewById(R.id.null_prompt);
		loadingView = (CLoadingView) findViewById(R.id.talk_car_list_pw);
		// The first load uses replace mode, just like a refresh.
		loadData(false);
	}

	@Override
	public void onRefresh(PullableView view)
	{
		// Resetting all four cursor fields makes the request start again from the first page.
		indexT = -1;
		lastId = 0;
		timeType = 1;
		source = 0;
		loadData(false);
	}

	@Override
	public void onLoadMore(PullableView view)
	{
		loadData(true);
	}

	private void loadData(final boolean circle)
	{
		uid = LocalApplication.getInstance().preferences.getString("uid", "0");
		Integer selectCity = LocalApplication.getInstance().preferences.getInt("selectCityCode", 0);
		// A stored city choice wins; 0 means no choice was made, so the app's own city id is used
		// instead.
		if(selectCity == 0){
			cityCode = LocalApplication.getInstance().preferences.getInt("cityId", 0);
		}else{
			cityCode = selectCity;
		}
		PreferentialApi preferentialApi = PreferentialApi.newInstance();
		HashMap<String, String> map = new HashMap<String, String>();
		// Types below 3 send their own value; type 3 sends "0" and type 4 sends "2". Any other
		// type, such as the default 9, sends no "type" entry.
		if (type < 3)
		{
			map.put("pageSize", "" + pageSize);
			map.put("index_t", "" + indexT);
			map.put("id", "" + lastId);
			map.put("timeType", "" + timeType);
			map.put("source", "" + source);
			map.put("uid", "" + uid);
			map.put("cityId", cityCode + "");
			map.put("type", String.valueOf(type));
		}
		else
		{
			map.put("pageSize", "" + pageSize);
			map.put("index_t", "" + indexT);
			map.put("id", "" + lastId);
			map.put("timeType", "" + timeType);
			map.put("source", "" + source);
			map.put("uid", "" + uid);
			map.put("cityId", cityCode + "");
			if (type == 3)
			{
				map.put("type", "0");
			}
			if (type == 4)
			{
				map.put("type", "2");
			}
			map.put("uid", uid);
		}
		preferentialApi.getPreferentialList(map, String.valueOf(type), new ResponseCallback()
		{
			@Override
			public void onSuccess(Object data)
			{
				loadingView.setVisibility(View.INVISIBLE);
				listView.finishLoading(0);
				AllPreferential info = (AllPreferential) data;
				if (!circle)
				{
					// Clearing here turns the response into a full replacement for a refresh.
					dataList.removeAll(dataList);
				}
				if (info.list != null && info.list.size() != 0)
				{
					// Example: lastId is 120 and the page also ends with id 120; the existing rows
					// are dropped so that page replaces the list instead of being added a second
					// time.
					if (lastId == info.list.get(info.list.size() - 1).id)
					{
						dataList.removeAll(dataList);
					}
				}
				if (info.list != null)
				{
					dataList.addAll(info.list);
				}
				adapter.notifyDataSetChanged();
				if (dataList.size() > 0)
				{
					emptyPrompt.setVisibility(View.GONE);
				}
				else
				{
					emptyPrompt.setVisibility(View.VISIBLE);
				}
				// An index_t of -1 in the response leaves the cursor fields as they were.
				if (info.index_t != -1)
				{
					indexT = info.index_t;
					timeType = info.timeType;
					source = info.source;
				}
				if (info.list != null && info.list.size() != 0)
				{
					// The cursor moves only when the page has rows, so an empty page repeats the
					// same request next time.
					lastId = info.list.get(info.list.size() - 1).id;
				}
			}

			@Override
			public void onFailure(String errorString)
			{
				loadingView.setVisibility(View.INVISIBLE);
				// Failure ends the gesture with status 1 (success uses 0) and leaves the rows as
				// they were.
				listView.finishLoading(1);
			}
		});
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction() != null)
			{
				if (intent.getAction().equals("auth_login_status_success"))
				{
					indexT = -1;
					lastId = 0;
					timeType = 1;
					source = 0;
					loadData(false);
				}
			}
		}
	};

	private void registerLoginReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("auth_login_status_success");
		// The fail action is delivered too, but onReceive reacts only to the success action.
		filter.addAction("auth_login_status_fail");
		filter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(loginReceiver, filter);
	}

	private void unregisterLoginReceiver()
	{
		this.unregisterReceiver(loginReceiver);
	}

	// 有没有报名过
	private BroadcastReceiver signedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction() != null)
			{
				if (intent.getAction().equals("com.have.signed"))
				{
					// The sender must pass a position inside dataList; without the extra the
					// default is -1, which get() rejects.
					int position = intent.getIntExtra("position", -1);
					dataList.get(position).isBaoming = 1;
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private void registerSignedReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.have.signed");
		filter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(signedReceiver, filter);
	}

	private void unregisterSignedReceiver()
	{
		this.unregisterReceiver(signedReceiver);
	}

	@Override
	public void onDestroy()
	{
		// Both receivers were registered in onCreate and must be unregistered before the activity
		// goes away.
		unregisterLoginReceiver();
		unregisterSignedReceiver();
		super.onDestroy();
	}
}
