/*
 * Shows one location on an AMap MapView, with a marker titled by an address and an optional info
 * text below it. The coordinates come from the "lng" and "lat" extras. If either is not positive,
 * the app's current location supplies the coordinates and address when it is available. The
 * MapView's lifecycle is forwarded from this activity's onCreate, onPause, onResume and onDestroy.
 */
package com.norvitix.activity;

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
import com.norvitix.activity.base.BaseActivity;

public class ViolateAddressMapActivity extends BaseActivity {
	private MapView mapView;
	private double longitude; // 经度
	private double latitude; // 纬度
	private String address;
	private String info;
	private TextView msgView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violateaddressmap);
		initUIAcionBar("详细地点");
		initViews();
		initMap(savedInstanceState);
	}

	private void initViews() {
		msgView = (TextView) findViewById(R.id.violate_address_msg);
	}

	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.violate_address_map);
		// The saved state is forwarded to the MapView before getMap is called on it.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(true);
		longitude = getIntent().getDoubleExtra("lng", 0);
		latitude = getIntent().getDoubleExtra("lat", 0);
		address = getIntent().getStringExtra("adr");
		info = getIntent().getStringExtra("info");

		// Positive values from the extras are kept. A missing extra reads as 0 and triggers the
		// fallback, so lat 0 with lng 104 uses the app location. If the app has no location, the
		// point stays at 0,0.
		if (longitude > 0 && latitude > 0) {
		} else {
			if (mApp.location != null) {
				longitude = mApp.location.getLongitude();
				latitude = mApp.location.getLatitude();
				address = mApp.location.getAddress();
			}
		}

		// The point goes through LatLonPoint and toLatLng only to build a LatLng for the camera,
		// which animates to it at zoom 16.
		LatLonPoint point = new LatLonPoint(latitude, longitude);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				toLatLng(point), 16));
		LatLng pos = new LatLng(latitude, longitude);
		MarkerOptions markerOptions = new MarkerOptions();

		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.seek_thumb_normal));
		markerOptions.title(address);
		markerOptions.position(pos);
		markerOptions.visible(true);
		markerOptions.draggable(false);
		Marker marker = aMap.addMarker(markerOptions);
		// The info window is opened right away, so the address title is visible without a tap.
		marker.showInfoWindow();

		// An empty or missing info text hides the whole lay_address container, not just the text
		// view.
		if (!TextUtils.isEmpty(info)) {
			msgView.setText(info);
		} else {
			findViewById(R.id.lay_address).setVisibility(View.GONE);
		}
	}

	private LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Only view id 0 finishes the activity; every other id does nothing after super.onClick.
		case 0:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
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
		// The MapView is destroyed before super.onDestroy, and the field is cleared afterwards.
		mapView = null;
		super.onDestroy();
	}
}
