/*
 * Lets the user pick a dealer through two lists: provinces on one side, and an expandable list of
 * cities with their dealers on the other. onCreate reads the detail id, tid, current dealer,
 * province and city from the launching intent, then loadProvinces fetches provinces. It either
 * reopens the intent's province and city or picks the first province. Each province choice goes
 * through loadDealerCities, which refills the city list, and requestedProvince makes sure only the
 * newest reply is applied. Tapping a dealer writes its id under "checkId" in the application prefs
 * and returns id, name, city and province with RESULT_OK.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.DealerCityAdapter;
import com.norvitix.adapter.ProvinceAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.DealerCity;
import com.norvitix.entity.Province;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * specification : 选择提车4S店
 *
 */
public class SelectDealerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupExpandListener{
	
	private ListView provinceListView;
	private ExpandableListView dealerListView;
	
	private ProvinceAdapter provinceAdapter;
	private DealerCityAdapter dealerAdapter;
	
	private View backLayout;
	private TextView titleView;
	private LinearLayout cityLayout;
	private TextView cityView;
	
	/**
	 * Values from the launching intent: detailId and tid go with both requests, dealerId marks the
	 * dealer to select, and province and city decide whether the first load tries to reopen a
	 * location.
	 */
	private String detailId;
	private String tid;
	private String dealerId;
	private String province;
	private String city;
	
	//数据存储,最后返回的数据
	private String selectedDealerId;
	private String selectedDealerName;
	/**
	 * Both start as the intent's values and are then overwritten by province taps, city-group taps
	 * and the locate button.
	 */
	private String selectedProvince;
	private String selectedCity;
	
