/*
 * Shows one sales point on an AMap map. The name, address and coordinates arrive as strings in the
 * launching intent's extras. onCreate centres the camera on the point, adds a single marker and
 * opens its info window at once, and getInfoWindow builds that window's view. The activity's
 * lifecycle callbacks are forwarded to the MapView.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.DensityUtil;

/*
 * 销售点位置
 *
 */
public class SalerLocationActivity extends BaseActivity implements  
                                                AMap.InfoWindowAdapter,AMap.OnMapLoadedListener{
	MapView mapView;
	private AMap map;
	private View infoWindowView;
	private TextView nameTextView,addressTextView;
	private String salesName,latitude,longitude,address;
	private LatLng location;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saler_location_main);
		mapView = (MapView)findViewById(R.id.saler_location_mv);
		
		initUIAcionBar("地图");
		
		salesName = getIntent().getExtras().getString("salename");
		latitude = getIntent().getExtras().getString("latitude");
		longitude = getIntent().getExtras().getString("longitude");
		address = getIntent().getExtras().getString("address");
		// Coordinates are parsed with Double.parseDouble, so a missing or non-numeric extra throws
		// here, before the map is touched.
		location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

		// The MapView receives the saved state before getMap is called below.
		mapView.onCreate(savedInstanceState);
		
		// The field starts null on every new instance, so this setup block runs on each onCreate.
		if (map == null) {
			map = mapView.getMap();
			UiSettings ui = map.getUiSettings();
			ui.setZoomControlsEnabled(true);
			ui.setZoomGesturesEnabled(true);
			
			// Animates to zoom 15 now, but onMapLoaded later moves the same point to zoom 12.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
			map.setOnMapLoadedListener(this);
			// With this activity as adapter, getInfoWindow supplies the marker's whole info
			// window.
			map.setInfoWindowAdapter(this);
		}
		
		Marker marker = map.addMarker(new MarkerOptions().position(location)
                .title("")
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.saler_location_ic_select)));
		marker.showInfoWindow();
		
	}

	@Override
	public void onMapLoaded() {
		// Runs once the map has loaded and jumps without animation to zoom 12, replacing the
		// zoom-15 animation started in onCreate.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(location,12));  
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated on each call; the fields keep only the most recent one.
		infoWindowView = getLayoutInflater().inflate(R.layout.saler_location_map_main,
				null);
		nameTextView = (TextView)infoWindowView.findViewById(R.id.saler_location_map_tv_name);
		addressTextView = (TextView)infoWindowView.findViewById(R.id.saler_location_map_tv_address);
		
		nameTextView.setText(salesName);
		addressTextView.setText(address);
		// Caps the address width at the screen width minus 40dp in pixels. For example, if dip2px
		// gives 120 for 40dp, a 1080-px screen allows 960 px.
		addressTextView.setMaxWidth(LocalApplication.getInstance().screenWidth - DensityUtil.dip2px(this, 40.0F));
		
		return infoWindowView;

	}

	/**
	 * Never consulted while getInfoWindow returns a view.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
