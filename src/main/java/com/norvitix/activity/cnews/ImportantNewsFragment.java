/*
 * Shows a paged list of news items under a banner header, fetched from NewsApi with pull to
 * refresh and pull to load more. onCreateView finds the views, and initViews wires the list,
 * shared adapter and listeners, then starts the first loadNews(false). Each successful callback
 * replaces or extends newsList, advances pageNo and, on non-more loads, rebuilds the banner from
 * the "recommend" list. List and banner taps route by set_type and a JSON point_to_url to detail,
 * web, event, group-buy or gallery screens.
 */
package com.norvitix.activity.cnews;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.api.NewsApi;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.adapter.ImportantNewsAdapter;
import com.norvitix.entity.ImageItem;
import com.norvitix.entity.NewsListItem;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.service.NewsItemService;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.MyViewPagerBanners;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 汽车资讯 -- 要闻 模块
 */
public class ImportantNewsFragment extends BaseV4Fragment {
	
	/*获取汽车要闻列表，每次取20个*/
	private ArrayList<NewsListItem> newsList=null;    //要闻 新闻列表LIST
	/**
	 * Backing data for bannerPager; it is cleared and refilled on each non-more load.
	 */
	private ArrayList<NewsListItem> recommendList=null;    //轮播图新闻列表LIST
	/**
	 * Formats the refresh-time label set on the list at setup and after each successful load.
	 */
	private  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm");
	/**
	 * Page number sent with the next request; it starts at 1, returns to 1 on refresh and only
	 * advances after a full page arrives.
	 */
	private int pageNo = 1;
	private final int pageSize = 20;                         //每页 20 条
	/**
	 * Wraps the same newsList instance, so in-place list edits show up after notifyDataSetChanged.
	 */
	private ImportantNewsAdapter  newsAdapter;
	
	/*根布局*/
	private  View rootLayout = null;
	private ProgressWheel progressWheel;
	private ArrayList<ImageView> bannerViews;//imageView 用于存储推荐轮播图片数据
	
	/*轮播图*/
	private MyViewPagerBanners bannerPager;    //轮播图
	/**
	 * Kept invisible until the first successful non-more load fills the banner.
	 */
	private View headerView;               //列表头部（轮播图）
	
	//==================== ListView  ================
	private XListView listView;                         //listview 
	