	// 省份集合
	private List<Province> provinces = new ArrayList<Province>();
	// 经销商城市数据集合
	private List<DealerCity> dealerCities = new ArrayList<DealerCity>();
	// Province of the latest city request
	private String requestedProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_dealer);
		
		detailId = getIntent().getStringExtra("id");
		tid = getIntent().getStringExtra("tid");
		dealerId = getIntent().getStringExtra("dealerId");
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		
		selectedProvince = province;
		selectedCity = city;
		
		// Stores the caller's current dealer under "checkId" before any list is shown; an empty or
		// missing dealerId leaves any earlier value in place.
		if (!TextUtils.isEmpty(dealerId)) {
			LocalApplication.getInstance().prefs.edit().putString("checkId", dealerId).commit();
		}
		
		initViews();
		bindListeners();
		initActionBar();
		
		// The adapters wrap the same list objects the callbacks fill, so loadProvinces only needs
		// notifyDataSetChanged after appending.
		provinceAdapter = new ProvinceAdapter(mContext,provinces);
		provinceListView.setAdapter(provinceAdapter);
		
		dealerAdapter = new DealerCityAdapter(mContext, dealerCities);
		dealerListView.setAdapter(dealerAdapter);
		
		// The first load tries to reopen a location only when both province and city are
		// non-empty; otherwise the first province is chosen.
		if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)){
			loadProvinces(true);
		} else {
			loadProvinces(false);
		}
	}
	
	/**
	 * initViews:(初始化布局中的控件). 
	 *
	 */
	private void initViews(){
		provinceListView = (ListView) findViewById(R.id.select_dealer_listview);
		dealerListView = (ExpandableListView) findViewById(R.id.select_dealer_exlistview);
	}
	
	/**
	 * bindListeners:(绑定监听). 
	 *
	 */
	private void bindListeners(){
		provinceListView.setOnItemClickListener(this);
		dealerListView.setOnGroupClickListener(this);
		dealerListView.setOnChildClickListener(this);
		dealerListView.setOnGroupExpandListener(this);
	}
	
	/**
	 * initActionBar:(初始化标题栏). 
	 *
	 */
	private void initActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View actionBarView = getLayoutInflater().inflate(R.layout.select_dealer_title, null);
		actionBar.setCustomView(actionBarView);
		
		backLayout = actionBarView.findViewById(R.id.select_dealer_back_layout);
		backLayout.setOnClickListener(this);
		
		titleView = (TextView) actionBarView.findViewById(R.id.select_dealer_title);
		titleView.setText("选择提车4S店");
		
		cityLayout = (LinearLayout) actionBarView.findViewById(R.id.select_dealer_city_layout);
		cityView = (TextView) actionBarView.findViewById(R.id.select_dealer_city);
		cityView.setText(TextUtils.isEmpty(LocalApplication.getInstance().location.getCity()) ? "定位失败" : LocalApplication.getInstance().location.getCity());
		cityLayout.setOnClickListener(this);
	}
	
	/**
	 * Posts detailId and tid, appends the reply's "info" array to provinces, and refreshes the
	 * list even after a JSONException. With isSameCity it selects the first province whose name is
	 * contained in the intent's province (for example "广东省" contains "广东") and loads that
	 * province's cities aimed at the intent's city. If no province matches, no city request is
	 * sent. Otherwise it selects the first province, records it, and loads its cities with no
	 * target city.
	 */
	private void loadProvinces(final boolean isSameCity){
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("cpp_detail_id", detailId);
		map.put("tid", tid);
		request.sendRequest(ApiEndpoints.tejiacheProvincesUrl, map, new ResponseCallback(){
			
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject result = new JSONObject(object.toString());
					JSONArray array = result.optJSONArray("info");
					List<Province> pros = array == null ? new ArrayList<Province>() : JSON.parseArray(array.toString(), Province.class);
					// Appends rather than replaces; onCreate is the only caller, so the list
					// starts empty.
					provinces.addAll(pros);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				provinceAdapter.notifyDataSetChanged();
				
				if (isSameCity) {
					for (int i = 0; i < provinces.size(); i++) {
						if (province.contains(provinces.get(i).provinces_name)){
							provinceAdapter.setSelectedIndex(i);
							loadDealerCities(provinces.get(i).provinces_name,city);
							provinceListView.setSelection(i);
							break;
						}
					}
				}else{
					if(provinces.size()!=0){
						provinceAdapter.setSelectedIndex(0);
						selectedProvince = provinces.get(0).provinces_name;
						loadDealerCities(provinces.get(0).provinces_name,null);
					}
				}
				
			}
			
			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}
		});
	}
	
	// 加载经销商城市数据
	private void loadDealerCities(final String provinceName,final String cityName) {
		// Each reply compares its own provinceName with this field and drops itself if another
		// province was requested since, so a slow earlier reply cannot overwrite the list.
		requestedProvince = provinceName;
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("cpp_detail_id", detailId);
		map.put("proName", provinceName);
		map.put("tid", tid);
		
		request.sendRequest(ApiEndpoints.tejiacheCitysUrl, map, new ResponseCallback(){

			@Override
			public void onSuccess(Object object) {
				if (!TextUtils.equals(provinceName, requestedProvince)) {
					return;
				}
				dealerCities.clear();
				try {
					JSONObject result = new JSONObject(object.toString());
					JSONArray array = result.optJSONArray("info");
					List<DealerCity> _dealerCities = array == null ? new ArrayList<DealerCity>() : JSON.parseArray(array.toString(), DealerCity.class);
					// The list is cleared before parsing, so a failed parse shows no cities.
					dealerCities.addAll(_dealerCities);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				
				// A fresh adapter is attached over the refilled list before any group is expanded
				// below.
				dealerAdapter = new DealerCityAdapter(mContext,dealerCities);
				dealerListView.setAdapter(dealerAdapter);
				
				// With a target city, expands the first city group whose name is contained in it
				// (so "深圳市" matches "深圳") and selects the dealer in that group whose id equals the
				// intent's dealerId. If no group matches, nothing is expanded. Without a target
				// city, the first group is expanded.
				if(!TextUtils.isEmpty(cityName)){
					for (int i = 0; i < dealerCities.size(); i++) {
						if (cityName.contains(dealerCities.get(i).city_name)){
							dealerListView.expandGroup(i);
							for (int j = 0; j < dealerCities.get(i).s4_info.size(); j++) {
								// A null dealerId makes equals return false, so no child is
								// selected.
								if (dealerCities.get(i).s4_info.get(j).id.equals(dealerId)) {
									dealerListView.setSelectedChild(i, j, false);
									break;
								}
							}
							break;

						}
					}
				}else{
					if(dealerCities!=null && dealerCities.size()!=0){
						dealerListView.expandGroup(0);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * Marks the tapped province, records it, and loads its cities with no target city, so the
	 * first city group opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedProvince = provinces.get(position).provinces_name;
		provinceAdapter.setSelectedIndex(position);
		loadDealerCities(provinces.get(position).provinces_name,null);
	}

	/**
	 * For the expanded group, stores the tapped dealer's id under "checkId", rebinds a fresh
	 * adapter and re-expands that group. The result is then built from the tapped group and child,
	 * and the province is the last one selected. Returning false after finish leaves the click to
	 * the list's default handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// 点击经销商名称
		for (int i = 0; i < dealerAdapter.getGroupCount(); i++) {
			if(dealerListView.isGroupExpanded(i)){
				LocalApplication.getInstance().prefs.edit().putString("checkId", dealerCities.get(groupPosition).s4_info.get(childPosition).id).commit();
				dealerAdapter = new DealerCityAdapter(mContext, dealerCities);
				dealerListView.setAdapter(dealerAdapter);
				dealerListView.collapseGroup(i);
				dealerListView.expandGroup(i);
			}
		}
		selectedDealerId = dealerCities.get(groupPosition).s4_info.get(childPosition).id;
		selectedDealerName = dealerCities.get(groupPosition).s4_info.get(childPosition).name;
		selectedCity = dealerCities.get(groupPosition).city_name;
		
		Intent intent = new Intent();
		intent.putExtra("id", selectedDealerId);
		intent.putExtra("name", selectedDealerName);
		// selectedCity is the city group of the tapped dealer.
		intent.putExtra("city", selectedCity);
		intent.putExtra("province", selectedProvince);
		setResult(RESULT_OK, intent);
		finish();
		return false;
	}

	/**
	 * Collapses every other group so only one city is open at a time; this also runs for the
	 * expandGroup calls in loadDealerCities and onChildClick.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		int count = dealerListView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			if (groupPosition != i)
				dealerListView.collapseGroup(i);
		}
	}

	/**
	 * Records the tapped city; returning false lets the list expand or collapse the group itself.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {
		selectedCity = dealerCities.get(groupPosition).city_name;
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_dealer_back_layout:
			finish();
			break;
		// Strips "省" from the located province and "市" from the located city, then finds the first
		// loaded province contained in the located province and loads its cities aimed at the
		// located city. An empty province, or one that matches nothing, changes nothing.
		case R.id.select_dealer_city_layout:
			String province = LocalApplication.getInstance().location.getProvince().replace("省", "");
			String locatedCity = LocalApplication.getInstance().location.getCity().replace("市", "");
			if(!TextUtils.isEmpty(province)){
				for (int i = 0; i < provinces.size(); i++) {
					if (province.contains(provinces.get(i).provinces_name)){
						provinceAdapter.setSelectedIndex(i);
						loadDealerCities(provinces.get(i).provinces_name,locatedCity);
						// Set as soon as the request is sent, before its reply arrives.
						selectedProvince = provinces.get(i).provinces_name;
						selectedCity = locatedCity;
						provinceListView.smoothScrollToPosition(i);
						break;
					}
				}
			}
			
			
			break;
		}
	}
}
