/*
 * Shows a pull-to-refresh list of recommended news with an advert banner header. The header exists
 * only while the first page returns adverts. loadNews fetches one page of 10 items, with onRefresh
 * resetting page to 1 and onLoadMore advancing it. A first-page reply replaces both the adverts
 * and the news list, and later pages append. Tapping a banner parses the advert's action JSON and
 * opens a screen chosen by its type, and, for sales, by its version.
 */
package com.norvitix.activity.cnews;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.entity.Advert;
import com.norvitix.entity.RecommendBeen;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯-推荐
 */
public class RecommendFragment extends BaseV4Fragment implements XListView.XListViewListener{

	private AdvertBanners banners;//头部advertView
	private XListView listView;
	private RecommendAdapter adapter;
	private View headerView;//listview的headerView
	/**
	 * Taken from info.news.total and compared with page * 10 to decide whether load-more stays on.
	 */
	private int total;
	private int page = 1;//列表页数
	/**
	 * Records whether the header is detached from the list, so it is removed or added back only
	 * once as adverts disappear and return.
	 */
	private boolean headerRemoved = false;
	private ArrayList<Advert> adverts = new ArrayList<Advert>();
	private ArrayList<RecommendBeen> news = new ArrayList<RecommendBeen>();

	/**
	 * The fragment's ContentView view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup momContainer,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recommend, momContainer,false);
		bindViews(rootView, inflater);
		bindListeners();
		// The header is attached before setAdapter, as older platform versions require.
		listView.addHeaderView(headerView);
		headerRemoved = false;
		adapter = new RecommendAdapter(activity, news);
		listView.setAdapter(adapter);
		listView.autoRefresh();
		return rootView;
	}

	private void bindViews(View rootView, LayoutInflater inflater) {
		listView = (XListView) rootView.findViewById(R.id.recommend_listview);
		headerView = inflater.inflate(R.layout.fragment_recommend_head, null);
		// Integer division truncates before the multiply. For example, screenWidth 1080 gives a
		// width of 1032 and a height of 1032/16*9 = 64*9 = 576.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(application.screenWidth - 48, (application.screenWidth- 48)/16*9);
		headerView.setLayoutParams(param);
		banners = (AdvertBanners) headerView.findViewById(R.id.recommend_viewpager);
	}
	
	private void bindListeners() {
		listView.setXListViewListener(this);
		// Load-more stays off until a reply shows that total exceeds the items loaded so far.
		listView.setPullLoadEnable(false);
	}
	
	/**
	 * 推荐数据 page pageSize
	 */
	private void loadNews() {
		// Requests page number page with a fixed size of 10; the success handler decides whether
		// to replace or append by checking page.
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("page", page);
		params.put("pageSize", 10);
		request.requestWithAuthCallback(ApiEndpoints.taocheRecommendUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject jData = new JSONObject(result.toString());
					JSONObject jInfo = jData.getJSONObject("info");
					JSONObject jNews = jInfo.getJSONObject("news");
					JSONArray jList = jNews.getJSONArray("list");
					List<RecommendBeen> recommendList = JSON.parseArray(jList.toString(), RecommendBeen.class);
					if (page == 1) {
						JSONObject jInfos = jData.getJSONObject("info");
						JSONArray jAdverts = jInfos.getJSONArray("adverts");
						List<Advert> recommendAdverts = JSON.parseArray(jAdverts.toString(), Advert.class);
						adverts.clear();
						adverts.addAll(recommendAdverts);
						// An empty advert list detaches the header, so no blank banner area is
						// shown; a later non-empty list attaches it again.
						if (adverts.size() != 0) {
							if (headerRemoved) {
								listView.addHeaderView(headerView);
								headerRemoved = false;
							}
							showAdverts();
						} else {
							listView.removeHeaderView(headerView);
							headerRemoved = true;
						}
						news.clear();
					}
					news.addAll(recommendList);
					// For example, with total 23: on page 2, 23 > 20 keeps load-more on, and on
					// page 3, 23 > 30 fails and turns it off.
					total = new JSONObject(result.toString()).getJSONObject("info").getJSONObject("news").getInt("total");
					if (total > page * 10) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure undoes the load-more increment, so the next load-more
					// retries the same page.
					if (page > 1) {
						page--;
					}
				} finally {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			@Override
			public void onFailure(String result) {
				// A failed load-more moves page back, so a retry asks for the same page again.
				if (page > 1) {
					page--;
				}
				showToast(result);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadNews();
	}

	@Override
	public void onLoadMore() {
		page ++;
		loadNews();
	}

	private void showAdverts() {
		// The banner view calls back here to load each image and to report taps, with position
		// indexing into adverts.
		banners.showAdverts(adverts, new AdvertBanners.BannerCallback() {
			@Override
			public void loadImage(String imageUrl, ImageView showView) {
				ImageDisplayUtils.displayDefault(showView, imageUrl);
			}
			@Override
			public void onItemClick(int position, View view) {
				try {
					Advert advert = adverts.get(position);
					String action = advert.action;
					// 占位图的广告不响应点击
					if (!TextUtils.isEmpty(action) && !advert.cover_image.equals("http://www.autonews.example/file/a/news/151229/ajhFaB&w640&h300.jpg")){
						// optInt returns 0 for a missing key, so an action without a type falls
						// into case 0 and opens the url page.
						int type = new JSONObject(action).optInt("type");
						int id = new JSONObject(action).optInt("id");
						int version = new JSONObject(action).optInt("version");
						String url = new JSONObject(action).optString("url");
						// The click is recorded for every non-placeholder advert before
						// dispatching, including types that match no case.
						ClickTracker.recordClick(id + "");
						switch (type) {
						case 0:
							Intent intent = new Intent(activity, AdInfoAction.class);
							intent.putExtra("url", url);
							intent.putExtra("title", advert.title);
							intent.putExtra("image", advert.cover_image);
							intent.putExtra("id", advert.id);
							startActivity(intent);
							break;
						case 1:
							Intent newsIntent = new Intent(activity, NewsDetailAction.class);
							newsIntent.putExtra("id", id);
							startActivity(newsIntent);
							break;
						case 2:
							Intent eventIntent = new Intent(activity, EventActivity.class);
							eventIntent.putExtra("cid","0");
							eventIntent.putExtra("id",  String.valueOf(id));
							startActivity(eventIntent);
							break;
						case 3:
							Intent groupBuyIntent = new Intent(activity, GroupBuyActivity.class);
							groupBuyIntent.putExtra("cid", "0");
							groupBuyIntent.putExtra("id", String.valueOf(id));
							startActivity(groupBuyIntent);
							break;
						case 4:
							// Sale adverts pick their screen and extra key by version; a version
							// other than 1 to 3 opens nothing.
							switch (version) {
								case 1:
									Intent saleInfoIntent = new Intent();
									saleInfoIntent.setClass(activity, SaleInfoActivity.class);
									saleInfoIntent.putExtra("sale", id + "");
									activity.startActivity(saleInfoIntent);
									break;
								case 2:
									Intent saleWebIntent = new Intent();
									saleWebIntent.setClass(activity,SaleWebDetailActivity.class);
									saleWebIntent.putExtra("saleId",id + "");
									activity.startActivity(saleWebIntent);
									break;
								case 3:
									Intent saleDetailIntent = new Intent(activity, SaleDetailActivity.class);
									saleDetailIntent.putExtra("tid", id + "");
									startActivity(saleDetailIntent);
									break;
							}
							break;
						default:
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Ensures onPageEnd is sent only after a matching onPageStart, since the hint can be false
	 * before the page was ever visible.
	 */
	private boolean pageStarted = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			pageStarted = true;
			StatService.onPageStart(activity, "买车帮-推荐");
		} else {
			if (pageStarted) {
				pageStarted = false;
				StatService.onPageEnd(activity, "买车帮-推荐");
			}
		}
	}
}
