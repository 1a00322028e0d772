/*
 * Shows a paged, pull-to-refresh list of sales for the city chosen in shared preferences, fetched
 * from the list endpoint page by page into saleList, which backs the adapter. The fragment also
 * listens for a city-change broadcast and reloads from page 1. A header image is added above the
 * list only when the first result belongs to a different city. Tapping the header sends an
 * invitation request once per city code, recorded in a preferences flag. Row taps open one of
 * three detail screens chosen by the sale's version.
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.SaleListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Sale;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖汇列表的fragment
 */
public class SaleListFragment extends BaseV4Fragment implements View.OnClickListener, SaleListAdapter.OnSaleClickListener, XListView.XListViewListener{
	private XListView listView;
	private SaleListAdapter adapter;
	private TextView addressText,tripText;
	private View headView;
	private LinearLayout addressLayout;
	private ImageView headImage;
	//时间格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm");
	//存放数据的列表
	private ArrayList<Sale> saleList = new ArrayList<Sale>();
	//记录当前页数
	private int page = 1;
	//记录每页的数据个数
	private int pageSize = 10;
	//当前城市code
	private int cityCode = LocalApplication.getInstance().preferences.getInt("selectCityCode", 2501);
	//当前城市名称
	private String cityName = LocalApplication.getInstance().preferences.getString("selectCity", "成都");
	/**
	 * Receives the city-change broadcast, rereads name and code from preferences, updates the
	 * address label and reloads from page 1; it is registered in initListeners and unregistered in
	 * onDestroyView.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("REFRESH_CITY")) {
				cityName = LocalApplication.getInstance().preferences.getString("selectCity", "成都");
				addressText.setText(cityName);
				cityCode = LocalApplication.getInstance().preferences
						.getInt("selectCityCode", 2501);
				onRefresh();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_list, container, false);
		headView = inflater.inflate(R.layout.fragment_sale_list_head, null);
		initViews(view);
		initListeners();
		// The adapter holds saleList itself, so loadSaleList changes that list in place and then
		// only needs notifyDataSetChanged.
		adapter = new SaleListAdapter(activity, saleList, this);
		listView.setAdapter(adapter);
		// Starts the first pull-refresh, which leads to onRefresh and the request for page 1.
		listView.autoRefresh();
		addressText.setText(cityName);
		return view;
	}

	/**
	 * 初始化UI
	 * @param view
	 */
	private void initViews(View view){
		headImage = (ImageView) headView.findViewById(R.id.fragment_sale_list_head_image);
		adjustHeadImage(headView, headImage);
		headImage.setOnClickListener(this);
		listView = (XListView) view.findViewById(R.id.sale_list_listview);
		addressLayout = (LinearLayout) view.findViewById(R.id.sale_list_address_layout);
		addressText = (TextView) view.findViewById(R.id.sale_list_address);
		tripText = (TextView) view.findViewById(R.id.sale_list_trip);
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners(){
		tripText.setOnClickListener(this);
		// Load-more starts disabled; loadSaleList enables it only after a full page arrives.
		listView.setRefreshTime(dateFormat.format(new Date()));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		addressLayout.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_CITY");
		filter.setPriority(Integer.MAX_VALUE);
		// Registered on the host activity, so it must be unregistered there in onDestroyView, or
		// each new view would add another receiver.
		activity.registerReceiver(receiver, filter);
	}

	/**
	 * 请求 特卖汇 列表
	 */
	private void loadSaleList(){
		HashMap<String , String> map = new HashMap<>();
		map.put("cityId",cityCode+"");
		map.put("page",page+"");
		// Captures the page for this request, because page can change (a refresh resets it to 1)
		// before the callback runs; the callback decides replace-or-append from this copy.
		final int requestPage = page;
		map.put("pageSize",pageSize+"");
		final NetworkRequest request = new NetworkRequest();
		LogUtils.debug("TAG", ApiEndpoints.temaihuiIndexUrl+map.toString());
		request.sendRequest(ApiEndpoints.temaihuiIndexUrl, map, new ResponseCallback() {
			@Override
			public void onSuccess(Object o) {
				LogUtils.debug("TAG", o.toString());
				// The header image shows the done state when this city's invitation flag is
				// already set in preferences.
				if(LocalApplication.getInstance().preferences.getBoolean("invitation"+cityCode,false)){
					headImage.setImageResource(R.drawable.fragment_sale_list_head_ok);
				}else{
					headImage.setImageResource(R.drawable.fragment_sale_list_head);
				}
				try {
					final List<Sale> list = NetworkRequest.parseList(new JSONObject(o.toString()).getJSONObject("info").toString(), "tmhList",
							Sale.class);
					// Page 1 replaces the list and ends the refresh animation; any later page is
					// appended and ends the load-more animation.
					if(requestPage==1) {
						saleList.clear();
						listView.stopRefresh();
					}else
						listView.stopLoadMore();
					saleList.addAll(list);
					// An empty page turns load-more off. A non-empty page only turns it on when
					// full, for example 10 items with pageSize 10.
					if (list == null || list.size() == 0) {
						listView.setPullLoadEnable(false);
						adapter.notifyDataSetChanged();
					}else {
						adapter.notifyDataSetChanged();
						/**
						 * 判断是否可以加载更多
						 */
						if (list.size() >= pageSize) {
							listView.setPullLoadEnable(true);
						}
					}
					/**
					 * 添加头部
					 */
					if (requestPage == 1) {
						if(saleList.size() > 0 && cityCode != saleList.get(0).map_city_id){
							listView.removeHeaderView(headView);
							listView.addHeaderView(headView);
						}else {
							listView.removeHeaderView(headView);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					endLoad(requestPage);
				} catch (JSONException e) {
					e.printStackTrace();
					endLoad(requestPage);
				}
			}

			@Override
			public void onFailure(String s) {
				endLoad(requestPage);
			}
		});
	}

	/**
	 * Ends both list animations after a failure. For a later page it rolls page back, e.g. a
	 * failed page 3 leaves page at 2 so the next load-more asks for 3 again; it leaves page alone
	 * if a refresh has already replaced it.
	 */
	private void endLoad(int requestPage){
		listView.stopRefresh();
		listView.stopLoadMore();
		if (requestPage > 1 && page == requestPage) {
			page--;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		page = 1;
		loadSaleList();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		page++;
		loadSaleList();
	}

	/**
	 * 点击列表中的条项
	 * @param position
	 */
	@Override
	public void onSaleClick(int position) {
		// Version 1 passes the whole Sale, version 2 passes its id as the saleId string, version 3
		// passes it as tid; any other version does nothing.
		switch (saleList.get(position).version) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(activity,SaleInfoActivity.class);
				intent.putExtra("sale", saleList.get(position));
				activity.startActivity(intent);
				break;
			case 2:
				intent = new Intent();
				intent.setClass(activity,SaleWebDetailActivity.class);
				intent.putExtra("saleId", saleList.get(position).id+"");
				activity.startActivity(intent);
				break;
			case 3:
				Intent rintent = new Intent(activity, SaleDetailActivity.class);
				rintent.putExtra("tid", saleList.get(position).id+"");
				startActivity(rintent);
				break;
		}
	}

	/**
	 * 处理点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.sale_list_address_layout:
				startActivity(new Intent(activity,MySetting_selectCityActivity.class));
				break;
			case R.id.sale_list_trip:
				startActivity(new Intent(activity,SaleTripActivity.class));
				break;
			case R.id.fragment_sale_list_head_image:
				// The invitation is only submitted while this city's flag is unset, so each city
				// is invited at most once from this screen.
				if(!LocalApplication.getInstance().preferences.getBoolean("invitation"+cityCode,false)){
					submitInvitation();
				}
				break;
			default:break;
		}
	}

	/**
	 * 动态设置图片的长宽
	 * @param headImage
	 */
	private void adjustHeadImage(View head,ImageView headImage){
		// Gives the header a 16:9 height from the screen width using integer division, e.g. a
		// width of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603.
		head.setMinimumHeight(LocalApplication.getInstance().screenWidth / 16 * 9);
		headImage.setLayoutParams(new LinearLayout.LayoutParams(LocalApplication.getInstance().screenWidth,	LocalApplication.getInstance().screenWidth / 16 * 9));
	}

	/**
	 * Sends the current city code and name; on success it stores the per-city flag and switches
	 * the header to the done image, which loadSaleList and onClick then read.
	 */
	private void submitInvitation(){
		showLoading();
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("city_id",cityCode+"");
		params.put("city",cityName+"");
		NetworkRequest request = new NetworkRequest();
		request.sendRequest(ApiEndpoints.temaihuiInviteUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object o) {
				hideLoading();
				LogUtils.debug("TAG", o.toString());
				LocalApplication.getInstance().preferences.edit().putBoolean("invitation"+cityCode, true).commit();
				headImage.setImageResource(R.drawable.fragment_sale_list_head_ok);
			}

			@Override
			public void onFailure(String s) {
				hideLoading();
				showToast(s);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page-start and page-end statistics are paired: created and destroyed here, and also
		// shown and hidden in onHiddenChanged.
		StatService.onPageStart(activity, "特卖汇");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StatService.onPageEnd(activity, "特卖汇");
	}

	@Override
	public void onDestroyView() {
		activity.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			StatService.onPageEnd(activity, "特卖汇");
		} else {
			StatService.onPageStart(activity, "特卖汇");
		}
	}
}
