/*
 * Shows the cars the user follows. Logged-in users get them from the server a page at a time;
 * everyone else gets them from a local store, with each car's details then fetched one by one.
 * onResume picks the source, and the result comes back through one of three Handlers on the UI
 * thread, which fill or refresh the FocusCarAdapter. Adding a car goes through PriceBrandActivity
 * and onActivityResult. That path either posts the car to the server and reloads, or saves it
 * locally. The carId field decides whether the next onResume reloads the list.
 */
package com.norvitix.activity;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvitix.adapter.FocusCarAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CollectCar;
import com.norvitix.http.AsyncHttpGetLocalCarDescription;
import com.norvitix.http.AsyncHttpPostCheckCollect;
import com.norvitix.http.AsyncHttpPostCollect;
import com.norvitix.service.CollectCarService;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注车型
 * 
 */
public class MyCarActivity extends FinalActivity {
	@ViewInject(id = R.id.mycar_lv)
	ListView mycar_lv;
	@ViewInject(id = R.id.mycar_pw)
	ProgressWheel mycar_pw;
	@ViewInject(click = "onClick", id = R.id.mycar_rlyt_back)
	RelativeLayout norvitix_re_mycar_back;
	@ViewInject(click = "onClick", id = R.id.mycar_rlyt_plus)
	RelativeLayout mycar_rlyt_plus;

	/**
	 * Footer row shown under the list while more server pages may exist; it sits at position
	 * collectList.size() in the ListView.
	 */
	private LinearLayout listview_loading_llyt;
	private List<CollectCar> collectList = ListUtil.newArrayList();
	private FocusCarAdapter focusCarAdapter;
	/**
	 * pageIndex is 1-based and sent as "page"; lastItem is the adapter position of the last
	 * visible row, kept up to date by the scroll listener.
	 */
	private int pageIndex = 1, pageSize = 20, lastItem;
	/**
	 * isLoading stops a second page request while one is in flight; isMore turns false once the
	 * server returns an empty later page.
	 */
	private boolean isLoading = false, isMore = true;
	private AsyncHttpPostCheckCollect postCheckCollect;
	private AsyncHttpPostCollect postCollect;
	private AsyncHttpGetLocalCarDescription getLocalCarDescription;

