/*
 * Lets the user mark a location on an AMap map, starting from the latitude, longitude, address and
 * city passed in. The "标记" menu item returns the chosen point and address. Each time the camera
 * settles, a POI search runs within 1000 metres of the new map centre, and its results fill a list
 * below the map whose row 0 is always the starting location. Pulling up loads further pages of the
 * same search. The search box opens a second screen; the point picked there re-centres the camera
 * and marks the first nearby result. After onCreate, the selected point changes only on a list tap
 * or a non-empty search result.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.PoiSearchAdapter;
import com.norvitix.view.xlistview.XListView;
import com.norvitix.view.xlistview.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

public class SelectMapActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, InfoWindowAdapter,
		OnCameraChangeListener, OnInfoWindowClickListener, OnMapClickListener,
		OnMarkerClickListener, PoiSearch.OnPoiSearchListener, XListViewListener {
	private MapView mapView;
	private AMap aMap;
	
	/**
	 * Fixed at the starting point: the marker sits here and the location button returns the camera
	 * here.
	 */
	private LatLng centerLatLng;//中心点

	private XListView listView;//地标列表
	private PoiSearchAdapter poiAdapter;

	private double lat, lng;//经纬度
	/**
	 * These are what the confirm menu item returns.
	 */
	private double selectedLat, selectedLng;//确定的经纬度
	private String address;//详细地址
	private String city;
	private String selectedAddress;
	private LinearLayout searchLayout;//搜索框
	private ImageView locationButton;
	
	private PoiSearch.Query query = null;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private List<PoiItem> pois; // poi数据
	private String keyword = "";
	private int searchPageBase = 0;
	private int previousPageIndex = 0;
	/**
	 * Zero-based page of the current search; each new nearby search resets it to 0 and
	 * loadNextPage raises it.
	 */
	private int pageNum = 0;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Shared with the search bound: onCameraChangeFinish and onActivityResult update this object
	 * in place, and searchNearby builds its bound from it.
	 */
	private LatLonPoint centerPoint;
	/**
	 * When true, the next search result replaces the list after row 0; onLoadMore clears it so the
	 * next page is appended instead.
	 */
	private boolean cameraMoved;
	/**
	 * Backing list of the adapter; index 0 is always the starting location built in initMap.
	 */
	private List<PoiItem> displayPois = new ArrayList<PoiItem>();
	/**
	 * Set after a pick from the search screen and cleared only by the location button; while set,
	 * each result marks the first POI.
	 */
	private boolean locationSearching = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_map);

		Intent intent = getIntent();
		lat = intent.getDoubleExtra("lat", 0);
		lng = intent.getDoubleExtra("lng", 0);
		address = intent.getStringExtra("address");
		city = intent.getStringExtra("city");
		
		// Returned unchanged if no row is tapped (or a search marks row 0 again); selectedAddress
		// stays null in that case.
		selectedLat = lat;
		selectedLng = lng;
		centerPoint = new LatLonPoint(lat, lng);

		initUIAcionBar("标记坐标");

		initMap(savedInstanceState);

		bindListeners();   
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's lifecycle calls forwarded to it, here and in onPause and
		// onDestroy.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "标记").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// Id 1 is the confirm item added in onCreateOptionsMenu; the activity finishes with
		// whatever selection is current.
		case 1:
			Intent intent = new Intent();
			intent.putExtra("lat", selectedLat);
			intent.putExtra("lng", selectedLng);
			intent.putExtra("address", selectedAddress);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void initMap(Bundle savedInstanceState) {
		// The guard keeps this setup from running again once the map exists.
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.select_map);
			listView = (XListView) findViewById(R.id.select_map_listview);
			searchLayout = (LinearLayout) findViewById(R.id.select_map_search);
			locationButton = (ImageView) findViewById(R.id.select_map_location);

			// 填充第一条数据
			LatLonPoint point = new LatLonPoint(lat, lng);
			// Row 0 is the starting location and is kept through every later search.
			PoiItem poi = new PoiItem("0", point, address, "当前位置");
			displayPois.add(poi);
			poiAdapter = new PoiSearchAdapter(mContext, displayPois);
			listView.setAdapter(poiAdapter);

			// MapView.onCreate must run before getMap for the map to be usable.
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();

			addCenterMarker();
			UiSettings settings = aMap.getUiSettings();
			settings.setZoomControlsEnabled(false);
			
			// One query object serves every search, limited to the passed city with 20 items per
			// page; later only its page number and the search bound change.
			query = new PoiSearch.Query("", keyword, city);
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			query.setPageNum(pageNum);// 设置查询页码

			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
		}
	}

	/**
	 * 添加中心标记
	 */
	private void addCenterMarker() {
		centerLatLng = new LatLng(lat, lng);
		if (city.equals(address)) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 12)); // 只知道城市，缩放级别12
		} else {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 16)); // 知道详细地址，缩放级别16
		}

		MarkerOptions options = new MarkerOptions();
		options.icon(
				BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker))
				.anchor(0.5f, 0.5f).position(centerLatLng);
		aMap.addMarker(options);
	}

	private void bindListeners() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
		
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		
		searchLayout.setOnClickListener(this);
		locationButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_map_search:
			Intent intent = new Intent(mContext, SelectMapResultListActivity.class);
			intent.putExtra("city", city);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.select_map_location:{
			// Clears the search-screen mode so later results mark row 0 again.
			locationSearching = false;
			if (city.equals(address)) {
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 12)); // 只知道城市，缩放级别12
			} else {
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 16)); // 知道详细地址，缩放级别16
			}
		}
			break;
		default:
			break;
		}
	}

	
	protected void searchNearby() {
		aMap.setOnMapClickListener(null);
		// A new area always starts at page 0 and re-enables pull-to-load, which loadNextPage
		// switches off on the last page.
		pageNum = 0;
		query.setPageNum(pageNum);// 新区域从第一页查起
		listView.setPullLoadEnable(true);
		searchPageBase = previousPageIndex;
		if (centerPoint != null) {
			// The bound is a 1000-metre circle around centerPoint, with distance sorting requested
			// by the last argument.
			poiSearch.setBound(new SearchBound(centerPoint, 1000, true));
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	public void loadNextPage() {
		
		// Does nothing until a first result has arrived.
		if (query != null && poiSearch != null && poiResult != null) {
			// Pages are zero-based: with getPageCount() of 3, pageNum goes from 0 to 1 to 2, and
			// at 2 the test fails, load-more is switched off and the toast shows.
			if (poiResult.getPageCount() - 1 > pageNum) {
				pageNum++;
				query.setPageNum(pageNum);//设置查后一页

				poiSearch.searchPOIAsyn();
			} else {
				listView.setPullLoadEnable(false);
				Toast.makeText(SelectMapActivity.this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		
		// rCode 1000 is handled as success; 27 and 32 get the network and key messages below.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results whose query differs from the current one are dropped.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					pois = poiResult.getPois();// 取得当前页的poiitem数据
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有建议城市
					if (pois != null && pois.size() > 0) {
						// A moved camera replaces the old page by trimming the list back to row 0
						// before appending; after load-more the page is simply appended.
						if (cameraMoved) {
							PoiItem first = displayPois.get(0);
							displayPois.clear();
							displayPois.add(first);
						}
						
						displayPois.addAll(pois);
						
						// After a pick from the search screen, row 1 is the first POI near the
						// chosen place; otherwise row 0, the starting location. The returned point
						// follows the marked row: row 1's own, or the starting values for row 0.
						if (locationSearching) {
							poiAdapter.setSelectedPosition(1);
							selectedLat = displayPois.get(1).getLatLonPoint().getLatitude();
							selectedLng = displayPois.get(1).getLatLonPoint().getLongitude();
							selectedAddress = displayPois.get(1).getSnippet();
						} else {
							poiAdapter.setSelectedPosition(0);
							selectedLat = lat;
							selectedLng = lng;
							selectedAddress = null;
						}
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {

					} else {
						Toast.makeText(SelectMapActivity.this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(SelectMapActivity.this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(SelectMapActivity.this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(SelectMapActivity.this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(SelectMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {

	}

	@Override
	public void onMapClick(LatLng center) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		cameraMoved = true;
	}

	@Override
	public void onCameraChangeFinish(CameraPosition pos) {
		// Updates centerPoint in place, so the bound used in searchNearby follows the new centre.
		centerPoint.setLatitude(pos.target.latitude);
		centerPoint.setLongitude(pos.target.longitude);
		cameraMoved = true;
		searchNearby();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored and row N maps to displayPois[N-1]; tapping position 3 selects
		// displayPois[2] and marks adapter position 2.
		if (position > 0) {
			// 其他项状态调整
			poiAdapter.setSelectedPosition(position - 1);
			
			selectedLat = displayPois.get(position - 1).getLatLonPoint()
					.getLatitude();
			selectedLng = displayPois.get(position - 1).getLatLonPoint()
					.getLongitude();
			// Row 0's subtitle is its "当前位置" label; its address is the title, address.
			selectedAddress = position == 1 ? address : displayPois.get(position - 1).getSnippet();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Cleared so the next page is appended after the current rows rather than replacing them.
		cameraMoved = false;
		loadNextPage();
		// stopLoadMore runs straight away, before the asynchronous page arrives.
		listView.stopLoadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// A missing extra falls back to 0 for that coordinate.
				centerPoint.setLatitude(data.getDoubleExtra("lat", 0));
				centerPoint.setLongitude(data.getDoubleExtra("lng", 0));
				
				LatLng latLng = new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude());
				// When the animated move finishes, onCameraChangeFinish searches around this
				// point, and because locationSearching is set the first result is then marked.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
				cameraMoved = true;
				locationSearching = true;
			}
			break;

		default:
			break;
		}
	}
}
