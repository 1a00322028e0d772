/*
 * Shows the car series the user follows, reading them from the server in pages of 20 when the
 * login flag is set, or from the local collection store otherwise. For local cars, loadCarDetail
 * fetches one car at a time through a CarLocationRequest built with the activity's handler, and
 * each message with what 1 starts the next fetch until the list can be shown. onResume reloads
 * only while carId is 0. onActivityResult sets carId when a car comes back from the picker, which
 * suppresses the reload in the following onResume. It then adds that car on the server or in the
 * local store and reloads.
 */
package com.norvitix.activity.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norvitix.api.CarLocationRequest;
import com.norvitix.api.CollectCarApi;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.adapter.CollectCarAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CollectCar;
import com.norvitix.service.CarCollectionService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的车型的页面
 */
public class MyCarActivity extends BaseActivity {
	ProgressWheel progressWheel;
	ListView listView;
	private CollectCarAdapter adapter;
	
	/**
	 * Updated by the scroll listener to the adapter position of the last visible row, which can be
	 * the footer row.
	 */
	private int lastVisibleItem;
	private LinearLayout footerView;
	private List<CollectCar> collectCars = ListUtil.newList();
	private int page = 1; // 从第N页开始，默认为第1页开始
	private int pageSize = 20;  // 页面容量默认为20个
	private boolean loadingMore = false; // 正在加载更多
	private boolean hasMore = true;  // 更多返回true
	
	/**
	 * Works as a reload flag: 0 means onResume must refetch, and non-zero means onActivityResult
	 * has already started the reload.
	 */
	private int carId = 0;
	private String carName;
	private String carPrice;
	