	/**
	 * Zero means onResume should reload; onActivityResult sets it to the picked car, which makes
	 * the onResume that follows skip its reload.
	 */
	private int carId = 0;
	private String carName;
	private String carPrice;
	/**
	 * Index into collectList of the local car whose details are being fetched.
	 */
	private int requestPostion = 0;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_mycar);
		mycar_pw.setText("loading");
		mycar_pw.spin();
		listview_loading_llyt = (LinearLayout) getLayoutInflater().inflate(
				R.layout.listview_loading_view, null);
		mycar_lv.setOnScrollListener(new ListViewOnScrollListener());
		mycar_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on the footer row have positions past the data and are ignored.
				if (position >= collectList.size()) {
					return;
				}
				// Resetting carId makes onResume reload the list when the user comes back from the
				// detail screen.
				carId = 0;
				Intent intent = new Intent(MyCarActivity.this,
						CarDetailActivity.class);
				intent.putExtra("id", collectList.get(position).getId());
				intent.putExtra("name", collectList.get(position)
						.getAlias_name());
				startActivity(intent);
			}
		});
	}

	/* 加载网络数据 */
	private void loadData() {
		// The request is built on a worker thread; the reply comes back to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String session = LocalApplication.getInstance().sharereferences
						.getString("session", "");
				String uid = LocalApplication.getInstance().sharereferences
						.getString("uid", "");
				JSONObject json = new JSONObject();
				try {
					json.put("type", 0);
					json.put("uid", uid);
					json.put("page", pageIndex);
					json.put("pageSize", pageSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The paging JSON is wrapped in an envelope holding msgType 113, the session and
				// the uid, and the whole string is Base64-encoded before it is posted.
				String param = "{msgType:113," + "session:" + "'" + session
						+ "'" + "," + "uid:" + uid + "," + "clientType:1,"
						+ "param:" + json.toString() + "}";
				String codeParam = Base64Util.base64Encode(param.getBytes());
				postCheckCollect = new AsyncHttpPostCheckCollect(handler);
				postCheckCollect.setParams(codeParam);
			}
		}).start();
	}

	/* 加载本地数据 */
	private void loadLocalData() {
		// Replaces collectList with the stored records; the adapter gets the new list later
		// through its constructor or refreshDatas.
		collectList = CollectCarService.getInstance().queryByAll();
		if (collectList.size() > 0) {
			loadLocalCollect();
		} else {
			mycar_pw.stopSpinning();
			mycar_pw.setVisibility(View.GONE);
			Toast.makeText(MyCarActivity.this, "你还没有关注车辆",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadLocalCollect() {
		// Fetches the details of one car, at index requestPostion; localCollectHandler moves on to
		// the next one, so the requests run one after another, never in parallel.
		getLocalCarDescription = new AsyncHttpGetLocalCarDescription(
				localCollectHandler, collectList.get(requestPostion));
		getLocalCarDescription.setParams(collectList.get(requestPostion)
				.getId());
		getLocalCarDescription.getDescription();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// -1 means the request failed, 1 carries a page of CollectCar, and 2 carries a
			// message, after which the stored login state is cleared and the login screen opens.
			switch (msg.what) {
			case -1:
				if (pageIndex == 1) {
					mycar_pw.stopSpinning();
					mycar_pw.setVisibility(View.GONE);
					Toast.makeText(MyCarActivity.this, "连接服务器超时，请检查网络后重试",
							Toast.LENGTH_SHORT).show();
				} else {
					// Rolls back the increment made by the scroll listener, so the next scroll to
					// the bottom asks for the same page again.
					pageIndex--;
					Toast.makeText(MyCarActivity.this, "连接服务器超时，请检查网络后重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				List<CollectCar> tmp = (List<CollectCar>) msg.obj;
				// Each page is appended, so collectList holds every page loaded so far.
				collectList.addAll(tmp);
				if (tmp.size() > 0) {
					if (pageIndex == 1) {
						mycar_pw.stopSpinning();
						mycar_pw.setVisibility(View.GONE);
						mycar_lv.setVisibility(View.VISIBLE);
						if (focusCarAdapter == null) {
							focusCarAdapter = new FocusCarAdapter(
									MyCarActivity.this, collectList, mycar_lv);
							// The footer is added only when the first page is full (for example 20
							// rows when pageSize is 20), because a shorter page means nothing more
							// follows. It is added before setAdapter, which older Android versions
							// require.
							if (tmp.size() == pageSize) {
								mycar_lv.addFooterView(listview_loading_llyt);
							}
							mycar_lv.setAdapter(focusCarAdapter);
						} else {
							focusCarAdapter.refreshDatas(collectList);
						}
					} else {
						focusCarAdapter.refreshDatas(collectList);
					}
				} else {
					if (pageIndex == 1) {
						mycar_pw.stopSpinning();
						mycar_pw.setVisibility(View.GONE);
						Toast.makeText(MyCarActivity.this, "你还没有关注车辆",
								Toast.LENGTH_SHORT).show();
					} else {
						mycar_lv.removeFooterView(listview_loading_llyt);
						Toast.makeText(MyCarActivity.this, "已没有更多信息",
								Toast.LENGTH_SHORT).show();
						// An empty later page ends paging, so the scroll listener stops asking for
						// more.
						isMore = false;
					}
				}
				break;
			case 2:
				String info = (String) msg.obj;
				mycar_pw.stopSpinning();
				mycar_pw.setVisibility(View.GONE);
				Toast.makeText(MyCarActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				LocalApplication.getInstance().sharereferences.edit()
						.putBoolean("loginState", false).commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("uid", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("session", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("sex", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("nick", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("headUrl", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("phone", "").commit();
				Intent intent = new Intent(MyCarActivity.this,
						MyLoginActivity.class);
				MyCarActivity.this.startActivity(intent);
				MyCarActivity.this.finish();
				break;
			}
			// Runs for every message, success or failure, so paging can resume.
			isLoading = false;
		}

	};

	/* 加载本地车辆详情数据 */
	@SuppressLint("HandlerLeak")
	private Handler localCollectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With three local cars, the fetches go to indexes 0, 1 and 2; after the third
				// success requestPostion is 3, and the list is shown.
				requestPostion += 1;
				if (requestPostion < collectList.size()) {
					loadLocalCollect();
				} else {
					mycar_pw.stopSpinning();
					mycar_pw.setVisibility(View.GONE);
					mycar_lv.setVisibility(View.VISIBLE);
					if (focusCarAdapter == null) {
						focusCarAdapter = new FocusCarAdapter(MyCarActivity.this,
								collectList, mycar_lv);
						mycar_lv.setAdapter(focusCarAdapter);
					} else {
						focusCarAdapter.refreshDatas(collectList);
					}
				}
				break;
			// A failure ends the whole chain; later cars are not fetched and the list stays
			// hidden.
			case -1:
				mycar_pw.stopSpinning();
				mycar_pw.setVisibility(View.GONE);
				Toast.makeText(MyCarActivity.this, "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler focusHandler = new Handler() {
		// Handles the reply to the add-to-collection post from onActivityResult. Results 1 and 0
		// both reload page 1, which onActivityResult already reset; 0 also shows the server's
		// message.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				loadData();
				Toast.makeText(MyCarActivity.this, "添加成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				loadData();
				String info = (String) msg.obj;
				Toast.makeText(MyCarActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(MyCarActivity.this, "连接服务器失败，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycar_rlyt_back:
			this.finish();
			break;
		case R.id.mycar_rlyt_plus:
			Intent intent = new Intent(MyCarActivity.this,
					PriceBrandActivity.class);
			// The result comes back in onActivityResult with resultCode 1.
			startActivityForResult(intent, 1);
			break;
		}
	}

	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Position of the bottom visible row: with firstVisibleItem 12 and 9 visible rows it
			// is 20, which is the footer's position when 20 cars are loaded.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when the footer is in view, the list has stopped scrolling
			// (state 0 is idle), more pages may exist and no load is running.
			if (lastItem == collectList.size() && scrollState == 0 && isMore
					&& !isLoading) {
				isLoading = true;
				pageIndex++;
				loadData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onActivityResult before onResume, so after a car is picked carId is
		// nonzero and this reload is skipped; the list stays as the add flow leaves it until an
		// item click resets carId.
		if (carId == 0) {
			mycar_pw.setVisibility(View.VISIBLE);
			mycar_pw.spin();
			mycar_lv.setVisibility(View.GONE);
			if (LocalApplication.getInstance().sharereferences.getBoolean(
					"loginState", false)) {
				// A fresh server load resets paging and clears the list, so pages are not appended
				// twice.
				pageIndex = 1;
				isLoading = false;
				isMore = true;
				collectList.clear();
				loadData();
			} else {
				collectList.clear();
				// Local loading restarts the detail chain from the first car.
				requestPostion = 0;
				loadLocalData();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			carId = data.getExtras().getInt("carId");
			carName = data.getExtras().getString("carName");
			carPrice = data.getExtras().getString("carPrice");
			mycar_pw.setVisibility(View.VISIBLE);
			mycar_pw.spin();
			mycar_lv.setVisibility(View.GONE);
			if (LocalApplication.getInstance().sharereferences.getBoolean(
					"loginState", false)) {
				// Paging is reset here so that the loadData call in focusHandler fetches page 1.
				pageIndex = 1;
				isLoading = false;
				isMore = true;
				collectList.clear();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String uid = LocalApplication.getInstance().sharereferences
								.getString("uid", "");
						String session = LocalApplication.getInstance().sharereferences
								.getString("session", "");

						JSONObject json = new JSONObject();
						try {
							json.put("uid", uid);
							json.put("valueId", carId);
							json.put("type", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Same envelope as loadData, but with msgType 102 and a body naming the
						// picked car as valueId.
						String param = "{msgType:102," + "session:" + "'"
								+ session + "'" + "," + "uid:" + uid + ","
								+ "clientType:1," + "param:" + json.toString()
								+ "}";
						String codeParam = Base64Util.base64Encode(param.getBytes());
						postCollect = new AsyncHttpPostCollect(focusHandler);
						postCollect.setParams(codeParam);
					}
				}).start();
			} else {
				mycar_pw.stopSpinning();
				mycar_pw.setVisibility(View.GONE);
				mycar_lv.setVisibility(View.VISIBLE);

				CollectCar collectCar = CollectCarService.getInstance()
						.queryByCarId(carId);
				// Without a login, the car is saved locally only if no record with this id exists
				// yet, and its cover image URL is built from carId.
				if (collectCar == null) {
					collectCar = new CollectCar();
					collectCar.setId(carId);
					collectCar.setAlias_name(carName);
					String carUrl = "http://img.carimages.example/file/a/carcover/"
							+ carId + "/" + carId + "_4.jpg";
					collectCar.setPicture(carUrl);
					collectCar.setDealer_price(carPrice);
					collectCar.setMerchants_min(0.0);
					collectCar.setCreate_time(new Date());
					CollectCarService.getInstance()
							.insertCollectCar(collectCar);

					// Rebuilds the list from the store, which now includes the new car, and
					// refetches the details of every car from the first one.
					requestPostion = 0;
					loadLocalData();
					Toast.makeText(MyCarActivity.this, "添加成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyCarActivity.this, "亲，收藏夹已存在",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
}
