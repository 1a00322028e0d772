/*
 * Lists price entries for the host activity's car in the selected city, loading 20 records at a
 * time. initData requests the current record window from startRcord to endRecord. The handler
 * appends each reply to pirceList, creates the adapter for the first page and refreshes it for
 * later pages, adding a loading footer when a first page comes back full. The scroll listener
 * moves the window forward by pageSize and requests again when scrolling stops on the row after
 * the last entry, guarded by isLoading and isMore. refreshList resets the window, flags and data,
 * then starts over.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.CarDetailActivity;
import com.norvitix.activity.CarPriceDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarSetPirceAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.http.AsyncHttpGetCarSetPrice;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

public class CarPriceFragment extends Fragment {

	private ProgressWheel car_price_pw;
	private TextView car_price_tv;
	private ListView car_price_lv;
	private CarSetPirceAdapter carPriceAdapter;

	private CarDetailActivity carDetailActivity;
	private AsyncHttpGetCarSetPrice getCarPrice;
	/**
	 * Start of the window, counted from 1: 1, 21, 41 and so on, while endRecord runs 20, 40, 60.
	 */
	private int startRcord;
	private int endRecord = 20;
	private int pageSize = 20;// 每次加载20条数据
	private List<CarSetPirce> pirceList;// 全局数据

	private boolean isLoading = false;// 放止重复提交
	private boolean isMore = true;// 判断是否加载完

	private LinearLayout listview_loading_llyt;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		carDetailActivity = (CarDetailActivity) activity;

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.car_detail_price_main, container,
				false);

		car_price_pw = (ProgressWheel) view.findViewById(R.id.car_price_pw);
		car_price_tv = (TextView) view.findViewById(R.id.car_price_tv);
		car_price_lv = (ListView) view.findViewById(R.id.car_price_lv);
		car_price_pw.setText("loading");
		car_price_pw.spin();
		startRcord = 1;

		// Created once per view; refreshList empties it rather than replacing it.
		pirceList = ListUtil.newArrayList();

		listview_loading_llyt = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);
		car_price_lv.setOnScrollListener(new ListViewOnScrollListener());
		car_price_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows at or beyond the data count, such as the footer at index 20 when there are
				// 20 entries, are ignored.
				if (position >= pirceList.size()) {
					return;
				}

				Intent intent = new Intent(carDetailActivity,
						CarPriceDetailActivity.class);

				intent.putExtra("carprice", pirceList.get(position));
				intent.putExtra("name", carDetailActivity.name);
				intent.putExtra("id", carDetailActivity.id);
				startActivity(intent);

			}
		});
		initData();

		return view;
	}

	private void initData() {

		getCarPrice = new AsyncHttpGetCarSetPrice(handler);
		// The city code comes from preferences and defaults to 2501 when none is stored.
		getCarPrice.setParams(
				carDetailActivity.id,
				LocalApplication.getInstance().sharereferences.getInt(
						"selectCityCode", 2501), startRcord, endRecord);
		getCarPrice.getPrice();
	}

	/**
	 * Resetting startRcord to 1 makes the handler treat the next reply as a first page again, so
	 * it builds a new adapter and decides on the footer anew.
	 */
	public void refreshList() {

		car_price_lv.setVisibility(View.GONE);
		car_price_tv.setVisibility(View.GONE);
		car_price_lv.removeFooterView(listview_loading_llyt);
		car_price_lv.setAdapter(null);

		car_price_pw.spin();
		car_price_pw.setVisibility(View.VISIBLE);

		startRcord = 1;
		endRecord = 20;
		isLoading = false;
		isMore = true;
		pirceList.clear();
		initData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				List<CarSetPirce> result = (List<CarSetPirce>) msg.obj;
				// Appended before the size check, so an empty reply leaves the list unchanged.
				pirceList.addAll(result);

				if (result.size() > 0) {

					// True only for the first window (startRcord 1); later windows start at 21 or
					// above.
					if (startRcord < pageSize) {

						car_price_pw.stopSpinning();
						car_price_pw.setVisibility(View.GONE);

						car_price_lv.setVisibility(View.VISIBLE);

						carPriceAdapter = new CarSetPirceAdapter(carDetailActivity,
								pirceList, carDetailActivity.name);

						// The footer, which is also what triggers further loads, is added only
						// when exactly 20 records came back; a shorter first page gets no footer.
						if (result.size() == pageSize) {

							car_price_lv.addFooterView(listview_loading_llyt);

						}
						car_price_lv.setAdapter(carPriceAdapter);

					} else {

						// Later pages reuse the existing adapter with the same accumulated list.
						carPriceAdapter.refreshDatas(pirceList);

					}

				} else {

					// An empty first page shows a message. An empty later page removes the footer
					// and sets isMore to false, which stops further scroll loads.
					if (startRcord < pageSize) {

						car_price_pw.stopSpinning();
						car_price_pw.setVisibility(View.GONE);

						car_price_tv.setVisibility(View.VISIBLE);
						car_price_tv.setText("服务器暂无数据");

					} else {

						car_price_lv.removeFooterView(listview_loading_llyt);

						carDetailActivity.showToast("已没有更多信息");

						isMore = false;
					}
				}
				break;

			case -1:

				// A failure on the first page replaces the spinner with a message. Failures on
				// later pages move the window back a page and show a toast.
				if (startRcord == 1) {

					car_price_pw.stopSpinning();
					car_price_pw.setVisibility(View.GONE);
					car_price_tv.setVisibility(View.VISIBLE);
					car_price_tv.setText("连接服务器超时，请检查网络后重试");
				} else {

					// Moving the window back lets the next scroll retry the same page: a failed
					// request for 21 to 40 returns to 1 to 20, and the next scroll asks for 21 to
					// 40 again.
					startRcord = startRcord - pageSize;
					endRecord = endRecord - pageSize;
					carDetailActivity.showToast("连接服务器超时，请检查网络后重试");

				}

				break;

			default:
				break;

			}
			// Cleared after every message, success or failure, so that scrolling can request
			// again.
			isLoading = false;
		}

	};

	private class ListViewOnScrollListener implements
			android.widget.AbsListView.OnScrollListener {

		/**
		 * Adapter-view index of the last visible row, updated on every scroll callback.
		 */
		private int lastItem;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// The index equals pirceList.size() when the row just after the last entry, where the
			// footer sits, is visible; for example, with 20 entries that is row 20.
			if (lastItem == pirceList.size()) {

				if (scrollState == SCROLL_STATE_IDLE) {

					// isLoading is set before the request and cleared by the handler, so repeated
					// idle events never send a second request while one is pending.
					if (isMore == true && isLoading == false) {

						isLoading = true;

						// Moves the window one page forward, for example from 1 to 20 to 21 to 40.
						startRcord = startRcord + pageSize;
						endRecord = endRecord + pageSize;

						initData();

					}
				}

			}

		}

	}
}
