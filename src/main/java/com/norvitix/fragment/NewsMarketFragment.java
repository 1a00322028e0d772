/*
 * Shows a paged list of market news with pull-to-refresh and load-on-scroll, keeping the loaded
 * items and current page in MainActivity's marketList and marketPageIndex so they outlive this
 * fragment's view. Every request goes through loadData, whose AsyncHttpGetNewsMarket replies to
 * the handler with what 1 and a list, or what -1 on failure. The handler merges the page into
 * marketList and passes it to initList, which builds or refreshes the adapter and manages the
 * loading footer. The flags isUpdate, isLoading and isMore choose the page to request and whether
 * more are fetched.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.MainActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.NewsImportantAdapter;
import com.norvitix.entity.NewsListItem;
import com.norvitix.http.AsyncHttpGetNewsMarket;
import com.norvitix.service.NewsHistoryService;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.listview.PullToRefreshBase;
import com.norvitix.view.listview.PullToRefreshListView;

import java.util.Date;
import java.util.List;

public class NewsMarketFragment extends Fragment {

	private MainActivity mainActivity;
	private ProgressWheel news_market_pw;
	private PullToRefreshListView news_market_lv;
	private TextView news_market_tv;
	private ListView listView;
	private LinearLayout listview_loading_llyt;
	private NewsImportantAdapter newsImportantAdapter;
	private AsyncHttpGetNewsMarket getNewsMarket;
	private int pageSize = 20;
	/**
	 * Set when a scroll-to-end load starts and cleared by the handler after any reply, so reaching
	 * the end again while a page is in flight does not request it twice.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes false once a later page comes back empty, which stops further scroll loads; a
	 * successful refresh sets it back to true.
	 */
	private boolean isMore = true;
	/**
	 * True during a pull-to-refresh: loadData then asks for page 1, and a successful reply
	 * replaces marketList instead of appending to it.
	 */
	private boolean isUpdate = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_market_main,
				container, false);

		news_market_pw = (ProgressWheel) view
				.findViewById(R.id.news_market_pw);
		news_market_tv = (TextView) view
				.findViewById(R.id.news_market_tv);
		news_market_lv = (PullToRefreshListView) view
				.findViewById(R.id.news_market_lv);
		news_market_pw.setText("loading");
		news_market_pw.spin();

		listView = news_market_lv.getRefreshableView();
		listview_loading_llyt = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);

		// 下拉刷新
		news_market_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新时回调
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										DateUtil.formatDate(
												"yyyy-MM-dd HH:mm:ss",
												new Date()));
						isUpdate = true;
						loadData();
					}
				});

		// 底部加载更多
		news_market_lv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// 已滑到列表最后
						if (isMore && !isLoading) {
							isLoading = true;
							// 显示加载更多的View
							listview_loading_llyt.setVisibility(View.VISIBLE);
							// The index is advanced before the request; on failure the handler
							// steps it back so the next scroll retries the same page.
							mainActivity.marketPageIndex++;
							loadData();
						}
					}
				});

		news_market_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions run one ahead of marketList (position 1 is item 0), so a
						// position at or past the list's size, such as the loading footer, is
						// ignored.
						if (position - 1 >= mainActivity.marketList.size()) {
							return;
						}
						NewsListItem newsListItem = mainActivity.marketList
								.get(position - 1);
						newsListItem.setInsert_time(new Date());
						NewsHistoryService.getInstance().insertNewsHistory(
								newsListItem);

						Intent intent = new Intent(mainActivity,
								NewsDetailAction.class);
						intent.putExtra("id",
								mainActivity.marketList.get(position - 1)
										.getId());
						intent.putExtra("count",
								mainActivity.marketList.get(position - 1)
										.getComment_count());
						intent.putExtra("like",
								mainActivity.marketList.get(position - 1)
										.getLike_count());
						if (StringUtil
								.isNotBlank(mainActivity.marketList.get(
										position - 1).getTitle_simple())) {
							intent.putExtra("title", mainActivity.marketList
									.get(position - 1).getTitle_simple());
						} else {
							intent.putExtra("title", mainActivity.marketList
									.get(position - 1).getTitle());
						}
						startActivity(intent);
					}
				});

		if (ListUtil.isNotEmpty(mainActivity.marketList)) {
			// With items already in marketList the view is being rebuilt, so no request is made;
			// the old adapter is dropped so initList builds a new one for the new ListView.
			newsImportantAdapter = null;
			initList(mainActivity.marketList);
		} else {
			// 若是第一次或活动意外销毁则执行加载
			loadData();
		}
		return view;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<NewsListItem> tmp = (List<NewsListItem>) msg.obj;
				// A successful refresh restarts paging: page 1, more pages allowed, list emptied
				// and footer removed; initList may add the footer back.
				if (isUpdate) {
					mainActivity.marketPageIndex = 1;
					isMore = true;
					mainActivity.marketList.clear();
					listView.removeFooterView(listview_loading_llyt);
				}
				mainActivity.marketList.addAll(tmp);
				initList(tmp);
				break;
			case -1:
				// A page 1 failure outside a refresh means nothing is on screen yet, so the error
				// text replaces the list; during a refresh the list stays and only a toast
				// appears.
				if (mainActivity.marketPageIndex == 1) {
					if (!isUpdate) {
						news_market_pw.stopSpinning();
						news_market_pw.setVisibility(View.GONE);
						news_market_lv.setVisibility(View.GONE);
						news_market_tv.setVisibility(View.VISIBLE);
						news_market_tv.setText("连接服务器超时，请检查网络后重试");
					} else {
						isUpdate = false;
						news_market_lv.onRefreshComplete();
						mainActivity.showToast("连接服务器超时，请检查网络后重试");
					}
				} else {
					if (isUpdate) {
						isUpdate = false;
						news_market_lv.onRefreshComplete();
					} else {
						// Undoes the increment from onLastItemVisible; for example a failed page 3
						// returns the index to 2, so the next scroll asks for page 3 again.
						mainActivity.marketPageIndex--;
					}
					mainActivity.showToast("连接服务器超时，请检查网络后重试");
				}
				break;
			default:
				break;
			}
			isLoading = false;
		}
	};

	private void loadData() {
		getNewsMarket = new AsyncHttpGetNewsMarket(handler);
		getNewsMarket.setParams(isUpdate ? 1 : mainActivity.marketPageIndex, pageSize);
		getNewsMarket.getNewsList();
	}

	/**
	 * tmp holds only the newly received items and decides empty versus non-empty, while the
	 * adapter always shows the whole marketList. Page 1 builds the adapter on a first load or
	 * refreshes it after a pull-to-refresh; later pages refresh it, or build one when it is null
	 * after a view rebuild.
	 */
	private void initList(List<NewsListItem> tmp) {
		if (tmp.size() > 0) {
			if (mainActivity.marketPageIndex == 1) {
				if (!isUpdate) {
					news_market_pw.stopSpinning();
					news_market_pw.setVisibility(View.GONE);
					newsImportantAdapter = new NewsImportantAdapter(
							mainActivity, mainActivity.marketList, listView);
					// 若返回的条数等于pageSize时，则认为还有下一页
					if (mainActivity.marketList.size() == pageSize) {
						// 如果初始化加载时返回的List长度为pageSize则添加底部View
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(newsImportantAdapter);
				} else {
					// 如果下拉刷新时返回的List长度不小于pageSize时则添加底部View
					if (mainActivity.marketList.size() >= pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					newsImportantAdapter.refreshDatas(mainActivity.marketList);
					isUpdate = false;
					news_market_lv.onRefreshComplete();
				}
			} else {
				// Null here when onCreateView restored a list past page 1; the footer is then
				// added if a full page or more is held, e.g. 40 items.
				if (newsImportantAdapter != null) {
					newsImportantAdapter.refreshDatas(mainActivity.marketList);
				} else {
					news_market_pw.stopSpinning();
					news_market_pw.setVisibility(View.GONE);
					newsImportantAdapter = new NewsImportantAdapter(
							mainActivity, mainActivity.marketList, listView);
					if (mainActivity.marketList.size() >= pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(newsImportantAdapter);
				}
			}
		} else {
			if (mainActivity.marketPageIndex == 1) {
				news_market_pw.stopSpinning();
				news_market_pw.setVisibility(View.GONE);
				news_market_lv.setVisibility(View.GONE);
				news_market_tv.setVisibility(View.VISIBLE);
				news_market_tv.setText("服务器暂无数据");
				if (isUpdate) {
					isUpdate = false;
					news_market_lv.onRefreshComplete();
				}
			} else {
				// An empty later page means the end was reached: the footer goes and isMore blocks
				// further loads.
				listView.removeFooterView(listview_loading_llyt);
				mainActivity.showToast("已没有更多信息");
				isMore = false;
			}
		}
	}
}
