/*
 * Shows paged results of a car filter search. onCreate reads five filter values and the expected
 * total from the extras, binds the list and requests page 1 through FilterCarRequest, which is
 * given the handler. Messages with what -1 mark a failure, and what 1 carries a list of cars.
 * Scrolling to the end while idle requests the next page; the loading flag allows one request at a
 * time, and the handler clears it. Results build up in cars, which backs the adapter, and tapping
 * a row opens the info screen for that car.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.api.FilterCarRequest;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.adapter.FilterCarAdapter;
import com.norvitix.entity.FilterCar;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

public class FindResultActivity extends BaseActivity {
	private FilterCarRequest carSearcher;
	private FilterCarAdapter adapter;
	private LinearLayout footerView;
	private String priceFilter = "", levelFilter = "0", paiFilter = "", bianFilter = "0", guoFilter = "0";
	/**
	 * page starts at 1 and moves up one per scroll load. total comes from the caller and decides
	 * whether more pages exist.
	 */
	private int total = -1, page = 1, pageSize = 20, lastVisibleItem = 0;
	private List<FilterCar> cars = ListUtil.newArrayList();
	private boolean loading = false;
	TextView countText;
	ListView listView;
	ProgressWheel progressWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_result_main);
		// Assumes the caller always passes a bundle.
		priceFilter = getIntent().getExtras().getString("priceChoose");
		levelFilter = getIntent().getExtras().getString("levelChoose");
		paiFilter = getIntent().getExtras().getString("paiChoose");
		bianFilter = getIntent().getExtras().getString("bianChoose");
		guoFilter = getIntent().getExtras().getString("guoChoose");
		total = getIntent().getExtras().getInt("total");
		initUIAcionBar("筛选结果");
		bindViews();
		loadCars();
	}

	@SuppressLint("InflateParams")
	private void bindViews() {
		countText = (TextView) findViewById(R.id.find_result_tv_number);
		listView = (ListView) findViewById(R.id.find_result_lv_result);
		listView.setOnItemClickListener(itemClickListener);
		progressWheel = (ProgressWheel) findViewById(R.id.find_result_pw);
		// Shows the total passed in by the caller, not how many cars have arrived.
		countText.setText(total + "");

		progressWheel.setText("loading");

		progressWheel.startSpinning();
		// The footer is attached only when total exceeds one page.
		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_loading_view, null);
		listView.setOnScrollListener(new ScrollLoadListener());
	}

	private void loadCars() {
		carSearcher = new FilterCarRequest(handler);
		// A new request is built for each page from the current page value.
		carSearcher.appendFilters(levelFilter, priceFilter, paiFilter, bianFilter, page, pageSize, guoFilter);
		carSearcher.fetch();
	}

	private class ScrollLoadListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// For example, a first visible item of 10 with 11 rows visible gives index 20.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState) {
			// With N cars loaded, index N is the footer row. For example, 20 cars with the footer
			// visible, a total of 45 and an idle list load page 2.
			if (cars.size() < total && lastVisibleItem == cars.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (loading)
					return;
				loading = true;
				page++;
				loadCars();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				progressWheel.setVisibility(View.GONE);
				// Rolls page back so that the next scroll retries the same page.
				if (page > 1)
					page--;
				Toast.makeText(FindResultActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				List<FilterCar> subCars = (List<FilterCar>) msg.obj;
				// The new cars are appended before branching, so the adapter always receives the
				// whole list.
				cars.addAll(subCars);
				if (subCars.size() > 0) {
					if (page == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new FilterCarAdapter(FindResultActivity.this, cars, listView);
						if (total > pageSize)
							listView.addFooterView(footerView);
						listView.setAdapter(adapter);
					} else {
						adapter.replaceItems(cars);
						// The footer is removed once the count reaches the caller's total.
						if (cars.size() == total)
							listView.removeFooterView(footerView);
					}
				} else {
					if (page == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						Toast.makeText(FindResultActivity.this, "服务器暂无数据", Toast.LENGTH_SHORT).show();
					} else {
						// An empty later page means no more results, so the footer is dropped.
						listView.removeFooterView(footerView);
						Toast.makeText(FindResultActivity.this, "已没有更多信息", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// Cleared after any message, so a failure does not block later scroll loads.
			loading = false;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past the car count belong to the footer and are ignored.
			if (position >= cars.size())
				return;
			Intent intent = new Intent(FindResultActivity.this, CarSetInfoActivity.class);
			intent.putExtra("id", cars.get(position).getId());
			intent.putExtra("name", cars.get(position).getAlias_name());
			startActivity(intent);
		}
	};
}
