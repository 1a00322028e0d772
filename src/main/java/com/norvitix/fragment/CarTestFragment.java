/*
 * Shows a car's review articles as a paged list inside CarDetailActivity, and opens one in
 * NewsDetailAction when it is tapped. onCreateView resets the paging state and calls initData,
 * which asks AsyncHttpGetCarTest for page pageIndex of pageSize items for the host's id. The
 * results come back to handler, which appends them to reportList and either builds the adapter or
 * refreshes it. The scroll listener asks for the next page when the footer row is reached at rest;
 * isLoading blocks overlapping requests and isMore stops them after an empty page.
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
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarTestAdapter;
import com.norvitix.entity.CarTestReport;
import com.norvitix.http.AsyncHttpGetCarTest;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * 车型详情——评测Fragment
 * 
 */
public class CarTestFragment extends Fragment {
	private CarDetailActivity carDetailActivity;
	
	private ProgressWheel car_test_pw;
	private TextView car_test_tv;
	private ListView car_test_lv;
	private AsyncHttpGetCarTest getCarTest;
	private List<CarTestReport> reportList;
	private CarTestAdapter carTestAdapter;
	
	private LinearLayout listview_loading_llyt;
	
	private int pageIndex;
	private int pageSize = 20;
	private boolean isLoading = false;
	private boolean isMore = true;
	private int lastItem;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a CarDetailActivity, because its id selects the car and its showToast
		// reports paging messages.
		carDetailActivity = (CarDetailActivity) activity;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_detail_test_main, container, false);
		car_test_pw = (ProgressWheel) view.findViewById(R.id.car_test_pw);
		car_test_tv = (TextView) view.findViewById(R.id.car_test_tv);
		car_test_lv = (ListView) view.findViewById(R.id.car_test_lv);
		car_test_pw.setText("loading");
		car_test_pw.spin();
		
		pageIndex = 1;
		isMore = true;
		reportList = ListUtil.newArrayList();
		
		// Inflated without a parent because it is only used as the list footer, which is added
		// after a full first page.
		listview_loading_llyt = (LinearLayout) inflater.inflate(R.layout.listview_loading_view, null);
		
		car_test_lv.setOnScrollListener(new ListViewOnScrollListener());
		
		car_test_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at index reportList.size(), so taps on it end up here and
				// are ignored.
				if(position >= reportList.size()) {
					return;
				}
				Intent intent = new Intent(carDetailActivity,NewsDetailAction.class);
				intent.putExtra("id", reportList.get(position).getId());
				intent.putExtra("count", reportList.get(position).getComment_count());
				intent.putExtra("title", reportList.get(position).getTitle());
				startActivity(intent);
			}
		});
		
		initData();
		
		return view;
	}
	
	private void initData() {
		getCarTest = new AsyncHttpGetCarTest(handler);
		getCarTest.setParams(carDetailActivity.id, pageIndex, pageSize);
		getCarTest.getTest();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				List<CarTestReport> tmp = (List<CarTestReport>) msg.obj;
				reportList.addAll(tmp);
				if(tmp.size() > 0) {
					if(pageIndex == 1) {
						car_test_pw.stopSpinning();
						car_test_pw.setVisibility(View.GONE);
						car_test_lv.setVisibility(View.VISIBLE);
						carTestAdapter = new CarTestAdapter(carDetailActivity, reportList , car_test_lv);
						// Only a full first page (20 of 20) suggests that more data exists, so
						// only then is a footer shown. With 12 items there is no footer, the
						// scroll listener can never reach index reportList.size(), and no further
						// page is requested.
						if(tmp.size() == pageSize) {
							car_test_lv.addFooterView(listview_loading_llyt);
						}
						// The footer is added before setAdapter, which older ListView versions
						// require.
						car_test_lv.setAdapter(carTestAdapter);
					} else {
						carTestAdapter.refreshDatas(reportList);
					}
				} else {
					if(pageIndex == 1) {
						car_test_pw.stopSpinning();
						car_test_pw.setVisibility(View.GONE);
						car_test_tv.setVisibility(View.VISIBLE);
						car_test_tv.setText("服务器暂无数据");
					} else {
						car_test_lv.removeFooterView(listview_loading_llyt);
						carDetailActivity.showToast("已没有更多信息");
						isMore = false;
					}
				}
				break;
			case -1:
				if(pageIndex == 1) {
					car_test_pw.stopSpinning();
					car_test_pw.setVisibility(View.GONE);
					car_test_tv.setVisibility(View.VISIBLE);
					car_test_tv.setText("连接服务器超时，请检查网络后重试");
				} else {
					// Undoes the increment made by the scroll listener, so the next scroll at the
					// end retries the same page.
					pageIndex--;
					carDetailActivity.showToast("连接服务器超时，请检查网络后重试");
				}
				break;

			default:
				break;
			}
			// Cleared after every message, so a failed or empty page still lets later scrolls
			// trigger a load.
			isLoading = false;
		}
	};
	
	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last visible row. For example, if row 15 is the first visible and 6
			// rows show, this gives 20, which is the footer's index after 20 items have loaded.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(lastItem == reportList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if(isMore && !isLoading) {
					isLoading = true;
					// pageIndex is raised before the request, and handler lowers it again on a
					// timeout.
					pageIndex++;
					initData();
				}
			}
		}
	}
}
