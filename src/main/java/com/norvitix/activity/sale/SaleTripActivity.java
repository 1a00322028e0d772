/*
 * Shows a history of sales as a list. Each pull-down asks TemaihuiHistoryApi for the next page and
 * puts the new items above the ones already shown. The query sends a timestamp taken from the
 * device clock minus a stored offset. Pull-down is switched off once a page comes back empty or
 * with fewer than 5 items. Row taps open the web or native detail screen.
 */
package com.norvitix.activity.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.TripAdapter;
import com.norvitix.api.TemaihuiHistoryApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Sale;
import com.norvitix.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleTripActivity extends BaseActivity implements TripAdapter.OnTripClickListener, XListView.XListViewListener{
	private XListView listView;
	private TripAdapter adapter;
	//时间格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm");
	//存放数据的列表
	private ArrayList<Sale> saleList = new ArrayList<Sale>();
	//时间戳
	private String timestamp = "" + (System.currentTimeMillis() - LocalApplication.getInstance().preferences.getLong("offset", 0L));
	private int initialPage = 1;
	/**
	 * Advanced by onRefresh, reset to initialPage by onLoadMore, and stepped back in onFailure so
	 * a failed page is asked for again.
	 */
	private int currentPage = 1;
	private View headView;
	private boolean hasMore = true;//是否还有更多数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_trip);
		initUIAcionBar("特卖汇行程");
		initViews();
		adapter = new TripAdapter(mContext,saleList,this);
		listView.setAdapter(adapter);
		loadTrips();

	}

	private void initViews(){
		listView = (XListView) findViewById(R.id.sale_trip_listview);
		listView.setRefreshTime(dateFormat.format(new Date()));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// A pull-down loads older history rather than reloading: it asks for the next page, which
		// onSuccess puts in front of the current rows.
		currentPage++;
		loadTrips();
	}

	@Override
	public void onLoadMore() {
		timestamp = "0";
		currentPage = initialPage;
		loadTrips();
	}

	private void loadTrips(){
		// With an empty timestamp no request is sent and only the refresh animation stops.
		if(!TextUtils.isEmpty(timestamp)) {
			new TemaihuiHistoryApi().getTemaihuiHistory(timestamp, currentPage, new com.norvitix.util.http.ResponseCallback() {
				@Override
				public void onSuccess(Object obj) {
					listView.stopRefresh();
					List<Sale> tempList = new ArrayList<Sale>();
					// Copies the current rows before clearing, so the rebuilt list is the new page
					// followed by the old rows, e.g. 3 old plus 5 new gives 8 rows with the new 5
					// first.
					tempList.addAll(saleList);
					List<Sale> list = (List<Sale>) obj;
					if (list == null || list.size() == 0) {
						listView.removeHeaderView(headView);
						listView.setPullRefreshEnable(false);
					} else {
						// A short page (under 5 items) is taken to be the last one, so pull-down
						// is disabled afterwards.
						if (list.size() < 5) {
							listView.removeHeaderView(headView);
							listView.setPullRefreshEnable(false);
						}
						//新数据放在已有数据之前
						saleList.clear();
						saleList.addAll(list);
						saleList.addAll(tempList);
						adapter.notifyDataSetChanged();
						// On the first page the list jumps to its last row.
						if (currentPage == initialPage)
							listView.setSelection(adapter.getCount() - 1);
					}
				}

				@Override
				public void onFailure(String msg) {
					if (currentPage > initialPage) {
						currentPage--;
					}
					listView.stopRefresh();
				}
			});
		}else{
			listView.stopRefresh();
		}
	}

	/**
	 * 点击列表条目的逻辑
	 * @param position
	 * @param isWebVersion
     */
	@Override
	public void onClick(int position, boolean isWebVersion) {
		// The adapter says which kind of detail the row needs: web rows pass only the id as
		// saleId, others pass the whole Sale.
		if (isWebVersion) {
			Intent intent = new Intent(mContext,SaleWebDetailActivity.class);
			intent.putExtra("saleId", saleList.get(position).id+"");
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext,SaleInfoActivity.class);
			intent.putExtra("sale", saleList.get(position));
			startActivity(intent);
		}
	}

}
