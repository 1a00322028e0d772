/*
 * Builds the car-buying screen: a header with three category buttons and a lottery banner above a
 * pull-to-refresh list of offers. loadData resolves the city code and sends the paging cursor to
 * PreferentialApi. On success it updates the banner, replaces or extends the shared row list, and
 * stores the next cursor. Pull refresh, a city-selection result and a login-success broadcast all
 * reset the four cursor fields to -1, 0, 1 and 0, then reload. Load-more keeps the cursor. Two
 * receivers are registered with the activity in onCreateView and unregistered in onDestroy; the
 * signed receiver marks one row as registered.
 */
package com.norvitix.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.PreferentialListActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ViewEventDetailsActivity;
import com.norvitix.activity.lottery.LotteryAction;
import com.norvitix.adapter.PreferentialAdapter;
import com.norvitix.api.CityAdApi;
import com.norvitix.api.PreferentialApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AllPreferential;
import com.norvitix.entity.AllPreferentialLottery;
import com.norvitix.entity.Lottery;
import com.norvitix.entity.PreferentialList;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.loading.CLoadingView;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠模块
 */

public class PreferentialFragment extends BaseV4Fragment implements View.OnClickListener, PullableView.OnRefreshListener {
	private View rootView;
	private View headView;
	private TextView leftTitle;
	private TextView centerTitle;
	private TextView rightTitle;
	private CListView listView; // 下拉刷新
	private CLoadingView loadingView;
	/**
	 * pageSize and listType are sent unchanged on every request. listType is also passed to the
	 * adapter as a string.
	 */
	private int pageSize = 10;
	private int listType = 9;
	/**
	 * lastId holds the id of the last row received. indexT, timeType and source are values the
	 * server returns for the next page. Their reset values request the first page.
	 */
	private int lastId = 0;

