/*
 * Shows dealer locations from the host CarStyleDetailActivity's salerList on a Baidu map, and the
 * details of one selected dealer in three text fields. onCreateView embeds a SupportMapFragment,
 * and onStart takes its BaiduMap and loads the selected and normal marker icons. The host then
 * calls addSalerOverlay to place the markers. Each marker carries its dealer in a Bundle; clicking
 * a marker highlights it, pans to it and fills the text fields through setData.
 */
package com.norvitix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.norvitix.activity.CarStyleDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.entity.CarPirce;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.util.List;

/**
 * 
 * @ClassName: CarStyleMapFragment
 * @Description: 经销商位置的地图
 */
public class CarStyleMapFragment extends Fragment {
	private CarStyleDetailActivity carStyleDetailActivity;
	private TextView car_style_detail_map_tv_type;
	private TextView car_style_detail_map_tv_name;
	private TextView car_style_detail_map_tv_price;

	private BitmapDescriptor choose;
	private BitmapDescriptor bitmap;
	private SupportMapFragment map;
	private BaiduMap baiduMap;
	private LatLng centerPoint;

	/**
	 * Holds every marker that was added, so a click can reset all icons to the normal one before
	 * highlighting the clicked marker.
	 */
	private List<Marker> markerList = ListUtil.newArrayList();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		carStyleDetailActivity = (CarStyleDetailActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_style_map_main, container,
				false);
		car_style_detail_map_tv_type = (TextView) view
				.findViewById(R.id.car_style_detail_map_tv_type);
		car_style_detail_map_tv_name = (TextView) view
				.findViewById(R.id.car_style_detail_map_tv_name);
		car_style_detail_map_tv_price = (TextView) view
				.findViewById(R.id.car_style_detail_map_tv_price);

		// Initial view is zoom 15, tilted by overlook -20, with the compass off. addSalerOverlay
		// later moves to zoom 12 around the first dealer.
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(15).build();
		BaiduMapOptions bo = new BaiduMapOptions().mapStatus(ms)
				.compassEnabled(false);

		map = SupportMapFragment.newInstance(bo);
		// The commit is asynchronous, which is why the BaiduMap is read in onStart rather than
		// here.
		getChildFragmentManager().beginTransaction()
				.add(R.id.car_style_detail_map, map).commit();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		baiduMap = map.getBaiduMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		choose = BitmapDescriptorFactory
				.fromResource(R.drawable.saler_location_ic_select);
		bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.car_style_map_ic_saler);
	}

	/**
	 * Needs onStart to have run so that baiduMap and both icons are set, and needs a non-empty
	 * salerList, since index 0 becomes centerPoint and is shown first. Latitude and longitude
	 * strings must parse as doubles, or parseDouble throws.
	 */
	public void addSalerOverlay() {
		for (int i = 0; i < carStyleDetailActivity.salerList.size(); i++) {
			// 定位到某一个经销商
			LatLng latLng = new LatLng(Double.parseDouble(carStyleDetailActivity.salerList
					.get(i).getLatitude()), Double
					.parseDouble(carStyleDetailActivity.salerList.get(i)
							.getLongitude()));

			OverlayOptions option;
			// The first dealer starts selected: it gets the highlighted icon, becomes the camera
			// center and supplies the details shown by setData below.
			if (i == 0) {
				centerPoint = latLng;
				option = new MarkerOptions().position(latLng).icon(choose);
			} else {
				option = new MarkerOptions().position(latLng).icon(bitmap);
			}
			Marker tmp = (Marker) baiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			// The saler travels with its marker so the click handler can show it. CarPirce must be
			// Serializable.
			bundle.putSerializable("saler",
					carStyleDetailActivity.salerList.get(i));
			tmp.setExtraInfo(bundle);
			markerList.add(tmp);
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerPoint,
				12);
		baiduMap.animateMapStatus(u);
		setData(carStyleDetailActivity.salerList.get(0));

		// 添加覆盖物点击监听
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				// Resetting every marker first keeps exactly one highlighted. Returning true marks
				// the click as handled.
				for (Marker marker : markerList) {
					marker.setIcon(bitmap);
				}
				clickedMarker.setIcon(choose);
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(clickedMarker.getPosition());
				baiduMap.animateMapStatus(u);
				setData((CarPirce) clickedMarker.getExtraInfo().get("saler"));
				return true;
			}
		});
	}

	/**
	 * Shows the promote price when it is not blank, otherwise the vendor price. Either price is
	 * parsed as a double and formatted with "#.##" between "报价：¥" and "万".
	 */
	private void setData(CarPirce carSaler) {
		car_style_detail_map_tv_type.setText(carSaler.getBizMode());
		car_style_detail_map_tv_name.setText(carSaler.getDealerShortName());
		if (StringUtil.isNotBlank(carSaler.getPromotePrice()))
			car_style_detail_map_tv_price.setText("报价：¥"
					+ NumberFormatUtil.format2("#.##", Double.parseDouble(carSaler
							.getPromotePrice())) + "万");
		else
			car_style_detail_map_tv_price.setText("报价：¥"
					+ NumberFormatUtil.format2("#.##", Double.parseDouble(carSaler
							.getVendorPrice())) + "万");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The icons are released here, so they must not be used after the fragment is destroyed.
		choose.recycle();
		bitmap.recycle();
	}
}
