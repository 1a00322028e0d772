/*
 * Lets the user pick a location by panning a map, then returns the choice to the calling screen.
 * The list is seeded with one fixed row for the current city; whenever the map camera stops, an
 * asynchronous nearby-POI search runs around the new map centre and its results fill the list
 * beneath that row. Pulling up loads further pages of the same query and appends them.
 * searchEnabled lets only one request run at a time: it is cleared when a search starts and set
 * again in onPoiSearched or when no next page exists. cameraMoved tells onPoiSearched whether to
 * replace or append rows. Tapping a row returns province, city, address and a type flag through
 * setResult.
 */
package com.norvitix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.PoiSearchAdapter;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchAction extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
		PoiSearch.OnPoiSearchListener, PullableView.OnRefreshListener {
	private MapView mapView;
	private AMap aMap;
	private LatLng latLng;
	private PoiSearchAdapter adapter;
	private ProgressDialog progressDialog = null;
	/**
	 * Last accepted search result; loadNextPage reads its page count.
	 */
	private PoiResult poiResult; 
	private int currentPage = 0;
	private int initialPage = 0;
	private PoiSearch.Query query; 
	private PoiSearch poiSearch; 
	private List<PoiItem> poiItems;
	/**
	 * Zero-based page of the current query, reset to 0 by each new search.
	 */
	private int pageNum = 0;
	private CListView listView;
	/**
	 * Backing list of the adapter; index 0 is the city-only row, which onPoiSearched keeps when it
	 * replaces results.
	 */
	private List<PoiItem> poiItemList = new ArrayList<PoiItem>();
	/**
	 * Created in onCreate from the app location and then updated in place by onCameraChangeFinish;
	 * searchPois reads it as the search centre.
	 */
	private LatLonPoint centerPoint;
	private String keyword = "";
	/**
	 * Gate that stops camera moves and load-more pulls from starting a request while another is
	 * pending.
	 */
	private boolean searchEnabled = true;
	/**
	 * True means the next result replaces everything after row 0; false, set by onLoadMore, means
	 * the result is appended.
	 */
	private boolean cameraMoved;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_search_action);
		// Requires mApp.location to be set before this screen opens; the map setup below reads it
		// as well.
		centerPoint = new LatLonPoint(mApp.location.getLatitude(), mApp.location.getLongitude());
		initUIAcionBar("所在位置");
		initMap(savedInstanceState);
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	private void initMap(Bundle savedInstanceState) {
		// The null check makes the view and map setup run once even if called again.
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.poi_search_map);
			listView = (CListView) findViewById(R.id.poi_search_listview);
			LatLonPoint p = new LatLonPoint(mApp.location.getLatitude(), mApp.location.getLongitude());
			// The city name has one character removed and is put in brackets; onItemClick treats
			// position 0 as this row.
			PoiItem firstItem = new PoiItem("0", p, "[" + mApp.location.getCity().replace("市","") + "]", "不显示具体位置");
			poiItemList.add(firstItem);
			adapter = new PoiSearchAdapter(mContext, poiItemList);
			listView.setAdapter(adapter);
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			// Zoom 18 is a close street-level view centred on the current location.
			moveCameraToLocation();
		}
	}

	private void moveCameraToLocation() {
		latLng = new LatLng(mApp.location.getLatitude(), mApp.location.getLongitude());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
	}
	
	private void setListeners() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		// Pull-down is disabled, so only the load-more gesture reaches this activity.
		listView.setCanPullDown(false);
	}

	protected void searchPois() {
		showProcessDilaog();
		aMap.setOnMapClickListener(null);
		pageNum = 0;
		// Page size 20 and page 0 start a fresh query; the new object also becomes the reference
		// that onPoiSearched compares responses against.
		query = new PoiSearch.Query("", keyword, mApp.location.getCity());
		query.setPageSize(20);
		query.setPageNum(pageNum);
		currentPage = initialPage;
		if (centerPoint != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// Limits results to a 1000 metre radius around the current map centre.
			poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 1000, true));
			poiSearch.searchPOIAsyn();
		}
	}
	
	public void loadNextPage() {
		if (query != null && poiSearch != null && poiResult != null) {
			// Page numbers are zero-based. Example: with a page count of 3, pageNum 1 moves on to
			// page 2, while pageNum 2 fails the check and shows the no-data toast.
			if (poiResult.getPageCount() - 1 > pageNum) {
				pageNum++;
				query.setPageNum(pageNum); 
				poiSearch.searchPOIAsyn();
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
				// No request is sent on this branch, so the gate is reopened here rather than in
				// onPoiSearched.
				searchEnabled = true;
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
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
	public void onPoiItemSearched(PoiItem arg0, int arg1) {
		
	}
	
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The dialog is dismissed first so it closes on every outcome, including errors.
		dissmissDialog();
		// 1000 is the success code; 27 and 32 get their own messages and any other code falls
		// through to a generic one.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {
				// Responses whose query differs from the latest one are ignored, so an older
				// search cannot overwrite newer rows.
				if (result.getQuery().equals(query)) { 
					poiResult = result;
					poiItems = poiResult.getPois(); 
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys(); 
					if (poiItems != null && poiItems.size() > 0) {
						// Example: with 1 city row and 20 earlier results, a camera-triggered
						// result of 15 items leaves 16 rows; a load-more result of 15 items gives
						// 36.
						if (cameraMoved) {
							// keep the "city only" entry at the top when results are replaced
							PoiItem firstItem = poiItemList.get(0);
							poiItemList.clear();
							poiItemList.add(firstItem);
						}
						poiItemList.addAll(poiItems);
						adapter.notifyDataSetChanged();
					} else if (suggestionCities == null
							|| suggestionCities.size() <= 0) {
						Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为", Toast.LENGTH_LONG).show();
		}
		// Reopens the gate after every response code, success or failure.
		searchEnabled = true;
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		cameraMoved = true;
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The centre is updated even while a search is pending, so the next search uses the latest
		// position; that move does not start a search of its own.
		centerPoint.setLatitude(cameraPosition.target.latitude);
		centerPoint.setLongitude(cameraPosition.target.longitude);
		if (searchEnabled) {
			cameraMoved = true;
			searchEnabled = false;
			searchPois();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
		// Resets the adapter's selected position to 0 before the result is returned.
		this.adapter.setSelectedPosition(0);
		Intent intentData = new Intent();
		// Row 0 returns only region names with their trailing suffix characters stripped and type
		// 0; other rows return the POI title and type 1.
		if (position == 0) {
			intentData.putExtra("address", mApp.location.getCity().replace("市", ""));
			intentData.putExtra("province", mApp.location.getProvince().replace("省", ""));
			intentData.putExtra("city", mApp.location.getCity().replace("市", ""));
			intentData.putExtra("type", 0);
		} else {
			intentData.putExtra("address", poiItemList.get(position).getTitle());
			intentData.putExtra("province", poiItemList.get(position).getProvinceName().replace("省", ""));
			intentData.putExtra("city", poiItemList.get(position).getCityName().replace("市", ""));
			intentData.putExtra("type", 1);
		}
		setResult(RESULT_OK, intentData);
		finish();
	}

	@Override
	public void onRefresh(PullableView view) {
		
	}

	@Override
	public void onLoadMore(PullableView view) {
		if (searchEnabled) {
			cameraMoved = false;
			searchEnabled = false;
			loadNextPage();
		}
		// Ends the pull gesture at once; new rows arrive later through onPoiSearched.
		listView.finishLoading(0);
	}
}
