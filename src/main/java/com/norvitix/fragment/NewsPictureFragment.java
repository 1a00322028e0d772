/*
 * Shows a paged list of picture news with pull-to-refresh and load-on-scroll; tapping an entry
 * opens its image list in NewsPictureActivity. Loaded items and the current page live in
 * MainActivity's pictureList and picturePageIndex, so a rebuilt view can redraw them without a
 * request. loadData starts an AsyncHttpGetNewsPicture that answers the handler, which merges the
 * page into pictureList and calls initList to build or refresh the adapter and footer.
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

import com.norvitix.activity.MainActivity;
import com.norvitix.activity.NewsPictureActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.NewsPictureAdapter;
import com.norvitix.entity.NewsListItem;
import com.norvitix.http.AsyncHttpGetNewsPicture;
import com.norvitix.service.NewsHistoryService;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.listview.PullToRefreshBase;
import com.norvitix.view.listview.PullToRefreshListView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class NewsPictureFragment extends Fragment {

	private MainActivity mainActivity;
	private ProgressWheel news_picture_pw;
	private PullToRefreshListView news_picture_lv;
	private TextView news_picture_tv;
	private ListView listView;
	private LinearLayout listview_loading_llyt;
	private NewsPictureAdapter pictureAdapter;
	private AsyncHttpGetNewsPicture getNewsPicture;
	/**
	 * Items per request; 20 items on the first load, or at least 20 after a refresh or view
	 * rebuild, adds the loading footer.
	 */
	private int pageSize = 20;
	private boolean isLoading = false;
	private boolean isMore = true;
	private boolean isUpdate = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity, which holds the shared list and page index; any other
		// host makes this cast throw ClassCastException.
		mainActivity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_picture_main,
				container, false);

		news_picture_pw = (ProgressWheel) view
				.findViewById(R.id.news_picture_pw);
		news_picture_tv = (TextView) view
				.findViewById(R.id.news_picture_tv);
		news_picture_lv = (PullToRefreshListView) view
				.findViewById(R.id.news_picture_lv);
		news_picture_pw.setText("loading");
		news_picture_pw.spin();

		listView = news_picture_lv.getRefreshableView();
		// Inflated without a parent because it is attached later through addFooterView.
		listview_loading_llyt = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);

		// 下拉刷新
		news_picture_lv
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
		news_picture_lv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// 已滑到列表最后
						if (isMore && !isLoading) {
							isLoading = true;
							// 显示加载更多的View
							listview_loading_llyt.setVisibility(View.VISIBLE);
							mainActivity.picturePageIndex++;
							loadData();
						}
					}
				});

		news_picture_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 1 maps to pictureList index 0; positions beyond the list, such
						// as the footer, do nothing.
						if (position - 1 >= mainActivity.pictureList.size()) {
							return;
						}
						NewsListItem newsListItem = mainActivity.pictureList
								.get(position - 1);
						// The item is stamped with the time it was opened before being saved to
						// the reading history.
						newsListItem.setInsert_time(new Date());
						NewsHistoryService.getInstance().insertNewsHistory(
								newsListItem);

						Intent intent = new Intent(mainActivity,
								NewsPictureActivity.class);
						// The image list object must implement Serializable at runtime, or this
						// cast throws ClassCastException.
						intent.putExtra("datas", (Serializable) mainActivity.pictureList
								.get(position - 1).getImage_list());
						// The viewer gets the short title when it has non-blank text, otherwise
						// the full title.
						if (StringUtil
								.isNotBlank(mainActivity.pictureList.get(
										position - 1).getTitle_simple())) {
							intent.putExtra("title", mainActivity.pictureList
									.get(position - 1).getTitle_simple());
						} else {
							intent.putExtra("title", mainActivity.pictureList
									.get(position - 1).getTitle());
						}
						startActivity(intent);
					}
				});

		if (ListUtil.isNotEmpty(mainActivity.pictureList)) {
			pictureAdapter = null;
			initList(mainActivity.pictureList);
		} else {
			// 若是第一次或活动意外销毁则执行加载
			loadData();
		}
		return view;
	}

	/**
	 * what 1 carries the fetched List<NewsListItem> in obj and what -1 marks a failed request;
	 * other codes only clear isLoading.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<NewsListItem> tmp = (List<NewsListItem>) msg.obj;
				// A successful refresh discards earlier pages before the new items are appended,
				// so pictureList holds only page 1.
				if (isUpdate) {
					mainActivity.picturePageIndex = 1;
					isMore = true;
					mainActivity.pictureList.clear();
					listView.removeFooterView(listview_loading_llyt);
				}
				mainActivity.pictureList.addAll(tmp);
				initList(tmp);
				break;
			case -1:
				if (mainActivity.picturePageIndex == 1) {
					if (!isUpdate) {
						news_picture_pw.stopSpinning();
						news_picture_pw.setVisibility(View.GONE);
						news_picture_lv.setVisibility(View.GONE);
						news_picture_tv.setVisibility(View.VISIBLE);
						news_picture_tv.setText("连接服务器超时，请检查网络后重试");
					} else {
						isUpdate = false;
						news_picture_lv.onRefreshComplete();
						mainActivity.showToast("连接服务器超时，请检查网络后重试");
					}
				} else {
					if (isUpdate) {
						isUpdate = false;
						news_picture_lv.onRefreshComplete();
					} else {
						// Steps back the increment from onLastItemVisible; a failed page 2 returns
						// the index to 1, so the next scroll requests page 2 again.
						mainActivity.picturePageIndex--;
					}
					mainActivity.showToast("连接服务器超时，请检查网络后重试");
				}
				break;
			default:
				break;
			}
			// Cleared after every reply, success or failure, so scrolling to the end can load
			// again.
			isLoading = false;
		}
	};

	private void loadData() {
		getNewsPicture = new AsyncHttpGetNewsPicture(handler);
		// During a refresh page 1 is requested whatever the current index, e.g. index 3 still
		// requests page 1 with 20 items.
		getNewsPicture.setParams(isUpdate ? 1 : mainActivity.picturePageIndex, pageSize);
		getNewsPicture.getNewsList();
	}

	/**
	 * Decides emptiness from tmp, the new items only, but always gives the adapter the whole
	 * pictureList. Page 1 builds the adapter on a first load and refreshes it after a
	 * pull-to-refresh; later pages refresh it, or build it when onCreateView dropped it.
	 */
	private void initList(List<NewsListItem> tmp) {
		if (tmp.size() > 0) {
			if (mainActivity.picturePageIndex == 1) {
				if (!isUpdate) {
					news_picture_pw.stopSpinning();
					news_picture_pw.setVisibility(View.GONE);
					pictureAdapter = new NewsPictureAdapter(mainActivity,
							mainActivity.pictureList, listView);
					// 若返回的条数等于pageSize时，则认为还有下一页
					if (mainActivity.pictureList.size() == pageSize) {
						// 如果初始化加载时返回的List长度为pageSize则添加底部View
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(pictureAdapter);
				} else {
					// 如果下拉刷新时返回的List长度不小于pageSize时则添加底部View
					if (mainActivity.pictureList.size() >= pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					pictureAdapter.refreshDatas(mainActivity.pictureList);
					isUpdate = false;
					news_picture_lv.onRefreshComplete();
				}
			} else {
				if (pictureAdapter != null) {
					pictureAdapter.refreshDatas(mainActivity.pictureList);
				} else {
					news_picture_pw.stopSpinning();
					news_picture_pw.setVisibility(View.GONE);
					pictureAdapter = new NewsPictureAdapter(mainActivity,
							mainActivity.pictureList, listView);
					if (mainActivity.pictureList.size() >= pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(pictureAdapter);
				}
			}
		} else {
			// An empty first page, whether from a first load or a refresh, hides the list and
			// shows the no-data text.
			if (mainActivity.picturePageIndex == 1) {
				news_picture_pw.stopSpinning();
				news_picture_pw.setVisibility(View.GONE);
				news_picture_lv.setVisibility(View.GONE);
				news_picture_tv.setVisibility(View.VISIBLE);
				news_picture_tv.setText("服务器暂无数据");
				if (isUpdate) {
					isUpdate = false;
					news_picture_lv.onRefreshComplete();
				}
			} else {
				listView.removeFooterView(listview_loading_llyt);
				mainActivity.showToast("已没有更多信息");
				// Stops further scroll loads until a successful refresh sets isMore back to true.
				isMore = false;
			}
		}
	}
}