	/**
	 * 	ListView 的item被点击事件
	 * 
	 */
	 private AdapterView.OnItemClickListener  itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
	    		// Positions 0 and 1 are rows ahead of the news items, one being the banner header,
	    		// so list position 2 is newsList index 0; position 5, for example, opens
	    		// newsList.get(3). Taps below 2 do nothing.
	    		if (position >= 2) {
	    			// Types 0, 1 and 3 have branches; any other set_type falls through with no
	    			// action.
	    			switch (newsList.get(position-2).getSet_type()){
	    			
	    			case 0 :     //普通 新闻
	    				openNewsItem(newsList.get(position-2));
	    				break;
	    			case 1 :       //专栏文章
						Intent intent = new Intent(activity,SpecialAction.class);
						intent.putExtra("aid", ""+newsList.get(position-2).getId());
						intent.putExtra("shareTitle", newsList.get(position-2).getTitle());
						intent.putExtra("shareImage", newsList.get(position-2).getCover_image());
						startActivity(intent);
						break ;
	    			case 3 ://跳转url  
	                	LogUtils.log("my", "============" + newsList.get(position-2).getPoint_to_url());
	                	
	                	// point_to_url holds a JSON object whose "type" picks the target and whose
	                	// "url" or "id" feeds it; the click is recorded before routing, and a type
	                	// outside 0 to 3 opens nothing.
	                	JSONObject urlObject = JSON.parseObject(newsList.get(position-2).getPoint_to_url());
	                	ClickTracker.recordClick(""+newsList.get(position-2).getId());
	                	
	                	switch (urlObject.getInteger("type")) {
	                		case 0://跳转外链
	        					Intent webIntent = new Intent(activity,AdInfoAction.class);
	        					webIntent.putExtra("url", urlObject.getString("url"));
	        					
	        					webIntent.putExtra("title", newsList.get(position-2).getTitle());
	        					webIntent.putExtra("image", newsList.get(position-2).getCover_image());
	        					webIntent.putExtra("id", newsList.get(position-2).getId());
	        					startActivity(webIntent);
	                			break;
	                			
	                		case 1://跳内部
	        					Intent newsIntent = new Intent(activity,NewsDetailAction.class);
	        					// The internal target gets id as an Integer, while the event and
	        					// group-buy targets below get it as a String.
	        					newsIntent.putExtra("id", urlObject.getInteger("id"));
	        					startActivity(newsIntent);
	                			break;

	                		case 2://跳转口碑汇
	        					Intent eventIntent = new Intent(activity,EventActivity.class);
	                			  eventIntent.putExtra("cid", "0");
	                              eventIntent.putExtra("id", urlObject.getString("id"));                  //返回跳转商品ID   活动ID
	                              startActivity(eventIntent);
	                			break;

	                		case 3://跳转团购
	        					Intent groupBuyIntent = new Intent(activity,GroupBuyActivity.class);
	        					groupBuyIntent.putExtra("cid", "0");
	        					groupBuyIntent.putExtra("id", urlObject.getString("id"));
	        					startActivity(groupBuyIntent);
	                			break;
	                		}
	    				break;
	    		}
	    		}
			}
			
	    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the three views found next must be set before initViews runs,
		// since it uses all of them.
		View mainView = getActivity().getLayoutInflater().inflate(R.layout.important_news_layout, null);
		rootLayout = mainView.findViewById(R.id.important_root_layout);
		listView = (XListView) mainView.findViewById(R.id.important_listview);
		progressWheel = (ProgressWheel) mainView.findViewById(R.id.important_progressbar);
		initViews(inflater);
		return mainView;
	}

	/**
	 * 	页面控件初始化，以及相关数据的获取
	 * 
	 * @param inflater
	 */
	private void initViews(LayoutInflater inflater){
		
		// The content stays hidden until the first request returns, either way.
		rootLayout.setVisibility(View.INVISIBLE);
		listView.setSelector(R.drawable.define_listview_item_bg);

		bannerViews=new ArrayList<ImageView>();
		headerView = inflater.inflate(R.layout.fragment_important_news_head, null);  //head -- img 图
		
		// The banner row is half as tall as the screen is wide, e.g. 1080 wide gives 540 tall.
		AbsListView.LayoutParams laParams = new AbsListView.LayoutParams(application.screenWidth ,application.screenWidth/2);
		headerView.setLayoutParams(laParams);
		
		headerView.setVisibility(View.INVISIBLE);
		// Added before setAdapter below, which older Android list views require for header views.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(itemClickListener);
		
		bannerPager = (MyViewPagerBanners) headerView.findViewById(R.id.important_news_viewpager);
		recommendList = new ArrayList<NewsListItem>();
		listView.setRefreshTime(dateFormat.format(new Date()));
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Created before the adapter so both share one list instance.
		newsList=new ArrayList<NewsListItem>();
		newsAdapter =new ImportantNewsAdapter(activity,newsList);
		listView.setAdapter(newsAdapter);

		listView.setXListViewListener(new XListView.XListViewListener() {
			
			@Override
			public void onLoadMore() {                                                 //加载更多
				
				loadNews(true);
			}
			
			@Override
			public void onRefresh() {                                                 //刷新 ，刷新的时候需要把pageNo 的值重置为1
				
				// Resetting here makes the request fetch the first page again; load more keeps the
				// current pageNo.
				pageNo=1;                                                      //刷新时将 pageNo 赋值为1
				loadNews(false);
			}
		});
		
		// The first load runs as a refresh, so it also builds the banner.
		loadNews(false);
	}
	
	/**
	 * 	保存到最近浏览记录并跳转到新闻详情页面
	 * 
	 */
	private void openNewsItem(NewsListItem item) {
		// Stamps the item and saves it to recent history before the detail screen opens with just
		// its id.
		item.setInsert_time(new Date());   //设置插入记录的时间。
		NewsItemService.getInstance().saveNewsItem(item);
		Intent intent = new Intent(activity, NewsDetailAction.class);
		intent.putExtra("id", item.getId());
		startActivity(intent);
		
	}

	/**
	 * 	请求要闻列表数据
	 * 
	 * @param more  上拉加载更多		true，  false下拉刷新(刷新是时候需要重置pageNo)
	 */
	private void loadNews(final boolean more){
		
		NewsApi newsApi = NewsApi.newInstance();                              //调用获取汽车要闻API
		// Page and size go as strings; pageNo is read now, so a change before the callback does
		// not alter this request.
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("page", pageNo + "");
		params.put("pageSize", pageSize + "");
		newsApi.getNewsList(params,new ResponseCallback() {

			@Override
			public void onSuccess(Object data) {

				progressWheel.setVisibility(View.GONE);
				rootLayout.setVisibility(View.VISIBLE);
				listView.setRefreshTime(dateFormat.format(new Date()));
				// The result is expected to be a map holding a "news" list and, for non-more
				// loads, a "recommend" list.
				HashMap<String, Object> response = (HashMap<String, Object>)data;
				ArrayList<NewsListItem> pageNews = (ArrayList<NewsListItem>)response.get("news");

				if (!more) {                                                   //默认false 为下拉刷新    true上拉加载更多
					// Emptying the list in place keeps the adapter's reference valid before this
					// page is appended.
					newsList.removeAll(newsList);
					listView.stopRefresh();
				}

				// Only a full page of 20 or more items moves pageNo on and keeps load more on. For
				// example, a full first page leaves pageNo at 2, so the next load more asks for page
				// 2; a shorter page turns load more off, so that page is not fetched again.
				if (pageNews.size() >= pageSize) {                                //返回满一页时页码加一
					pageNo ++;
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				// Called for both modes so the footer indicator always stops after a result.
				listView.stopLoadMore();
				newsList.addAll(pageNews);

				newsAdapter.notifyDataSetChanged();
				// The banner is rebuilt on the first load and on each refresh, however many items
				// the page has, but not on load more.
				if (!more) {
					// The recommend list is read only here, on non-more loads.
					ArrayList<NewsListItem>  recommends = (ArrayList<NewsListItem>)response.get("recommend");
					
					headerView.setVisibility(View.VISIBLE);
					recommendList.removeAll(recommendList);
					recommendList.addAll(recommends);
					//	=====================  调用滑动轮播API 的地方  =============================
					bannerViews.removeAll(bannerViews);
					// The listener reads the clicked item from the banner view's tag rather than
					// from position.
					bannerPager.setData(recommendList, new MyViewPagerBanners.BannerListener() {
						
						@Override
						public void onItemClick(int position,View clickView) {
							
							NewsListItem clickModel=(NewsListItem)clickView.getTag();
							// Type 3 routes through the JSON target like the list; otherwise a
							// non-empty image list opens the gallery, a non-zero extended_id1
							// opens news detail, and anything else opens point_to_url as a plain
							// web address.
							if (clickModel.getSet_type() != null && clickModel.getSet_type() == 3) {
								JSONObject urlObject = JSON.parseObject(clickModel.getPoint_to_url());
								ClickTracker.recordClick(""+clickModel.getId());
								switch (urlObject.getInteger("type")) {
		                		case 0://跳转外链
		        					Intent webIntent = new Intent(activity,AdInfoAction.class);
		        					webIntent.putExtra("url", urlObject.getString("url"));
		        					
		        					webIntent.putExtra("title", clickModel.getTitle());
		        					webIntent.putExtra("image", clickModel.getCover_image());
		        					webIntent.putExtra("id", clickModel.getId());
		        					startActivity(webIntent);
		                			break;
		                			
		                		case 1://跳内部
		        					Intent newsIntent = new Intent(activity,NewsDetailAction.class);
		        					newsIntent.putExtra("id", urlObject.getInteger("id"));
		        					startActivity(newsIntent);
		                			break;

		                		case 2://跳转口碑汇
		        					Intent eventIntent = new Intent(activity,EventActivity.class);
		                			  eventIntent.putExtra("cid", "0");
		                              eventIntent.putExtra("id", urlObject.getString("id"));                  //返回跳转商品ID   活动ID
		                              startActivity(eventIntent);
		                			break;

		                		case 3://跳转团购
		        					Intent groupBuyIntent = new Intent(activity,GroupBuyActivity.class);
		        					groupBuyIntent.putExtra("cid", "0");
		        					groupBuyIntent.putExtra("id", urlObject.getString("id"));
		        					startActivity(groupBuyIntent);
		                			break;
		                		}
							}else {
								
								if (clickModel.getImage_list() != null && clickModel.getImage_list().size() != 0) {
									ArrayList<ImageItem> images = (ArrayList<ImageItem>) clickModel.getImage_list();
									Intent intent = new Intent();
									intent.setClass(activity, ImageScanAction.class);
									intent.putExtra("list", images);
									intent.putExtra("shareId", ""+clickModel.getId());
									intent.putExtra("shareType", 1);                                     //判断分享类型
									intent.putExtra("shareTitle", clickModel.getTitle());
									intent.putExtra("image", clickModel.getCover_image());
									startActivity(intent);
								}else {
									if (clickModel.getExtended_id1() != 0) {
										// The id of the item held in recommendList is replaced, so
										// history and the detail screen both use the extended id;
										// an item with id 10 and extended_id1 55 is saved and
										// opened as 55.
										clickModel.setId(clickModel.getExtended_id1());
										//===========保存到最近浏览记录中========================
										clickModel.setInsert_time(new Date());   //设置插入记录的时间。
										NewsItemService.getInstance().saveNewsItem(clickModel);
										Intent intent = new Intent(activity,NewsDetailAction.class);
										intent.putExtra("id", clickModel.getId());
										intent.putExtra("url", clickModel.getPoint_to_url());
										intent.putExtra("extendedId", clickModel.getExtended_id1());
										startActivity(intent);
									}else {
										Intent intent = new Intent(activity,AdInfoAction.class);
										intent.putExtra("url", clickModel.getPoint_to_url());
										intent.putExtra("title", clickModel.getTitle());
										intent.putExtra("image", clickModel.getCover_image());
										intent.putExtra("id", clickModel.getId());
										startActivity(intent);
									}
								}
							}
						}
						
						@Override
						public void loadImage(String url, ImageView iv) {

							// Banner image loading is handed to the shared display helper with its
							// default settings.
							ImageDisplayUtils.displayDefault(iv, url);
						}
					});
				}
			}
			
			@Override
			public void onFailure(String msg) {

				// On failure the content is shown and only the active indicator is stopped; pageNo
				// and both lists stay as they were, so the next load more asks for the same page,
				// while a failed refresh leaves pageNo at 1.
				rootLayout.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				if (more) {
					listView.stopLoadMore();
				} else {
					listView.stopRefresh();
				}
			}});		
	}
	 
}