	private CarLocationRequest carInfoRequest;
	/**
	 * Index of the local car whose detail is being fetched; it must be reset to 0 before each call
	 * to loadLocalCars.
	 */
	private int currentIndex = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Reacts to the what codes -1 and 1 on messages received by this handler, which is
			// handed to each CarLocationRequest.
			switch (msg.what) {
			case -1:
				progressWheel.stopSpinning();
				progressWheel.setVisibility(View.GONE);
				Toast.makeText(MyCarActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT)
						.show();
				break;
				// 未登录状态获取车型列表
			case 1:
				// Advances the sequential chain: with 3 local cars, details are fetched for index
				// 0, then 1, then 2; the third message makes the index 3, which is not less than
				// 3, so the list is shown.
				currentIndex++;
				if(currentIndex < collectCars.size()) {
					loadCarDetail();
				}else {
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (adapter == null) {
						adapter = new CollectCarAdapter(MyCarActivity.this, collectCars, listView);
						listView.setAdapter(adapter);
					} else {
						adapter.replaceItems(collectCars);
					}
				}
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_mycar);
		initUIAcionBar("我关注的车型");
		progressWheel = (ProgressWheel) findViewById(R.id.mycar_pw);
		listView = (ListView) findViewById(R.id.mycar_lv);
		progressWheel.setText("loading");
		progressWheel.spin();
		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_loading_view, null);
		listView.setOnScrollListener(new CarListScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against clicks on the loading footer, whose position equals the list
				// size.
				if (position >= collectCars.size()) {
					return;
				}
				// Clearing the flag makes the next onResume reload, so changes made on the detail
				// page show up.
				carId = 0;
				Intent intent = new Intent(MyCarActivity.this, CarSetInfoActivity.class);
				intent.putExtra("id", collectCars.get(position).getId());
				intent.putExtra("name", collectCars.get(position).getAlias_name());
				startActivity(intent);
			}
		});
	}

	// 从本地数据库加载关注的车型
	private void loadLocalCars() {
		// Replaces the field with the list the store returns; the adapter only sees it through
		// replaceItems or a new adapter.
		collectCars = CarCollectionService.getInstance().findAllCollectCars();
		if (collectCars.size() > 0) {
			loadCarDetail();
		} else {
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.GONE);
			Toast.makeText(this, "你还没有关注车辆", Toast.LENGTH_SHORT).show();
		}
	}

	// 获取车系在线最新信息
	private void loadCarDetail() {
		carInfoRequest = new CarLocationRequest(handler, collectCars.get(currentIndex));
		carInfoRequest.appendCppDetailId(collectCars.get(currentIndex).getId());
		carInfoRequest.fetch();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.default_back_layout) {
			this.finish();
		}
	}

	/**
	 * 首先检测用户的登陆状态，再进行数据的拉取
	 * <p>
	 * 分开的原因是因为数据的拉取出现了不同
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a just-picked car sets carId first and skips
		// this reload.
		if (carId == 0) {
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
			listView.setVisibility(View.GONE);
			if (LocalApplication.getInstance().prefs.getBoolean(
					"loginState", false)) { // 登录状态
				// 请求关注车列表
				page = 1;
				loadingMore = false;
				hasMore = true;
				collectCars.clear();
				loadRemoteCars();
			} else {
				// 未登录状态 请求本地数据库列表
				collectCars.clear();
				currentIndex = 0;
				loadLocalCars();
			}
		}
		
	}

	/**
	 * 加载关注车列表
	 */
	private void loadRemoteCars() {
		String uid = LocalApplication.getInstance().prefs.getString("uid", "");
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("uid", uid);
		requestMap.put("type", "0");
		requestMap.put("page", "" + page);
		requestMap.put("pageSize", "" + pageSize);
		// Each success appends to collectCars, so callers starting over must clear it and set page
		// to 1 first.
		CollectCarApi.newInstance().getCollectCarList(113, requestMap, new ResponseCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				loadingMore = false;
				List<CollectCar> results = (List<CollectCar>) data;
				collectCars.addAll(results);
				if (results.size() > 0) {
					// 初始化首页数据
					if (page == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						if (adapter == null) {
							adapter = new CollectCarAdapter(MyCarActivity.this, collectCars, listView);
							// The footer is added only when the first page is full, because a
							// short page means nothing more can be loaded. Adding it before
							// setAdapter matters on older platform versions, which require that
							// order.
							if (results.size() == pageSize){
								listView.addFooterView(footerView);
							}
							listView.setAdapter(adapter);
						} else {
							adapter.replaceItems(collectCars);
							// The count check keeps a second footer from being added when the
							// adapter already exists.
							if (results.size() == pageSize && listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView);
							}
						}
					} else {
						adapter.replaceItems(collectCars);
					}
				} else {
					if (page == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						Toast.makeText(MyCarActivity.this, "你还没有关注车辆", Toast.LENGTH_SHORT).show();	
					} else {
						// An empty later page ends paging: the footer goes away, and hasMore false
						// stops the scroll listener from asking again.
						listView.removeFooterView(footerView);
						Toast.makeText(MyCarActivity.this, "已没有更多信息", Toast.LENGTH_SHORT).show();
						hasMore = false;
					}
				}
			}

			@Override
			public void onFailure(String error) {
				loadingMore = false;
				if (page == 1) {
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					Toast.makeText(MyCarActivity.this, error, Toast.LENGTH_SHORT).show();
				} else {
					// Rolls back the increment from the scroll listener, so the next scroll to the
					// bottom retries the same page.
					page--;
					Toast.makeText(MyCarActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * ListView滚动监听器类，用于监听ListView滚动动作
	 */
	private class CarListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with 20 cars and the footer, if rows 13 through 20 are on screen,
			// firstVisibleItem is 13, visibleItemCount is 8 and the value is 20.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The last visible position equals the list size only when the footer row (position
			// size) is on screen. Example: 20 cars put the footer at 20, so reaching it while idle
			// loads page 2. loadingMore keeps a second request from starting before the first
			// answers.
			if (lastVisibleItem == collectCars.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore == true) { // 滚动到了页底
				if(!loadingMore){ // 当前未处于加载中
					loadingMore = true;
					page++;
					loadRemoteCars();
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 carries the picked car in the extras carId, carName and carPrice;
		// data must then be non-null.
		if(resultCode == 1) {
			carId = data.getExtras().getInt("carId");
			carName = data.getExtras().getString("carName");
			carPrice = data.getExtras().getString("carPrice");
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
			listView.setVisibility(View.GONE);
			// A uid other than "0" is taken as logged in here, while onResume reads the loginState
			// flag instead.
			if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) { // 登录状态
				page = 1;
				loadingMore = false;
				hasMore = true;
				collectCars.clear();
				String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
				String session = LocalApplication.getInstance().prefs.getString("session", "");
				JSONObject param = new JSONObject();
				try {
					param.put("uid", uid);
					param.put("valueId", carId);
					// 系列
					param.put("type", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The command carries msgType 102 with the session, uid and the JSON param, and it
				// is sent Base64-encoded as the single form field msg.
				String cmd = "{msgType:102,session:'" + session + "',uid:" + uid + ",clientType:1,param:"
						+ param.toString() + "}";
				String msg = Base64Util.base64Encode(cmd.getBytes());
				NetworkRequest request = NetworkRequest.getInstance();
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("msg", msg);
				request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl
						+ "requestmsg.x", requestData, new ResponseCallback() {

					@Override
					public void onSuccess(Object data) {
						// Paging state was reset above, so both outcomes reload the list from page
						// 1.
						loadRemoteCars();
						Toast.makeText(MyCarActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(String error) {
						showToast(error);
						loadRemoteCars();
					}
				});
			}else { // 未登陆 保存到本地数据库
				progressWheel.stopSpinning();
				progressWheel.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A car is saved only when its id is not yet stored; a duplicate just shows a
				// toast and the current list stays.
				if(CarCollectionService.getInstance().findCollectCar(carId) == null) {
					CollectCar car = new CollectCar();
					car.setId(carId);
					car.setAlias_name(carName);
					// The cover URL is built from the id alone; for carId 57 it is
					// .../carcover/57/57_4.jpg.
					car.setPicture("http://www.cars.example/file/a/carcover/" + carId + "/" + carId + "_4.jpg");
					car.setDealer_price(carPrice);
					car.setMerchants_min(0.0);
					car.setCreate_time(new Date());
					CarCollectionService.getInstance().saveCollectCar(car);
					// The index is reset so the detail chain starts again from the first stored
					// car.
					currentIndex = 0;
					loadLocalCars();
					Toast.makeText(MyCarActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MyCarActivity.this, "亲，收藏夹已存在", Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
