/*
 * Shows a paged list of car test reports for the host activity's car and opens a detail screen
 * when a row is tapped. onCreateView resets paging, wires the list listeners and requests page 1,
 * while the scroll listener asks for the next page once the list settles with the footer in view.
 * Each request reports to the handler, which grows the shared models list and either builds the
 * adapter on page 1 or refreshes it later. The page, hasMore and isQuerying fields are shared
 * between the scroll listener and the handler to keep one request in flight.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.api.CarTestReportRequest;
import com.norvitix.activity.R;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.adapter.CarTestReportAdapter;
import com.norvitix.entity.CarTestReport;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * Car testing Fragment
 */
public class CarTestFragment extends BaseV4Fragment {
	// Host activity
	private CarSetInfoActivity activity;

	private ProgressWheel progressWheel;
	private TextView statusText;

	private ListView listView;
	private CarTestReportAdapter adapter;

	// Load more view
	private LinearLayout loadingMoreView;

	// Index of the last visible item
	private int lastVisibleIndex;
	// The current page number
	private int page;
	// The page size
	private int pageSize = 20;

	// Whether being queried
	private boolean isQuerying = false;
	// whether there are more data
	private boolean hasMore = true;

	private List<CarTestReport> models;

	// Test report loader
	private CarTestReportRequest loader;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a CarSetInfoActivity; loadReports reads its carId and
		// the handler calls its showToast.
		this.activity = (CarSetInfoActivity) activity;
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_detail_test_main, container, false);
		progressWheel = (ProgressWheel) view.findViewById(R.id.car_test_pw);
		statusText = (TextView) view.findViewById(R.id.car_test_tv);
		listView = (ListView) view.findViewById(R.id.car_test_lv);

		progressWheel.setText("loading");
		progressWheel.startSpinning();
		// Paging state is reset here so a recreated view starts again from page 1 with an empty
		// list.
		page = 1;
		hasMore = true;
		models = ListUtil.newList();

		// loading more view
		loadingMoreView = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);

		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The loading footer has no report behind it
				if (position >= models.size()) {
					return;
				}
				String carTestId=models.get(position).getId();
				Intent intent = new Intent(activity, NewsDetailAction.class);
				// The id is parsed to an int for the extra; an id that is not a decimal integer
				// throws NumberFormatException.
				intent.putExtra("id",Integer.parseInt(carTestId));
				startActivity(intent);
			}
		});

		loadReports();
		
		return view;
	}


	// load the test report list
	private void loadReports() {
		// A new request is made for every page, each reporting back to the same handler.
		loader = new CarTestReportRequest(handler);
		loader.appendQuery(activity.carId, page, pageSize);
		loader.fetch();
	}

	// list view slide listening
	private class ScrollListener implements OnScrollListener {
		@SuppressWarnings("UnusedParameters")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Example: first item 10 with 11 visible gives index 20; with 20 models the footer
			// sits at index 20, so this equals models.size() only when the footer is on screen.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}

		@SuppressWarnings("UnusedParameters")
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling has stopped
			if (lastVisibleIndex == models.size()
					&& scrollState == SCROLL_STATE_IDLE) {
				// The last visible line instructions is equal to the end of the
				// list instructions, is sliding to the end of the show data
				if (hasMore && !isQuerying) {
					// The flag is set before the fetch so a second idle event cannot start another
					// page; the handler clears it.
					isQuerying = true;
					// The page is advanced before the request, and the handler undoes it on code
					// -1.
					page++;
					loadReports();
				}
			}
		}
	}
	
	@SuppressWarnings("HandlerLeak")
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<CarTestReport> newItems = (List<CarTestReport>) msg.obj;
				// New items are appended before the size check, so models holds every page loaded
				// so far.
				models.addAll(newItems);
				if (newItems.size() > 0) {
					if(page == 1){
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						adapter = new CarTestReportAdapter(activity, models, listView);
						// The footer is added only when the first page came back full, e.g. 20 of
						// 20; without it lastVisibleIndex never reaches models.size(), so no more
						// pages are requested.
						if (newItems.size() == pageSize) {
							listView.addFooterView(loadingMoreView);
						}
						listView.setAdapter(adapter);
					}else{
						// Later pages reuse the adapter, handing it the whole accumulated list.
						adapter.replaceItems(models);
					}
				} else {
					if(page == 1){
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						statusText.setVisibility(View.VISIBLE);
						statusText.setText("\u670d\u52a1\u5668\u6682\u65e0\u6570\u636e");
					}else{
						// An empty later page ends paging: the footer goes and hasMore is cleared,
						// so scrolling no longer triggers requests.
						listView.removeFooterView(loadingMoreView);
						activity.showToast("\u5df2\u6ca1\u6709\u66f4\u591a\u4fe1\u606f");
						hasMore = false;
					}
				}
				break;
			case -1:
				if (page == 1) {
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
				} else {
					// The page advanced by the scroll listener is rolled back so the next scroll
					// asks for the same page again.
					page--;
					activity.showToast("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
				}
				break;
			}
	    	// Cleared after every message, including unhandled codes, so further scrolling can
	    	// load again.
	    	isQuerying = false;
		}
	};

}