	private int indexT = -1; // 分页页标
	private int timeType = 1;
	private int source = 0;
	private ImageView leftImage;
	private PreferentialAdapter adapter;
	private Context context;
	private LinearLayout topLiftLayout, topRightLayout;
	/* head view control */
	private LinearLayout customersBtn;
	private LinearLayout priceBtn;
	private LinearLayout activityBtn;
	private ImageView lotteryImage;
	private Lottery lottery;
	private boolean refreshing = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_preferential_main, container, false);
		// Stored for building intents and the adapter; it is the host activity.
		context = getActivity();
		initViews();
		// 注册登录广播
		registerLoginReceiver();
		registerSignedReceiver();
		return rootView;
	}

	private void initViews() {
		// Inflated with no parent, then attached with addHeaderView so the buttons and banner
		// scroll with the rows.
		headView = getActivity().getLayoutInflater().inflate(R.layout.buy_car_head_layout, null);

		leftTitle = (TextView) rootView.findViewById(R.id.left_title);
		centerTitle = (TextView) rootView.findViewById(R.id.center_title);
		rightTitle = (TextView) rootView.findViewById(R.id.right_title);
		leftImage = (ImageView) rootView.findViewById(R.id.left_image);
		// 设置后退按钮图片
		leftImage.setBackgroundResource(R.drawable.actionbar_btn_back_selector);
		leftImage.setVisibility(View.VISIBLE);
		centerTitle.setText("买车");
		rightTitle.setText("APP云");
		rightTitle.setOnClickListener(this);
		// 后退按钮界面化

		topLiftLayout = (LinearLayout) rootView.findViewById(R.id.top_lift);
		topRightLayout = (LinearLayout) rootView.findViewById(R.id.top_right);
		topLiftLayout.setOnClickListener(this);
		topRightLayout.setVisibility(View.GONE);

		customersBtn = (LinearLayout) headView.findViewById(R.id.customers_btn);
		priceBtn = (LinearLayout) headView.findViewById(R.id.price_btn);
		activityBtn = (LinearLayout) headView.findViewById(R.id.activity_btn);
		lotteryImage = (ImageView) headView.findViewById(R.id.lottery_image);

		// 添加事件监听器
		customersBtn.setOnClickListener(this);
		priceBtn.setOnClickListener(this);
		activityBtn.setOnClickListener(this);
		lotteryImage.setOnClickListener(this);

		/* pullableview */

		listView = (CListView) rootView.findViewById(R.id.preferential_important_lv);
		// The adapter keeps this same list instance. loadData and the signed receiver mutate it in
		// place, then call notifyDataSetChanged.
		preferentialList = new ArrayList<PreferentialList>();
		adapter = new PreferentialAdapter(context, preferentialList, String.valueOf(listType));
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);

		loadingView = (CLoadingView) rootView.findViewById(R.id.talk_car_list_pw);
		// The first load uses the initial cursor values and replaces the list contents.
		loadData(false);
	}

	private List<PreferentialList> preferentialList = null;

	@Override
	public void onRefresh(PullableView view) {

		// 重置分页
		indexT = -1;
		lastId = 0;
		timeType = 1;
		source = 0;
		loadData(false);
	}

	@Override
	public void onLoadMore(PullableView view) {
		// Keeps the stored cursor, so the request asks for rows after lastId and the results are
		// appended.
		loadData(true);
	}

	private String uid;
	private String selectCity;
	private int cityCode;

	private void loadData(final boolean isNextPage) {
		// uid defaults to "0" when nothing is stored.
		uid = LocalApplication.getInstance().prefs.getString("uid", "0");
		selectCity = LocalApplication.getInstance().prefs.getString("selectCity", "");
		if (selectCity == null || selectCity.equals("")) {// 取不到城市,默认为北京
			String city = LocalApplication.getInstance().location.getCity();
			String selectc = "";
			if (city == null || city.equals("")) {
				selectc = "北京";
			} else {
				// Removes the city-suffix character so a located name ending in it matches the
				// region names used by getRegionIdByName.
				selectc = city.replace("市", "");
			}
			cityCode = CityAdApi.getInstance().getRegionIdByName(selectc);
			// Only a positive region id is saved to preferences, so later loads take the
			// stored-city branch. The fallback code 201 is not saved, so the lookup runs again
			// next time.
			if (cityCode > 0) {
				LocalApplication.getInstance().editor.putString("selectCity", selectc);
				LocalApplication.getInstance().editor.putInt("selectCityCode", cityCode);
				LocalApplication.getInstance().editor.commit();
			} else {
				cityCode = 201; // 取不到时使用默认城市编码
			}
		} else {

			// The default of 0 applies when a city name was saved without its code.
			cityCode = Integer.valueOf(LocalApplication.getInstance().prefs.getInt("selectCityCode", 0));
			cityCode = Integer.valueOf(LocalApplication.getInstance().prefs.getInt("selectCityCode", 0));
		}
		PreferentialApi preferentialApi = PreferentialApi.newInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		// Every value is sent as a string, including the ints.
		params.put("pageSize", "" + pageSize);
		params.put("cityId", "" + cityCode);
		params.put("id", "" + lastId); // id上次最后一条信息ID
		params.put("index_t", "" + indexT); // 分页页标
		params.put("timeType", "" + timeType);
		params.put("source", "" + source);
		params.put("uid", "" + uid);
		preferentialApi.getPreferentialList(params, String.valueOf(listType), new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				loadingView.setVisibility(View.INVISIBLE);
				listView.refreshFinish(0);
				AllPreferentialLottery allLottery = ((AllPreferentialLottery) obj);
				AllPreferential allPreferential = allLottery.allPreferential;
				// Kept on the application as well, and read again in onClick for the lottery id.
				lottery = allLottery.lottery;

				LocalApplication.getInstance().lottery = lottery;

				// 判断返回数据
				if (TextUtils.isEmpty(lottery.image)) {
					lotteryImage.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(lottery.image) && lottery.image.contains("&w")) {
					// Width and height are parsed from the image address. For example, a name
					// ending "&w750&h300.jpg" gives "750" (between "&w" and "&h") and "300"
					// (between "&h" and the last dot). Both must be digits for Integer.valueOf. An
					// image address without "&w" leaves the banner's visibility unchanged.
					String width = lottery.image.substring(lottery.image.indexOf("&w") + 2, lottery.image.indexOf("&h"));
					String height = lottery.image.substring(lottery.image.indexOf("&h") + 2, lottery.image.lastIndexOf("."));

					// 图片宽高缩放比例
					int imageW = Integer.valueOf(width);
					int imageH = Integer.valueOf(height);
					// A height that keeps the aspect ratio at full
					// screen width. For example, 300 / 750 * 1080 = 432.
					int itemHeight = (int) ((float) imageH / imageW * application.screenWidth);
					int llContWidth = application.screenWidth;

					lotteryImage.setMinimumHeight(itemHeight);
					lotteryImage.setMinimumWidth(llContWidth);

					ImageDisplayUtils.displayUnscaled(lotteryImage, lottery.image);
					lotteryImage.setVisibility(View.VISIBLE);
				}

				// A fresh load clears the rows first; a next-page load keeps them.
				if (!isNextPage) {
					preferentialList.removeAll(preferentialList);
				}
				// If the response ends with the same id as the stored cursor, the page is already
				// shown and is not appended again, so it is not added twice.
				if (allPreferential.list != null && allPreferential.list.size() != 0 && lastId == allPreferential.list.get(allPreferential.list.size() - 1).id) {
					// 重复页不再追加
				} else {
					// 加载车市首页listview
					preferentialList.addAll(allPreferential.list);
				}
				// Runs even when the page was skipped as a repeat, so list changes from clearing
				// are still shown.
				adapter.notifyDataSetChanged();

				// 分页赋值
				if (allPreferential.index_t != -1) {
					// The server returns -1 for index_t when there is no new cursor; the previous
					// timeType and source are then kept as well.
					indexT = allPreferential.index_t;
					timeType = allPreferential.timeType;
					source = allPreferential.source;
				}
				if (allPreferential.list != null && allPreferential.list.size() != 0) {
					// An empty or null page leaves lastId unchanged, so the next load-more sends
					// the same request again.
					lastId = allPreferential.list.get(allPreferential.list.size() - 1).id; // 获取列表最后一条ID
				}
			}

			@Override
			public void onFailure(String msg) {
				loadingView.setVisibility(View.INVISIBLE);
				listView.refreshFinish(1);
			}

		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.top_lift:
			getActivity().finish();
			break;
		case R.id.lottery_image:// 点击跳转抽奖界面
			intent = new Intent(activity, LotteryAction.class);
			// lottery comes from the most recent successful load.
			intent.putExtra("id", lottery.id);
			startActivity(intent);
			break;
		case R.id.customers_btn:// 客户专享
			intent = new Intent(context, PreferentialListActivity.class);
			// The three header buttons open the same list screen and differ only in the type
			// extra: 0, 1 or 2.
			intent.putExtra("type", 0);
			context.startActivity(intent);

			break;
		case R.id.price_btn:// 降价专区
			intent = new Intent(context, PreferentialListActivity.class);
			intent.putExtra("type", 1);
			context.startActivity(intent);
			break;
		case R.id.activity_btn: // 线下活动
			intent = new Intent(context, PreferentialListActivity.class);
			intent.putExtra("type", 2);
			context.startActivity(intent);
			break;
		case R.id.right_title: // 联盟
			intent = new Intent(context, ViewEventDetailsActivity.class);
			// The page address is the API base URL with a fixed path appended.
			intent.putExtra("url", ApiEndpoints.apiBaseUrl + "sj_lianmeng");
			intent.putExtra("title", "APP云");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择城市
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			leftTitle.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));
			cityCode = Integer.valueOf(LocalApplication.getInstance().prefs.getInt("selectCityCode", 0));

			// 重置分页
			indexT = -1;
			lastId = 0;
			timeType = 1;
			source = 0;
			loadData(false);
		}
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also accepts the login-failure action, but only success resets the cursor
			// and reloads.
			if (intent.getAction() != null && intent.getAction().equals("auth_login_status_success")) {
				// 重置分页
				indexT = -1;
				lastId = 0;
				timeType = 1;
				source = 0;
				loadData(false); // 加载数据

			}
		}
	};

	/**
	 * 注册登录广播
	 */
	private void registerLoginReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("auth_login_status_success");
		intentFilter.addAction("auth_login_status_fail");
		// Priority only affects the order in which ordered broadcasts are delivered.
		intentFilter.setPriority(Integer.MAX_VALUE);// 代表这个广播的优先级很高，在各个注册广播里面
		getActivity().registerReceiver(loginReceiver, intentFilter);
	}

	/**
	 * 取消登录广播
	 */
	private void unregisterLoginReceiver() {
		// Must be paired with registerLoginReceiver on the same activity, or unregisterReceiver
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(loginReceiver);
	}

	private BroadcastReceiver signedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals("com.have.signed")) {
				// The position defaults to -1 when the extra is missing. The bounds check ignores
				// any index outside the list, such as 12 when only 10 rows are loaded.
				int position = intent.getIntExtra("position", -1);
				if (preferentialList != null && position >= 0 && position < preferentialList.size()) {
					preferentialList.get(position).isBaoming = 1;
					adapter.notifyDataSetChanged();
				}

			}
		}
	};

	/**
	 * 注册我要报名
	 */
	private void registerSignedReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.have.signed");
		intentFilter.setPriority(Integer.MAX_VALUE);// 代表这个广播的优先级很高，在各个注册广播里面
		getActivity().registerReceiver(signedReceiver, intentFilter);
	}

	/**
	 * 取消我要报名
	 */
	private void unregisterSignedReceiver() {
		getActivity().unregisterReceiver(signedReceiver);
	}

	@Override
	public void onDestroy() {
		// Both receivers are released here because they were registered on the activity, not the
		// fragment view.
		unregisterLoginReceiver();
		unregisterSignedReceiver();
		super.onDestroy();
	}

}
