/*
 * Lets the user pick a location to send in a chat: a map starts on the app's stored location, and
 * a list below it shows "current position" entries followed by nearby POI results. Each time the
 * camera stops, its target becomes the search centre, a current-position entry is appended, and a
 * POI search within 1000 m of that point starts if none is pending. Pulling to load more asks for
 * the next 20-item page of the same query. The needSearch flag keeps a second search from starting
 * while one is pending, and cameraChanged decides whether results replace the list or extend it.
 * Tapping an entry builds a LocationMessage with a static map image URL, hands it to the
 * application's location callback, clears that callback and finishes with RESULT_OK.
 */
package com.norvitix.activity.chat;

import android.content.Intent;
import android.net.Uri;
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
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.PoiSearchAdapter;
import com.norvitix.view.xlistview.XListView;

import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 建立聊天，选择地址
 * 
 */
public class ChatSearchAddrAction extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
		AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener,
		XListView.XListViewListener {
	private AMap aMap;
	private MapView mapView;
	
	/**
	 * This is the current query; onPoiSearched drops any result whose query differs from it, so
	 * only the latest search updates the list.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private List<PoiItem> poiItems;// poi数据
	/**
	 * This is the search centre, created once in onCreate and then updated in place on each camera
	 * stop.
	 */
	private LatLonPoint centerPoint;
	/**
	 * This is the last accepted result; its page count limits how far loadNextPage can go.
	 */
	private PoiResult poiResult; // poi返回的结果
	/**
	 * 圆点坐标
	 */
	private LatLng currentLatLng;

	private XListView listView;
	private PoiSearchAdapter adapter;
	/* 地理位置查询的关键字 */
	private String keyword = "";

	/**
	 * 开始搜索时记录的分页号
	 */
	private int savedPageNum = 0;
	/**
	 * 默认分页号，从0开始
	 */
	private int defaultPageNum = 0;
	/**
	 * 当前请求的分页号
	 */
	private int pageNum = 0;
	/**
	 * This list backs the adapter; it is mutated in place, and the adapter is rebuilt over this
	 * same list on every camera stop.
	 */
	private List<PoiItem> poiList = new ArrayList<PoiItem>();
	/**
	 * It is true when no search is pending; it is set false just before a search or page load
	 * starts, and back to true when onPoiSearched runs or loadNextPage starts nothing.
	 */
	private boolean needSearch = true;
	private LocationMessage locationMessage;
	/**
	 * When true, the next result belongs to a new camera position and replaces the list; paging
	 * sets it false so results are appended.
	 */
	private boolean cameraChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_search);
		// mApp.location must already hold a position, since its coordinates seed both the search
		// centre and the first camera move.
		centerPoint = new LatLonPoint(mApp.location.getLatitude(),
				mApp.location.getLongitude());
		initUIAcionBar("选择位置");
		initMap(savedInstanceState);
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity lifecycle calls forwarded to keep its rendering in step;
		// onPause and onDestroy do the same below.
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

	/**
	 * 初始化AMap对象
	 */
	private void initMap(Bundle savedInstanceState) {
		// The null check makes the view lookups and mapView.onCreate, which receives the saved
		// state, run only once.
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.poi_search_map);
			listView = (XListView) findViewById(R.id.poi_search_listview);
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			moveToCurrentLocation();
		}
	}

	/**
	 * 移动到当前位置
	 */
	private void moveToCurrentLocation() {
		currentLatLng = new LatLng(mApp.location.getLatitude(),
				mApp.location.getLongitude());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));
	}

	private void bindListeners() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Pull-to-load starts enabled; loadNextPage turns it off once the last page is reached.
		listView.setPullLoadEnable(true);
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void searchPoi() {
		showProcessDilaog();
		aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件

		// Every new search restarts from page 0 with up to 20 items per page, and loadNextPage
		// advances from there.
		pageNum = 0;
		query = new PoiSearch.Query("", keyword, mApp.location.getCity());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(pageNum);// 设置第一页
		savedPageNum = defaultPageNum;
		if (centerPoint != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);

			// 设置搜索区域为以centerPoint为圆心，其周围1000米范围
			poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 1000, true));
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * 加载下一页数据
	 */
	public void loadNextPage() {
		// When no page load is started, needSearch is set back to true here, because no
		// onPoiSearched call will reset it.
		if (query != null && poiSearch != null && poiResult != null) {
			// Pages are 0-based: with a page count of 3, pages 0, 1 and 2 are fetched, and at
			// pageNum 2 the else branch disables loading and shows the no-data toast.
			if (poiResult.getPageCount() - 1 > pageNum) {
				pageNum++;
				query.setPageNum(pageNum);
				poiSearch.searchPOIAsyn();
			} else {
				listView.setPullLoadEnable(false);
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
				needSearch = true;
			}
		} else {
			needSearch = true;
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
	public void onPoiSearched(PoiResult result, int rcode) {
		dissmissDialog();
		// Only rcode 1000 processes results; every other code just shows a toast.
		if (rcode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A reply to an older query is dropped here without a toast.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得当前页的poiitem数据
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					if (poiItems != null && poiItems.size() > 0) {
						// Example: a list [old, new] with 20 new results becomes [new, r1..r20],
						// while a paged result with cameraChanged false is simply appended.
						if (cameraChanged) {
							// onCameraChangeFinish adds the current-position entry before it
							// searches, so the last entry is the newest one.
							PoiItem first = poiList.get(poiList.size() - 1);
							poiList.clear();
							poiList.add(first);
						}
						poiList.addAll(poiItems);
						adapter.notifyDataSetChanged();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
					} else {
						Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else if (rcode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rcode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为", Toast.LENGTH_LONG).show();
		}
		// This runs for every outcome, including a dropped stale reply, so a later camera stop or
		// pull can start a new search.
		needSearch = true;
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rcode) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// This marks that the next result belongs to a moved camera.
		cameraChanged = true;
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLonPoint llp = new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		// The entry uses the camera target's coordinates but the address from mApp.location, and
		// it is added even when no search follows because one is pending.
		poiList.add(new PoiItem("0", llp, mApp.location.getAddress(), "当前位置"));
		adapter = new PoiSearchAdapter(mContext, poiList);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);

		// centerPoint is changed in place, and the search started below reads it for its bound.
		centerPoint.setLatitude(cameraPosition.target.latitude);
		centerPoint.setLongitude(cameraPosition.target.longitude);
		if (needSearch) {
			cameraChanged = true;
			needSearch = false;
			searchPoi();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts list headers, so the header count is subtracted to index poiList; index
		// 0 is the first current-position entry.
		adapter.setSelectedPosition(position - listView.getHeaderViewsCount());
		Intent data = new Intent();
		// For entry 0, the map image is centred on the stored location and the message text is its
		// address, while the coordinates come from the entry itself.
		if ((position - listView.getHeaderViewsCount()) == 0) {

			// The static map image is 240*240 at zoom 16, with its centre given as "lat,lng".
			Uri uri = Uri
					.parse("http://apis.map.qq.com/ws/staticmap/v2")
					.buildUpon()
					.appendQueryParameter("size", "240*240")
					.appendQueryParameter("key",
							"YOUR_TENCENT_MAP_KEY")
					.appendQueryParameter("zoom", "16")
					.appendQueryParameter(
							"center",
							mApp.location.getLatitude() + ","
									+ mApp.location.getLongitude()).build();

			locationMessage = LocationMessage.obtain(
					poiList.get(position - listView.getHeaderViewsCount())
							.getLatLonPoint().getLatitude(),
					poiList.get(position - listView.getHeaderViewsCount())
							.getLatLonPoint().getLongitude(),
					mApp.location.getAddress(), uri);
			// getLocationCallback must be non-null here; clearing it afterwards means a selection
			// is delivered only once.
			mApp.getLocationCallback().onSuccess(locationMessage);
			mApp.setLocationCallback(null);
		} else {
			Uri uri = Uri
					.parse("http://apis.map.qq.com/ws/staticmap/v2")
					.buildUpon()
					.appendQueryParameter("size", "240*240")
					.appendQueryParameter("key",
							"YOUR_TENCENT_MAP_KEY")
					.appendQueryParameter("zoom", "16")
					.appendQueryParameter(
							"center",
							poiList.get(
									position - listView.getHeaderViewsCount())
									.getLatLonPoint().getLatitude()
									+ ","
									+ poiList
											.get(position
													- listView
															.getHeaderViewsCount())
											.getLatLonPoint().getLongitude())
					.build();

			locationMessage = LocationMessage.obtain(
					poiList.get(position - listView.getHeaderViewsCount())
							.getLatLonPoint().getLatitude(),
					poiList.get(position - listView.getHeaderViewsCount())
							.getLatLonPoint().getLongitude(),
					poiList.get(position - listView.getHeaderViewsCount())
							.getTitle(), uri);
			mApp.getLocationCallback().onSuccess(locationMessage);
			mApp.setLocationCallback(null);
		}
		// The result intent carries no extras, because the location travels through the callback.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onLoadMore() {
		if (needSearch) {
			cameraChanged = false;
			needSearch = false;
			loadNextPage();
		}
		// stopLoadMore runs every time, even when a load is skipped because a search is pending.
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {

	}

}
