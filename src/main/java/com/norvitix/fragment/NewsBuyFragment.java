/*
 * Shows a paged news list with pull-to-refresh, load-more at the bottom and a detail screen on
 * tap. The items and current page index live in the hosting MainActivity as buyList and
 * buyPageIndex, so a recreated view can redraw existing items without a new request. loadData
 * starts an AsyncHttpGetNewsBuy whose result comes back to handler; handler merges successful
 * results into buyList and calls initList, which tells apart first load, refresh, next page and
 * empty result. The listeners and handler share the flags isLoading, isMore and isUpdate to keep
 * those paths apart.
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
import com.norvitix.http.AsyncHttpGetNewsBuy;
import com.norvitix.service.NewsHistoryService;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.listview.PullToRefreshBase;
import com.norvitix.view.listview.PullToRefreshListView;

import java.util.Date;
import java.util.List;

public class NewsBuyFragment extends Fragment {

	private MainActivity mainActivity; // 不用fragment 的上下文用MainActivity代替
	
	private PullToRefreshListView news_buy_lv;
	private ListView listView;
	private ProgressWheel news_buy_pw;
	private TextView news_buy_tv;
	private LinearLayout listview_loading_llyt; // 加载更多布局

	private NewsImportantAdapter newsImportantAdapter;
	private AsyncHttpGetNewsBuy getNewsBuy;

	private int pageSize = 20; // 分页大小

	private boolean isLoading = false; // 正在加载

	/**
	 * Cleared when a later page comes back empty, which stops further load-more requests; a
	 * successful refresh sets it back to true.
	 */
	private boolean isMore = true; // 有更多信息可加载
	private boolean isUpdate = false; // 判断是adapter.更新还是重新设置

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 请求失败
				// On page 1, a failed first load replaces the list with the error text. A failed
				// pull-to-refresh keeps the current items and only ends the refresh. Later pages
				// show a toast and step the index back so the same page is requested again.
				if (mainActivity.buyPageIndex == 1 || isUpdate) {
					if (!isUpdate) {
						news_buy_pw.stopSpinning();
						news_buy_pw.setVisibility(View.GONE);
						news_buy_lv.setVisibility(View.GONE);
						news_buy_tv.setVisibility(View.VISIBLE);
						news_buy_tv.setText("连接服务器超时，请检查网络后重试");
					} else {
						news_buy_lv.onRefreshComplete();
						isUpdate = false;
						mainActivity.showToast("连接服务器超时，请检查网络后重试");
					}
				} else {
					mainActivity.buyPageIndex--;
					mainActivity.showToast("连接服务器超时，请检查网络后重试");
				}
				break;
			case 1:// 网络请求成功
				@SuppressWarnings("unchecked")
				List<NewsListItem> tmp = (List<NewsListItem>) msg.obj;
				if (isUpdate) { // 下拉刷新
					// A refresh always fetched page 1, so paging restarts: with buyPageIndex at 3,
					// a successful refresh sets it to 1 and replaces all earlier items with the
					// new page.
					mainActivity.buyPageIndex = 1;
					isMore = true;
					mainActivity.buyList.clear();
					listView.removeFooterView(listview_loading_llyt);// 先去除，再判断append
				}
				mainActivity.buyList.addAll(tmp);
				initList(tmp);
				break;
			}
			// Reset after both success and failure, so the next time the last item becomes visible
			// a new page can be requested.
			isLoading = false;
		};
	};

	/**
	 * 保存所属的MainActivity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or the cast throws ClassCastException; it supplies the
		// shared list, page index and toasts.
		this.mainActivity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		View view = inflater.inflate(R.layout.fragment_news_buy_main, container,
				false);
		news_buy_pw = (ProgressWheel) view.findViewById(R.id.news_buy_pw);
		news_buy_tv = (TextView) view.findViewById(R.id.news_buy_tv);
		news_buy_lv = (PullToRefreshListView)view.findViewById(R.id.news_buy_lv);
		news_buy_pw.setText("loading");
		news_buy_pw.spin();
		listView = news_buy_lv.getRefreshableView();
		listview_loading_llyt = (LinearLayout) inflater.inflate(R.layout.listview_loading_view,
						null);
		// 下拉刷新
		news_buy_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtil.formatDate("yyyy-MM-dd HH:mm:ss",new Date()));
				isUpdate = true;
				loadData();
			}
		});
		// 上拉加载
		news_buy_lv
			.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					// isLoading blocks a second request while one is in flight; the index is
					// raised before the request, and a failure in handler lowers it again.
					if (isMore && !isLoading) {
						isLoading = true;
						mainActivity.buyPageIndex++;
						loadData();
					}
				}
			});
		// listview点击事件
		news_buy_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// List positions are one more than buyList indexes; a position past the last item,
				// such as the footer after 20 items at position 21, gives 20 >= 20 and is ignored.
				if (position - 1 >= mainActivity.buyList.size()) {
					return;
				}
				//数据库插入历史记录
		        NewsListItem current=mainActivity.buyList.get(position-1);
		        current.setInsert_time(new Date());
		        NewsHistoryService.getInstance().insertNewsHistory(current);
		        
				//打开新闻详情activity
				Intent intent=new Intent(mainActivity,NewsDetailAction.class);
			    //传入新闻id
				intent.putExtra("id", mainActivity.buyList.get(position-1).getId());
				intent.putExtra("count", mainActivity.buyList.get(position-1).getComment_count());
				intent.putExtra("like", mainActivity.buyList.get(position-1).getLike_count());
				//传入新闻标题,短标题为空的时候传入长标题
				if(StringUtil.isNotBlank(mainActivity.buyList.get(position-1).getTitle_simple())){
					intent.putExtra("title", mainActivity.buyList.get(position-1).getTitle_simple());
				}else{
					intent.putExtra("title", mainActivity.buyList.get(position-1).getTitle());
				}
				startActivity(intent);
			}
		});
		// Each new view starts without an adapter so that initList builds one bound to the new
		// listView.
		newsImportantAdapter = null;
		if (ListUtil.isNotEmpty(mainActivity.buyList)) {
			initList(mainActivity.buyList);
		} else {
			// 初始化加载
			loadData();
		}
		return view;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// 初始化获得服务端数据
		getNewsBuy = new AsyncHttpGetNewsBuy(handler);
		// A refresh requests page 1 without touching buyPageIndex; the index is reset only in
		// handler once the refresh succeeds, so a failed refresh leaves paging where it was.
		getNewsBuy.setParams(isUpdate ? 1 : mainActivity.buyPageIndex, pageSize);
		getNewsBuy.getNewsList();
	}

	/**
	 * 分页数据处理
	 * @param tmp 请求到的数据集合
	 */
	private void initList(List<NewsListItem> tmp) {
		// 先判断请求的数据集合是否为空，
		if (tmp.size() > 0) {
			// 判断是否是第一页，
			if (mainActivity.buyPageIndex == 1) {
				// 判断是否是下拉, 如果不是就是第一次加载
				if (!isUpdate) {
					news_buy_pw.stopSpinning();
					news_buy_pw.setVisibility(View.GONE);
					// 第一次启动的时候 new adapter
					newsImportantAdapter = new NewsImportantAdapter(mainActivity,
							mainActivity.buyList, listView);
					// 加载到底部
					if(mainActivity.buyList.size()==pageSize){
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(newsImportantAdapter);
				} else {
					// 下拉刷新
					if (mainActivity.buyList.size() >= pageSize)
						listView.addFooterView(listview_loading_llyt);
					newsImportantAdapter.refreshDatas(mainActivity.buyList);
					isUpdate = false;
					news_buy_lv.onRefreshComplete();
				}
			} else {
				if (newsImportantAdapter != null) { // 上拉加载
					newsImportantAdapter.refreshDatas(mainActivity.buyList);
				} else {// adapter 为空时重新创建
					news_buy_pw.stopSpinning();
					news_buy_pw.setVisibility(View.GONE);
					newsImportantAdapter = new NewsImportantAdapter(mainActivity,
							mainActivity.buyList, listView);
					if (mainActivity.buyList.size() >= pageSize) {
						listView.addFooterView(listview_loading_llyt);
					}
					listView.setAdapter(newsImportantAdapter);
				}
			}
		} else {// 服务器传回的数据为0
			if (mainActivity.buyPageIndex == 1) {
				news_buy_pw.stopSpinning();
				news_buy_pw.setVisibility(View.GONE);
				news_buy_lv.setVisibility(View.GONE);
				news_buy_tv.setVisibility(View.VISIBLE);
				news_buy_tv.setText("服务器暂无数据");
				if (isUpdate) {
					isUpdate = false;
					news_buy_lv.onRefreshComplete();
				}
			} else {
				// 去除加载更多
				listView.removeFooterView(listview_loading_llyt);
				mainActivity.showToast("已没有更多信息");
				isMore = false;
			}
		}
	}

}
