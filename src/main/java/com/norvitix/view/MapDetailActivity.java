/*
 * A screen that shows one location on an AMap map. The LocationMessage passed as the "location"
 * extra supplies the coordinates and a place name. When those coordinates are not both positive,
 * the app's current location replaces them, if there is one. The camera moves to the point at zoom
 * 16, and a fixed marker titled with the place name opens its info window. The place name also
 * fills the address text, whose row is hidden when the name is empty. Each lifecycle step is
 * forwarded to the MapView.
 */
package com.norvitix.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

import io.rong.message.LocationMessage;

/**
 * 地图详情页面
 */
public class MapDetailActivity extends BaseActivity {

	private TextView addressView;
	private MapView mapView;
	private double longitude;
	private double latitude;
	private String poiName;
	private String address;

	private AMap aMap;
	private LocationMessage locationMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);
		initUIAcionBar("详细地点");
		initViews();
		initMap(savedInstanceState);
	}

	private void initViews() {
		addressView = (TextView) findViewById(R.id.violate_address_msg);

	}

	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.violate_address_map);
		// The MapView has to receive onCreate before getMap and before the later lifecycle calls
		// are forwarded to it.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(true);
		// Without a "location" extra this is null, and the next line throws.
		locationMessage = getIntent().getParcelableExtra("location");
		longitude = locationMessage.getLng();
		latitude = locationMessage.getLat();
		poiName = locationMessage.getPoi();
		// 消息里没有有效坐标时使用当前定位
		if (!(longitude > 0 && latitude > 0)) {
			// With no current location, the message's own values are kept, even when they are
			// zero.
			if (mApp.location != null) {
				longitude = mApp.location.getLongitude();
				latitude = mApp.location.getLatitude();
				poiName = mApp.location.getAddress();
			}
		}
		address = poiName;

		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				toLatLng(latLonPoint), 16));
		LatLng latLng = new LatLng(latitude, longitude);
		MarkerOptions markerOptions = new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.seek_thumb_normal))
				.title(poiName).position(latLng).visible(true).draggable(false);
		Marker marker = aMap.addMarker(markerOptions);
		marker.showInfoWindow();

		if (!TextUtils.isEmpty(address)) {
			addressView.setText(address);
		} else {
			// The whole address row is hidden, not just the text view.
			findViewById(R.id.lay_address).setVisibility(View.GONE);
		}
	}

	private LatLng toLatLng(LatLonPoint lonPoint) {
		return new LatLng(lonPoint.getLatitude(), lonPoint.getLongitude());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case 0:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// onPause, onResume and onDestroy each forward to the MapView first, then call the
		// activity's own version.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

}
