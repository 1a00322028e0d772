/*
 * Shows a paged list of car news with pull-to-refresh at the top and load-more when the last item
 * scrolls into view. The loaded items and the current page number live on the host MainActivity
 * (carList, carPageIndex), so a re-created view can show the items already fetched without a new
 * request. loadData starts an AsyncHttpGetNewsCar request whose result comes back through handler
 * as what 1 (a page of items) or -1 (failure). Success passes the page to initList, which builds
 * the adapter, refreshes it, appends, or shows an empty-state text. The flags isUpdate, isLoading
 * and isMore decide which page is requested and whether another load may start.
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
import com.norvitix.http.AsyncHttpGetNewsCar;
import com.norvitix.service.NewsHistoryService;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.listview.PullToRefreshBase;
import com.norvitix.view.listview.PullToRefreshListView;

import java.util.Date;
import java.util.List;

/**
 * 汽车新闻
 * 
 * @ClassName: NewsCarFragment
 */
public class NewsCarFragment extends Fragment{
	
	/**
	 * 主页面
	 */
	private MainActivity mainActivity;
	/**
	 * 每页显示个数
	 */
	private int pageSize = 20;
	/**
	 * 是否加载数据
	 */
	private boolean isLoading = false;
	/**
	 * 是否有更多数据
	 */
	private boolean isMore = true;
	/**
	 * 新闻汽车活动类对象
	 */
	private AsyncHttpGetNewsCar getNewsCar;
	/**
	 * 进度条
	 */
	private ProgressWheel news_car_pw;
	/**
	 * 显示提示
	 */
	private TextView news_car_tv;
	/**
	 * 新闻汽车列表
	 */
	private PullToRefreshListView news_car_lv;
	/**
	 * 新闻汽车列表Adapter
	 */
	private NewsImportantAdapter newsImportantAdapter;
	/**
	 * 是否刷新
	 */
	private boolean isUpdate = false;
	/**
	 * ListView
	 */
	private ListView listView;
	/**
	 * 下拉加载布局
	 */
	private LinearLayout listview_loading_llyt;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not MainActivity, and onCreateView
		// relies on mainActivity being set here.
		mainActivity = (MainActivity)activity;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_car_main, container, false);
		
		news_car_pw = (ProgressWheel)view.findViewById(R.id.news_car_pw);
		news_car_tv = (TextView)view.findViewById(R.id.news_car_tv);
		news_car_lv = (PullToRefreshListView)view.findViewById(R.id.news_car_lv);
		//初始化进度条
		news_car_pw.setText("loading");
		news_car_pw.spin();
		// Footers are added to this inner ListView, not to the pull-to-refresh wrapper.
		listView = news_car_lv.getRefreshableView();
		//下拉加载布局
		listview_loading_llyt = (LinearLayout)inflater.inflate(R.layout.listview_loading_view, null);
		//设置下拉刷新监听器
	    news_car_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

	        @Override
	        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.formatDate(
						"yyyy-MM-dd HH:mm:ss", new Date()));
	            // With isUpdate set, loadData asks for page 1, and the handler clears carList
	            // before adding the new page.
	            isUpdate = true;
	            //加载数据
				loadData();
	        }
	    });
	    //设置上划加载数据监听器
	    news_car_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// isLoading blocks a second request while one is in flight. isMore becomes false
				// after an empty later page, which stops paging until a refresh sets it back.
				if(isMore && !isLoading){
					isLoading = true;
					listview_loading_llyt.setVisibility(View.VISIBLE);
					// The page index goes up before the request. A failed request lowers it
					// again.
					mainActivity.carPageIndex++;
					loadData();
				}
			}
	    });
	    //设置点击listItem监听器
	    news_car_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
	        	//忽略下拉头和加载栏的点击
	        	if (position < 1 || position > mainActivity.carList.size()) {
	        		return;
	        	}
	        	//点击后,显示为已阅读状态
	        	NewsListItem current = mainActivity.carList.get(position - 1);
	        	// The item is timestamped with the current time before it is stored as history.
	        	current.setInsert_time(new Date());
	        	NewsHistoryService.getInstance().insertNewsHistory(current);
	        	// 传递值到NewsDetailAction里
	        	Intent intent = new Intent(mainActivity, NewsDetailAction.class);
	        	intent.putExtra("id", mainActivity.carList.get(position - 1).getId());
	        	intent.putExtra("count", mainActivity.carList.get(position - 1).getComment_count());
	        	intent.putExtra("like", mainActivity.carList.get(position - 1).getLike_count());
	        	// The short title is sent when it is not blank; otherwise the full title is sent.
	        	if(!StringUtil.isNotBlank(mainActivity.carList.get(position - 1).getTitle_simple())){
	        		intent.putExtra("title", mainActivity.carList.get(position - 1).getTitle());
				} else {
					intent.putExtra("title", mainActivity.carList.get(position - 1).getTitle_simple());
				}
	        	startActivity(intent);
	        };
	    });
	    // Clearing the adapter makes initList build a new one for this freshly inflated ListView
	    // instead of refreshing one bound to an old view.
	    newsImportantAdapter = null;
	    // Items kept on the activity from an earlier view are shown again without a network
	    // request.
	    if(ListUtil.isNotEmpty(mainActivity.carList)){
	    	initList(mainActivity.carList);
	    } else {
	    	//加载数据
			loadData();
	    }
		return view;
	}
	
	/**
	 * 加载数据
	 * 
	 * @Title: loadData
	 * @return void
	 */
	private void loadData(){
		//新闻获取汽车活动类初始化
		getNewsCar = new AsyncHttpGetNewsCar(handler);
		//设置当前页数和每页条数，刷新时从第一页加载
		getNewsCar.setParams(isUpdate ? 1 : mainActivity.carPageIndex, pageSize);
		//获取新闻汽车列表
		getNewsCar.getNewsList();
	}

	/**
	 * 刷新Listive回调函数
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored, apart from resetting isLoading below.
			switch (msg.what) {
			case 1:
				List<NewsListItem> tmp = (List<NewsListItem>) msg.obj;
				//刷新
				if (isUpdate) {
					//从第一页开始显示
					mainActivity.carPageIndex = 1;
					isMore = true;
					// The list is cleared only after the refresh succeeded, so a failed refresh
					// keeps the old items on screen.
					mainActivity.carList.clear();
					// 删除加载栏
					listView.removeFooterView(listview_loading_llyt);
				}
				// carList collects every page, while initList gets only this page so it can tell
				// whether the page was empty.
				mainActivity.carList.addAll(tmp);
				initList(tmp);
				break;
			case -1:
				// A failed first load (not a refresh) replaces the list with the timeout text. A
				// failed refresh only ends the refresh animation and shows a toast.
				if (mainActivity.carPageIndex == 1) {
					//如果是第一页
        			if (!isUpdate) {
        				//隐藏进度条
						news_car_pw.stopSpinning();
						news_car_pw.setVisibility(View.GONE);
						//隐藏头条Listview
						news_car_lv.setVisibility(View.GONE);
						//显示提示
						news_car_tv.setVisibility(View.VISIBLE);
						news_car_tv.setText("连接服务器超时，请检查网络后重试");
        			} else {
        				//完成刷新
        				news_car_lv.onRefreshComplete();
        				isUpdate = false;
        				mainActivity.showToast("连接服务器超时，请检查网络后重试");
        			}
        		} else {
        			if (isUpdate) {
        				news_car_lv.onRefreshComplete();
        				isUpdate = false;
        			} else {
        				// This undoes the increment made by load-more. For example, if page 3
        				// fails, the index drops back to 2, and the next scroll asks for page 3
        				// again.
        				mainActivity.carPageIndex--;
        			}
        			mainActivity.showToast("连接服务器超时，请检查网络后重试");
        		}
				break;
			}
			// Reset after every message, success or failure, so the next last-item event can
			// request again.
			isLoading = false;
		}
	};
	
	/**
	 * 初始化ListView
	 * 
	 * @Title: initList
	 * @param tmp
	 * @return void
	 */
	private void initList(List<NewsListItem> tmp) {
		if(tmp.size() > 0){
			if (mainActivity.carPageIndex == 1) {
				if (!isUpdate) {
					//关闭进度条
					news_car_pw.stopSpinning();
					news_car_pw.setVisibility(View.GONE);
					newsImportantAdapter = new NewsImportantAdapter(mainActivity, mainActivity.carList, listView);
		        	// On the first load the footer is added only when exactly one full page (20
		        	// items) came back. It is added before setAdapter, which older ListView
		        	// versions require.
		        	if(mainActivity.carList.size() == pageSize){
		        		listView.addFooterView(listview_loading_llyt);
		        	}
					listView.setAdapter(newsImportantAdapter);
				} else {
					if(mainActivity.carList.size() >= pageSize){
		        		listView.addFooterView(listview_loading_llyt);
		        	}
					// The adapter gets the whole carList, which after a refresh holds only page 1.
					newsImportantAdapter.refreshDatas(mainActivity.carList);
					isUpdate = false;
					news_car_lv.onRefreshComplete();
				}
			} else {
				if (newsImportantAdapter != null) {
					// Later pages are already appended to carList, so refreshing the adapter is
					// enough.
					newsImportantAdapter.refreshDatas(mainActivity.carList);
				} else {
					//关闭进度条
					news_car_pw.stopSpinning();
					news_car_pw.setVisibility(View.GONE);
					// This branch runs when the view was re-created while carList already held
					// several pages.
					newsImportantAdapter = new NewsImportantAdapter(mainActivity, mainActivity.carList, listView);
		        	if(mainActivity.carList.size() >= pageSize){
		        		listView.addFooterView(listview_loading_llyt);
		        	}
					listView.setAdapter(newsImportantAdapter);
				}
			}
		} else {
			// An empty first page hides the list and shows the no-data text. Any pending refresh
			// is ended as well.
			if (mainActivity.carPageIndex == 1) {
				//关闭进度条
				news_car_pw.stopSpinning();
				news_car_pw.setVisibility(View.GONE);
				//隐藏头条Listview
				news_car_lv.setVisibility(View.GONE);
				//显示提示
				news_car_tv.setVisibility(View.VISIBLE);
				news_car_tv.setText("服务器暂无数据");
				if (isUpdate) {
					isUpdate = false;
					news_car_lv.onRefreshComplete();
				}
			} else {
				listView.removeFooterView(listview_loading_llyt);
				mainActivity.showToast("已没有更多信息");
				// This blocks further load-more until a successful refresh sets isMore back to
				// true.
				isMore = false;
			}
		}
	}

}
