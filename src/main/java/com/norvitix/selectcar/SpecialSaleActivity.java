/*
 * Shows special-sale listings for one city, fetched page by page from the server, under a header
 * with a banner carousel and a single ad image. XListView callbacks drive loading. onRefresh
 * resets pageNum to 1 and onLoadMore advances it, and both call loadSaleList with the current
 * cityId and searchKey. Each response replaces saleBean, fills the shared saleList behind the
 * adapter and decides whether more pages can load. Banner and ad taps read from that latest
 * saleBean and pick a screen from the ad's JSON action. The city picker answers under request code
 * 1, updates cityId and refreshes the list.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.entity.Advert;
import com.norvitix.entity.Sale;
import com.norvitix.entity.SpecialSaleBean;
import com.norvitix.selectcar.adapter.SaleListAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.bannerviewpager.BannerViewPager;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖会
 * 
 */
public class SpecialSaleActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private LinearLayout backLayout;// 返回
	private LinearLayout cityLayout;// 所在城市
	private TextView cityText;// 所在城市
	private TextView searchCityButton;// 搜索
	private EditText searchInput;// 搜索
	private TextView noCityInfoText; // 当前区域无特卖会信息
	private View headerView;// 头部
	private BannerViewPager bannerPager;// banner
	private AdvertBanners adBanners;// 广告
	private ImageView oneAdImage;// 一条广告
	private XListView listView;// 特卖会列表

	private SaleListAdapter saleAdapter;

	/**
	 * Replaced by every successful response. The banner and single-ad click handlers read
	 * head_introduce and national_litimg from whichever response arrived last.
	 */
	private SpecialSaleBean saleBean = new SpecialSaleBean();
	/**
	 * Backing list handed to the adapter. It is changed in place and then announced with
	 * notifyDataSetChanged, so it must never be replaced.
	 */
	private List<Sale> saleList = new ArrayList<Sale>();

	/**
	 * Page to request: 1 on refresh, one more on each load-more, and stepped back by one when a
	 * page beyond 1 fails.
	 */
	private int pageNum;
	/**
	 * Empty until the search button is tapped. It is then reused by every later request, including
	 * refreshes after a city change.
	 */
	private String searchKey = "";
	private String cityId;
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_sale);
		getActionBar().hide();
		findViews();
		// The starting city comes from saved preferences, with defaults when nothing is stored
		// yet.
		cityName = LocalApplication.getInstance().prefs.getString(
				"selectCity", "成都");
		cityId = LocalApplication.getInstance().prefs.getInt(
				"selectCityCode", 2501)
				+ "";
		cityText.setText(cityName);
		// Load-more stays off until a response returns a full page of 10 items.
		listView.setPullLoadEnable(false);
		listView.addHeaderView(headerView);
		saleAdapter = new SaleListAdapter(mContext, saleList);
		listView.setAdapter(saleAdapter);
		listView.startRefresh();
		bindClickListeners();

	}

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.default_back_layout);
		cityLayout = (LinearLayout) findViewById(R.id.ll_special_sale_city);
		listView = (XListView) findViewById(R.id.xlv_special_sale);
		cityText = (TextView) findViewById(R.id.tv_sale_city);
		searchCityButton = (TextView) findViewById(R.id.tv_search_city);
		searchInput = (EditText) findViewById(R.id.et_search_city);
		noCityInfoText = (TextView) findViewById(R.id.tv_no_city_info);
		// The header is inflated without a parent and added to the list later, so its child views
		// are found through headerView itself.
		headerView = View.inflate(mContext, R.layout.special_sale_headview,
				null);
		bannerPager = (BannerViewPager) headerView
				.findViewById(R.id.bvp_main_fragment);
		adBanners = (AdvertBanners) headerView
				.findViewById(R.id.fragment_qctm_main_ad_banner);
		oneAdImage = (ImageView) headerView
				.findViewById(R.id.iv_special_sale_one_ad);
		View bottomView = (View) headerView
				.findViewById(R.id.fragment_qctm_main_v_banners);

		// The banner height is the screen width divided by a fixed factor. For example a width of
		// 1080 gives 483.84, truncated to 483. The same params size the view behind it.
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(mApp.screenWidth,
				(int) (mApp.screenWidth / 2.232142857142857));
		adBanners.setLayoutParams(bannerParams);
		bottomView.setLayoutParams(bannerParams);
	}

	/** 获取数据 */
	private void loadSaleList() {
		showProcessDilaog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cityId", cityId);// 城市id
		params.put("searchKey", searchKey);// 关键字
		params.put("pageNum", pageNum);// 页数
		NetworkRequest mNetworkRequest = new NetworkRequest();
		mNetworkRequest.postRequest(ApiEndpoints.tmh54IndexUrl,
				params, new ResponseCallback() {

					@Override
					public void onSuccess(Object result) {
						dissmissDialog();
						try {
							JSONObject json = new JSONObject(
									result.toString());
							JSONObject info = json.getJSONObject("info");
							saleBean = JSON.parseObject(info.toString(),
									SpecialSaleBean.class);
							// The empty message replaces the list only when page 1 brings no items
							// in either list. An empty later page leaves the rows already shown.
							if (pageNum == 1
									&& (saleBean.tmhList == null || saleBean.tmhList
											.size() == 0)
									&& (saleBean.tmhLocal == null || saleBean.tmhLocal
											.size() == 0)) {
								listView.setVisibility(View.GONE);
								noCityInfoText.setVisibility(View.VISIBLE);
							} else {
								listView.setVisibility(View.VISIBLE);
								noCityInfoText.setVisibility(View.GONE);
							}
							if (saleBean.head_introduce != null
									&& saleBean.head_introduce.size() != 0) {
								// The banner is redrawn only when the response has head entries,
								// otherwise the previous banners stay.
								showHeadAdverts();
							}
							if (saleBean.national_litimg != null
									&& saleBean.national_litimg.size() != 0) {
								oneAdImage.setVisibility(View.VISIBLE);
								ImageDisplayUtils.displayUnscaled(oneAdImage,
										saleBean.national_litimg.get(0).cover_image);
							} else {
								oneAdImage.setVisibility(View.GONE);
							}

							List<Sale> mlist = new ArrayList<Sale>();
							mlist.clear();
							if (saleBean.tmhList != null) {
								mlist.addAll(saleBean.tmhList);
							}
							// Page 1 clears the list and puts the local items first, then the page
							// items follow. For example 2 local items and 10 page items give 12
							// rows.
							if (pageNum == 1) {// 若是第一页
								saleList.clear();
								if (saleBean.tmhLocal != null) {
									saleList.addAll(saleBean.tmhLocal);
								}
							}
							saleList.addAll(mlist);

							// Exactly 10 page items is taken to mean more may exist. For example
							// 10 items enable load-more and 7 disable it.
							if (mlist.size() == 10) {// 若是可以加载更多
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							saleAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							listView.stopRefresh();
							listView.stopLoadMore();
						}
					}

					@Override
					public void onFailure(String info) {
						// Rolls the page back so the next load-more asks for the same page again.
						// For example a failed page 3 leaves pageNum at 2. Page 1 is never
						// lowered.
						if (pageNum > 1) {
							--pageNum;
						}
						dissmissDialog();
						showToast(info);
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	private void showHeadAdverts() {
		adBanners.showAdverts(saleBean.head_introduce,
				new AdvertBanners.BannerCallback() {
					@Override
					public void loadImage(String url, ImageView image) {
						ImageDisplayUtils.displayDefault(image, url);
					}

					@Override
					public void onItemClick(int position, View view) {
						try {
							// The statistics event is sent on every tap, even when the ad then
							// opens nothing.
							StatService.onEvent(mContext, "Main_TopadC", "首页-广告");
							String action = "";
							Advert ad = saleBean.head_introduce.get(position);
							action = ad.action;
							// Nothing opens when the action is empty or the cover image equals the
							// fixed address.
							if (TextUtils.isEmpty(action)
									|| ad.cover_image
											.equals("http://www.carsale.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {

							} else {
								// Each field is read from a fresh parse of the action. Missing
								// keys give 0 or an empty string through the opt getters.
								int actionType = new JSONObject(action)
										.optInt("type");
								int contentId = new JSONObject(action)
										.optInt("id");
								int saletype = new JSONObject(action)
										.optInt("version");
								String url = new JSONObject(action)
										.optString("url");

								// The tap is recorded with the content id as text before any
								// screen opens.
								ClickTracker.trackClick(contentId + "");
								Intent intent = null;
								// Types 0 to 4 open AdInfoAction, NewsDetailAction, EventActivity,
								// GroupBuyActivity or one of the sale screens. Any other type
								// opens nothing.
								switch (actionType) {
									case 0:
										intent = new Intent(mContext,
												AdInfoAction.class);
										intent.putExtra("url", url);
										intent.putExtra("title", ad.title);
										intent.putExtra("image", ad.cover_image);
										intent.putExtra("id", ad.id);
										startActivity(intent);
										break;
									case 1:
										intent = new Intent(mContext,
												NewsDetailAction.class);
										intent.putExtra("id", contentId);
										startActivity(intent);
										break;
									case 2:
										intent = new Intent(mContext,
												EventActivity.class);
										intent.putExtra("cid", "0");
										intent.putExtra("id",
												String.valueOf(contentId));
										startActivity(intent);
										break;
									case 3:
										intent = new Intent(mContext,
												GroupBuyActivity.class);
										intent.putExtra("cid", "0");
										intent.putExtra("id",
												String.valueOf(contentId));
										startActivity(intent);
										break;
									case 4:
									// Version 1, 2 or 3 chooses SaleInfoActivity,
									// SaleWebDetailActivity or SaleDetailActivity. Each gets the
									// content id as text under a different extra key, and other
									// versions open nothing.
									switch (saletype) {
										case 1:
											intent = new Intent();
											intent.setClass(mContext,
													SaleInfoActivity.class);
											intent.putExtra("sale", "" + contentId);
											mContext.startActivity(intent);
											break;
										case 2:
											intent = new Intent();
											intent.setClass(mContext,
													SaleWebDetailActivity.class);
											intent.putExtra("saleId", "" + contentId);
											mContext.startActivity(intent);
											break;
										case 3:
											intent = new Intent(mContext,
													SaleDetailActivity.class);
											intent.putExtra("tid", "" + contentId);
											startActivity(intent);
										}
										break;

									default:
										break;

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					}
				});

	}

	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		oneAdImage.setOnClickListener(this);
		searchCityButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
			case R.id.default_back_layout:
				finish();
				break;

			case R.id.ll_special_sale_city:// 选择城市
				intent = new Intent(mContext,
						MySetting_selectCityActivity.class);
				intent.putExtra("type", "MyProfileActivity_city");
				startActivityForResult(intent, 1);
				break;

			case R.id.tv_search_city:// 搜索
				// The keyword is read only at tap time, so text typed afterwards has no effect
				// until the button is tapped again.
				searchKey = searchInput.getText().toString().trim();
				listView.startRefresh();
				break;

			case R.id.iv_special_sale_one_ad:// 一张图广告
				try {
					if (saleBean.national_litimg != null
							&& saleBean.national_litimg.size() != 0) {
						Advert ad = saleBean.national_litimg.get(0);
						// A null ad or action becomes "", and parsing "" throws JSONException. The
						// catch below swallows it, so nothing opens.
						String action = ad == null || ad.action == null ? ""
								: ad.action;
						String url = new JSONObject(action).optString("url");
						// The token is appended only when the ad's host matches the API base host,
						// ignoring case. A URL without '?' gets "?token=…" and one with '?' gets
						// "&token=…".
						if (Uri.parse(ApiEndpoints.apiBaseUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
							url += (url.contains("?") ? "&" : "?") + "token="
									+ LocalApplication.getInstance().prefs
											.getString("token", "");
						}
						// An action with no "url" opens nothing. Otherwise the possibly
						// token-extended URL is passed on.
						if (action == null
								|| TextUtils.isEmpty(new JSONObject(action)
										.optString("url"))) {
						} else {
							intent = new Intent(mContext, AdInfoAction.class);
							intent.putExtra("url", url);
							intent.putExtra("title", ad.title);
							intent.putExtra("digest", ad.digest);
							intent.putExtra("image", ad.cover_image);
							intent.putExtra("id", ad.id);
							mContext.startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:// 选择城市
				if (resultCode == RESULT_OK) {
					// A missing "cityCode" falls back to the default. The new city then replaces
					// the old one for all later requests.
					cityId = data.getIntExtra("cityCode", 2501) + "";
					cityName = data.getStringExtra("selectCity");
					cityText.setText(cityName);
					listView.startRefresh();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the response clear the list and reapply the page-1 empty-state and
		// local-item rules.
		pageNum = 1;
		loadSaleList();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request. onFailure steps it back if the load fails.
		++pageNum;
		loadSaleList();
	}

}
