/*
 * Shows a pull-to-refresh news list topped by a looping headline carousel, keeping both data sets
 * and the page index on the hosting MainActivity so a recreated view can reuse them. onCreateView
 * renders the cached lists, or calls initData to fire the headline and list requests. Their
 * replies reach the handler as message 1 (list), 2 (headlines) or -1 (timeout), which update the
 * shared lists and call initList or initListHead. The flags isUpdate, isHeadUpdate, isLoading and
 * isMore pick the first-load, refresh or load-more path. A scheduler started in onStart posts
 * message 3 every five seconds to advance the carousel, and NewsPageChangeListener jumps from the
 * wrapped end copies back to the real pages.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.MainActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.NewsHeadAdapter;
import com.norvitix.adapter.NewsImportantAdapter;
import com.norvitix.entity.NewsListItem;
import com.norvitix.http.AsyncHttpGetNewsHead;
import com.norvitix.http.AsyncHttpGetNewsList;
import com.norvitix.service.NewsHistoryService;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.listview.PullToRefreshBase;
import com.norvitix.view.listview.PullToRefreshListView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewsImportantFragment extends Fragment {

	/**
	 * Set in onAttach; holds newsList, newsHeadList and importantPageIndex, which every method
	 * here reads and writes.
	 */
	private MainActivity mainActivity;

	private ProgressWheel news_important_pw;
	private TextView news_important_tv;// 提示文字
	private PullToRefreshListView news_important_lv;
	private ListView listView;
	private NewsImportantAdapter newsImportantAdapter;

	private AsyncHttpGetNewsHead getNewsHead;
	private AsyncHttpGetNewsList getNewsList;
	private LinearLayout listview_loading_llyt;
	private FrameLayout head_pager_llyt;
	private ViewPager news_important_head_vp;
	private NewsHeadAdapter newsHeadAdapter;
	private TextView news_important_head_tv;
	private TextView news_important_head_tv1;
	private TextView news_important_head_tv2;
	private TextView news_important_head_tv3;
	private TextView news_important_head_tv4;
	private TextView news_important_head_tv5;
	private List<TextView> textViewList;
	/**
	 * Sent with each list request; a first page of exactly this size is what adds the load-more
	 * footer.
	 */
	private int pageSize = 20;
	/**
	 * isLoading blocks a second load-more until message 1 or -1 clears it; isMore is cleared once
	 * a later page comes back empty.
	 */
	private boolean isLoading = false;
	private boolean isMore = true;// 刷新加载更多标记
	private boolean isUpdate = false;// 刷新列表标记
	private boolean isHeadUpdate = false;// 刷新头条标记

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Carousel position, written by ScrollTask on the scheduler thread and by onPageSelected on
	 * the UI thread.
	 */
	private int currentItem = 0;

	@Override
	public void onAttach(Activity activity) {// 页面初始化的执行
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {// fragment 的具体窗口显示执行
		View view = inflater.inflate(
				R.layout.fragment_news_important_main, container, false);

		news_important_pw = (ProgressWheel) view
				.findViewById(R.id.news_important_pw);// loading
		news_important_tv = (TextView) view
				.findViewById(R.id.news_important_tv);

		news_important_lv = (PullToRefreshListView) view
				.findViewById(R.id.news_important_lv);
		news_important_pw.setText("loading");
		news_important_pw.spin();

		// Header and footer views are added to this inner ListView, not to the pull-to-refresh
		// wrapper.
		listView = news_important_lv.getRefreshableView();

		textViewList = ListUtil.newArrayList();
		// Inflated without a parent; these views are attached later as footer and header only when
		// the data calls for them.
		listview_loading_llyt = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);
		head_pager_llyt = (FrameLayout) inflater
				.inflate(R.layout.head_pager_view, null);
		news_important_head_vp = (ViewPager) head_pager_llyt
				.findViewById(R.id.news_important_head_vp);
		news_important_head_tv = (TextView) head_pager_llyt
				.findViewById(R.id.news_important_head_tv);
		news_important_head_tv1 = (TextView) head_pager_llyt
				.findViewById(R.id.news_important_head_tv1);
		news_important_head_tv2 = (TextView) head_pager_llyt
				.findViewById(R.id.news_important_head_tv2);
		news_important_head_tv3 = (TextView) head_pager_llyt
				.findViewById(R.id.news_important_head_tv3);
		news_important_head_tv4 = (TextView) head_pager_llyt
				.findViewById(R.id.news_important_head_tv4);
		news_important_head_tv5 = (TextView) head_pager_llyt
				.findViewById(R.id.news_important_head_tv5);

		// Order matters: the indicator for carousel page i is textViewList index i-1, and hiding
		// starts from the end of the list.
		textViewList.add(news_important_head_tv1);
		textViewList.add(news_important_head_tv2);
		textViewList.add(news_important_head_tv3);
		textViewList.add(news_important_head_tv4);
		textViewList.add(news_important_head_tv5);

		news_important_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Auto-scroll stops during a refresh; initListHead's refresh branch or the
						// timeout branch starts a fresh scheduler once it is shut down.
						if (scheduledExecutorService != null) {
							scheduledExecutorService.shutdown();
						}

						// Update the LastUpdatedLabel
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										DateUtil.formatDate(
												"yyyy-MM-dd HH:mm:ss",
												new Date()));

						// With both flags set, the list request asks for page 1 and the headline
						// reply replaces the list instead of appending to it.
						isUpdate = true;
						isHeadUpdate = true;
						initData();

					}
				});

		news_important_lv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The page index is raised before the request; a timeout in the handler
						// lowers it back so the same page is asked for again.
						if (isMore && !isLoading) {
							isLoading = true;
							listview_loading_llyt.setVisibility(View.VISIBLE);
							mainActivity.importantPageIndex++;
							loadData();
						}
					}
				});

		news_important_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// List rows sit two positions after their newsList entry (position 2 is
						// newsList[0]); a position beyond the list, such as the footer, is
						// ignored.
						if (position - 2 >= mainActivity.newsList.size()) {
							return;
						}
						// 记录浏览历史
						NewsListItem current = mainActivity.newsList
								.get(position - 2);
						// Stamps the time of viewing before the item is stored in the browsing
						// history.
						current.setInsert_time(new Date());
						NewsHistoryService.getInstance().insertNewsHistory(
								current);

						Intent intent = new Intent(mainActivity,
								NewsDetailAction.class);
						intent.putExtra("id",
								mainActivity.newsList.get(position - 2)
										.getId());
						intent.putExtra("count",
								mainActivity.newsList.get(position - 2)
										.getComment_count());
						intent.putExtra("like",
								mainActivity.newsList.get(position - 2)
										.getLike_count());
						// Prefers the short title and falls back to the full title when it is
						// blank.
						if (StringUtil.isNotBlank(mainActivity.newsList
								.get(position - 2).getTitle_simple())) {
							intent.putExtra("title",
									mainActivity.newsList.get(position - 2)
											.getTitle_simple());
						} else {
							intent.putExtra("title",
									mainActivity.newsList.get(position - 2)
											.getTitle());
						}
						startActivity(intent);

					}
				});

		// Reset because the view is rebuilt; initList creates a new adapter when it finds null.
		newsImportantAdapter = null;
		// The cached lists are reused only when both are non-empty; otherwise both requests run
		// again.
		if (ListUtil.isNotEmpty(mainActivity.newsHeadList)
				&& ListUtil.isNotEmpty(mainActivity.newsList)) {
			initListHead();
			initList(mainActivity.newsList);
		} else {
			initData();
		}

		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// The headline and list requests run independently, so their replies may reach the handler
		// in either order.
		getNewsHead = new AsyncHttpGetNewsHead(handler);
		getNewsHead.getNewsHead();

		loadData();
	}

	/**
	 * 加载列表
	 */
	private void loadData() {
		getNewsList = new AsyncHttpGetNewsList(handler);
		// A refresh always asks for page 1; the handler sets importantPageIndex back to 1 when
		// that reply arrives.
		getNewsList.setParams(isUpdate ? 1 : mainActivity.importantPageIndex, pageSize);
		getNewsList.getNewsList();

	}

	/**
	 * 加载头条
	 */
	private void initListHead() {

		// The list includes the two wrap copies, so one real headline already gives size 3.
		if (mainActivity.newsHeadList.size() > 0) {

			// The first build creates the adapter and adds the header once; the refresh path
			// reuses the adapter built then.
			if (!isHeadUpdate) {

				newsHeadAdapter = new NewsHeadAdapter(mainActivity,
						mainActivity.newsHeadList);
				news_important_head_vp.setAdapter(newsHeadAdapter);
				news_important_head_vp
						.setOnPageChangeListener(new NewsPageChangeListener());
				// Position 1 is the first real headline, since position 0 holds a copy of the last
				// one.
				news_important_head_vp.setCurrentItem(1);

				// 少于5张时候，隐藏后面多余的textview
				if (mainActivity.newsHeadList.size() < 7) {
					// Hides 7 minus the wrapped size, that is 5 minus the real count: 3 headlines
					// give size 5, so tv5 and tv4 are hidden; 5 or more hide none.
					for (int i = 0; i < (7 - mainActivity.newsHeadList
							.size()); i++) {
						textViewList.get(textViewList.size() - 1 - i)
								.setVisibility(View.GONE);
					}
				}
				listView.addHeaderView(head_pager_llyt);

			} else {
				newsHeadAdapter.refreshDatas(mainActivity.newsHeadList);
				news_important_head_vp.setCurrentItem(1);
				isHeadUpdate = false;
				// A shut-down executor cannot be restarted, so a new one is created to resume
				// auto-scroll.
				if (scheduledExecutorService.isShutdown()) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(
							new ScrollTask(), 5L,
							5L, TimeUnit.SECONDS);
				}
			}
		}

	}

	/**
	 * 渲染列表
	 * 
	 * @param tmp 本次获取的数据
	 */
	private void initList(List<NewsListItem> tmp) {

		// tmp is only the page just fetched, while newsList already holds every loaded page; the
		// adapter is always given newsList.
		if (tmp.size() > 0) {
			if (mainActivity.importantPageIndex == 1) {// 第一页

				// First load: the spinner is replaced by the list, and the footer appears only if
				// the page came back full.
				if (!isUpdate) {// 不是刷新

					news_important_pw.stopSpinning();
					news_important_pw.setVisibility(View.GONE);
					newsImportantAdapter = new NewsImportantAdapter(
							mainActivity, mainActivity.newsList, listView);
					if (mainActivity.newsList.size() == pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(newsImportantAdapter);
				} else {
					// The handler removed the footer when the refresh reply arrived; it is
					// re-added here if page 1 is full.
					if (mainActivity.newsList.size() >= pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					newsImportantAdapter.refreshDatas(mainActivity.newsList);
					isUpdate = false;
					news_important_lv.onRefreshComplete();
				}
			} else {
				// The adapter can be null on a later page when onCreateView reset it while the
				// cached page index was above 1.
				if (newsImportantAdapter != null) {
					newsImportantAdapter.refreshDatas(mainActivity.newsList);
				} else {
					news_important_pw.stopSpinning();
					news_important_pw.setVisibility(View.GONE);
					newsImportantAdapter = new NewsImportantAdapter(
							mainActivity, mainActivity.newsList, listView);
					if (mainActivity.newsList.size() >= pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(newsImportantAdapter);
				}
			}

		} else {
			// An empty first page swaps the list for a message text.
			if (mainActivity.importantPageIndex == 1) {
				news_important_pw.stopSpinning();
				news_important_pw.setVisibility(View.GONE);
				news_important_lv.setVisibility(View.GONE);
				news_important_tv.setVisibility(View.VISIBLE);
				news_important_tv.setText("服务器暂无数据");
				if (isUpdate) {
					isUpdate = false;
					news_important_lv.onRefreshComplete();
				}
			} else {
				// An empty later page means the end was reached; isMore stays false until a
				// refresh reply sets it back.
				listView.removeFooterView(listview_loading_llyt);
				mainActivity.showToast("已没有更多信息");
				isMore = false;
			}

		}

	}

	/**
	 * Both async request classes and ScrollTask post their results here, so all view updates run
	 * on this handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:// 渲染列表
				// A non-empty headline list is wrapped for a looping carousel: the
				// last item goes in front and the first at the end, so A,B,C becomes C,A,B,C,A.
				// Position 1 is the first real page.
				List<NewsListItem> tmp = (List<NewsListItem>) msg.obj;
				// A refresh reply replaces the accumulated list: page index back to 1, isMore
				// restored, and the footer removed so initList can decide again.
				if (isUpdate) {
					mainActivity.importantPageIndex = 1;
					isMore = true;
					mainActivity.newsList.clear();
					listView.removeFooterView(listview_loading_llyt);
				}
				mainActivity.newsList.addAll(tmp);
				initList(tmp);
				break;
			case 2: // 渲染头条
				List<NewsListItem> tmpHead = (List<NewsListItem>) msg.obj;

				// Without a refresh, a headline reply is appended to whatever the list already
				// holds.
				if (isHeadUpdate) {
					mainActivity.newsHeadList.clear();
				}
				// An empty reply adds nothing, and initListHead then does nothing if the list is
				// empty.
				if (tmpHead.size() > 0) {
					NewsListItem head = tmpHead.get(tmpHead.size() - 1);
					NewsListItem end = tmpHead.get(0);

					mainActivity.newsHeadList.add(head);
					mainActivity.newsHeadList.addAll(tmpHead);
					mainActivity.newsHeadList.add(end);
				}

				initListHead();
				break;
			case -1:
				// A failure on page 1 or during a refresh is handled here; any other failure was a
				// load-more.
				if (mainActivity.importantPageIndex == 1 || isUpdate) {
					// On a first load the error text replaces the list; on a refresh the current
					// list stays and only a toast is shown.
					if (!isUpdate) {
						news_important_pw.stopSpinning();
						news_important_pw.setVisibility(View.GONE);
						news_important_lv.setVisibility(View.GONE);
						news_important_tv.setVisibility(View.VISIBLE);
						news_important_tv.setText("连接服务器超时，请检查网络后重试");
					} else {
						news_important_lv.onRefreshComplete();
						isUpdate = false;
						mainActivity.showToast("连接服务器超时，请检查网络后重试");
						if (scheduledExecutorService.isShutdown()) {
							scheduledExecutorService = Executors
									.newSingleThreadScheduledExecutor();
							scheduledExecutorService.scheduleAtFixedRate(
									new ScrollTask(),
									5L,
									5L,
									TimeUnit.SECONDS);
						}
					}
				} else {
					// Undoes the increment made in onLastItemVisible.
					mainActivity.importantPageIndex--;
					mainActivity.showToast("连接服务器超时，请检查网络后重试");
				}
				break;
			case 3: // 切换
				// Animated move; onPageSelected then maps a wrapped position to its real page.
				news_important_head_vp.setCurrentItem(currentItem);
				break;
			}
			// Only list replies and timeouts clear isLoading; headline and scroll messages leave
			// it set.
			if (msg.what == 1 || msg.what == -1) {
				isLoading = false;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		// A new executor each start, because onStop shuts the previous one down; the first step
		// comes after five seconds.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
				5L, 5L,
				TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {

		super.onStop();
		if (scheduledExecutorService != null) {
			// 关闭图片自动切换
			scheduledExecutorService.shutdown();
		}
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the scheduler thread and only posts message 3, so the ViewPager itself is
			// changed on the handler's thread.
			synchronized (news_important_head_vp) {
				currentItem = (currentItem + 1);
				// 更新界面
				handler.sendEmptyMessage(3);
			}
		}
	}

	private class NewsPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With A,B,C wrapped as C,A,B,C,A (size 5), landing on 0 jumps to 3 (real C) and
			// landing on 4 jumps to 1 (real A).
			currentItem = position;

			// 左到右或者循环，下标保执行正确
			if (position == 0) {
				currentItem = mainActivity.newsHeadList.size() - 2;
			} else if (position == mainActivity.newsHeadList.size() - 1) {
				currentItem = 1;
			}
			// The unanimated jump fires onPageSelected again with the real position, and that
			// second call updates the title and indicators.
			if (position != currentItem) {// 跳到对应的真实页
				news_important_head_vp.setCurrentItem(currentItem, false);
			} else {
				if (StringUtil.isNotBlank(mainActivity.newsHeadList.get(position)
						.getTitle_simple())) {
					news_important_head_tv.setText(mainActivity.newsHeadList
							.get(position).getTitle_simple());
				} else {
					news_important_head_tv.setText(mainActivity.newsHeadList
							.get(position).getTitle());
				}

				// Covers only the real pages 1 to size-2, highlighting the indicator of the
				// selected one.
				for (int i = 1; i < mainActivity.newsHeadList.size() - 1; i++) {
					if (i == position) {
						textViewList.get(i - 1)
								.setBackgroundColor(mainActivity
										.getResources()
										.getColor(
												R.color.news_head_cl_choose));
					} else {
						textViewList.get(i - 1)
								.setBackgroundColor(mainActivity
										.getResources().getColor(
												R.color.news_head_cl_unchoose));
					}
				}
			}

		}

	}

}
