/*
 * Centres an AMap map on a location passed as lng, lat, adr and info extras, or on the app's
 * stored device location, and marks it with a titled marker. Tapping the address panel opens a
 * bottom dialog offering Baidu or Gaode navigation. The shared onClick handles the panel, both
 * dialog buttons and cancel, so showNavigationDialog must have built the dialog before its cases
 * can run. Baidu is sent coordinates converted by gcj02ToBd09, while Gaode gets the stored values
 * directly. The MapView is driven by forwarded onCreate, onPause, onResume and onDestroy calls.
 */
package com.norvitix.carstore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：汽车或者4s店地图定位
 */
public class MapsActivity extends BaseActivity {
    private MapView mapView;
    private AMap aMap;
    private TextView addressMsg;
    /**
     * Degrees set once in initMap, possibly replaced by the device location, and read by both
     * navigation intents.
     */
    private double lng;
    private double lat;
    private String address;
    private String info;
    private RelativeLayout addressLayout;
    /**
     * Built anew on each panel tap; onDestroy dismisses it if it is still showing.
     */
    private Dialog dialog;
    private LinearLayout baiduButton;
    private LinearLayout gaodeButton;
    private TextView cancelText;
    private TextView address4s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        initUIAcionBar("详细地点");
        // initViews must run first so addressMsg and address4s exist when initMap fills or hides
        // the panel.
        initViews();
        initMap(savedInstanceState);


    }

    private void initViews() {
        addressMsg = (TextView) findViewById(R.id.violate_address_msg);
        addressLayout = (RelativeLayout) findViewById(R.id.lay_address);
        address4s = (TextView) findViewById(R.id.tv_map_4s_address);
        addressLayout.setOnClickListener(this);
    }

    /**
     * 加载地图
     */
    private void initMap(Bundle savedInstanceState) {

        mapView = (MapView) findViewById(R.id.violate_address_map);
        // The MapView receives onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings mUiSettings = aMap.getUiSettings();//获取UiSettings类对象
        mUiSettings.setZoomControlsEnabled(true); //显示缩放按钮
        // Missing extras default to 0.0, which the check below treats as absent and replaces with
        // the device location.
        lng = getIntent().getDoubleExtra("lng", 0.0);
        lat = getIntent().getDoubleExtra("lat", 0.0);
        address = getIntent().getStringExtra("adr");
        info = getIntent().getStringExtra("info");
        // Any value not above zero falls back to the device location, including NaN and negative
        // coordinates west or south. If location is null too, the map centres on the values
        // as passed.
        if (!(lng > 0) || !(lat > 0)) {
            if (mApp.location != null) {
                lng = mApp.location.getLongitude();
                lat = mApp.location.getLatitude();
                address = mApp.location.getAddress();
            }
        }
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        // Zoom level 16 is applied as an animated move; converting through LatLonPoint and
        // toLatLng keeps the same lat and lng.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(latLonPoint), 16));

        LatLng latlng = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.seek_thumb_normal));
        markerOptions.title(address);
        markerOptions.position(latlng);
        markerOptions.visible(true);
        markerOptions.draggable(false);
        Marker marker = aMap.addMarker(markerOptions);
        // The info window shows the marker title, which is the address from the intent or from the
        // device location.
        marker.showInfoWindow();
        // The panel, and through it the navigation dialog, is reachable only when both info and
        // address are non-empty.
        if (!TextUtils.isEmpty(info) && !TextUtils.isEmpty(address)) {
            addressMsg.setText(address);
            address4s.setText(info);
        } else {
            findViewById(R.id.lay_address).setVisibility(View.GONE);
        }
    }


    private LatLng toLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // A clicked view whose id is 0 closes the activity.
            case 0:
                finish();
                break;
            case R.id.lay_address:
                showNavigationDialog();
                break;
            case R.id.ll_map_baidu:
                if (isPackageInstalled(this, "com.baidu.BaiduMap")) {
                    Intent baiduIntent = new Intent();
                    // The stored pair is converted before use; the result holds longitude then
                    // latitude, while the URI lists latitude first.
                    double[] pairs = gcj02ToBd09(lng, lat);
                    double mLng = pairs[0];
                    double mLat = pairs[1];
                    Log.e("haha", "mLng = " + mLng + "mLat = " + mLat + "Lng = " + lng + "lat = " + lat);
                    baiduIntent.setData(Uri.parse("baidumap://map/marker?location=" +
                            mLat + "," + mLng + "&title=" + Uri.encode(address)
                            + "&content=" + Uri.encode(info) + "&traffic=on"));
                    startActivity(baiduIntent);
                } else {
                    showToast("未安装百度地图");
                }
                break;
            case R.id.ll_map_gaode:
                if (isPackageInstalled(this, "com.autonavi.minimap")) {
                    // Gaode receives the unconverted lat and lng, and setPackage limits the intent
                    // to that one app.
                    Intent gdIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("androidamap://navi?sourceApplication=示例应用&poiname=" +
                            Uri.encode(info) + "&lat=" + lat + "&lon=" + lng + "&dev=1&style=2"));

                    gdIntent.setPackage("com.autonavi.minimap");
                    startActivity(gdIntent);
                } else {
                    showToast("未安装高德地图");
                }
                break;
            case R.id.tv_map_cancle:
                // Cancel only dismisses; the dialog stays in the field until the next panel tap
                // replaces it.
                dialog.dismiss();
                break;
        }
    }

    /**
     * 高德地图坐标转百度地图坐标
     *
     * @return 经度 纬度
     */
    public double[] gcj02ToBd09(double lng, double lat) {
        // The point is treated as a vector: z is its length plus a small sine term of latitude,
        // theta its angle plus a small cosine term of longitude, and the polar form is turned back
        // into x and y with offsets of 0.0065 and 0.006. For 0,0: z is 0, theta is 0.000003, so
        // the result is 0.0065, 0.006.
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lng, bd_lat};
    }


    /**
     * 选择导航方式
     */
    private void showNavigationDialog() {
        // A new Dialog is built on each tap, so the three button fields always refer to the views
        // of the dialog just shown.
        dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
        View view = View.inflate(mContext, R.layout.dialog_map_address, null);
        baiduButton = (LinearLayout) view.findViewById(R.id.ll_map_baidu);
        gaodeButton = (LinearLayout) view.findViewById(R.id.ll_map_gaode);
        cancelText = (TextView) view.findViewById(R.id.tv_map_cancle);
        baiduButton.setOnClickListener(this);
        gaodeButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.dialogStyle); //添加动画
        // With no decor padding and MATCH_PARENT width, the sheet spans the full screen width at
        // the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 检测安卓系统是否有安装该应用
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // The whole installed-package list is read and searched for an exact name match; a null
        // list counts as not installed.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                packageNames.add(packageInfoList.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    @Override
    protected void onPause() {
        // The MapView gets each lifecycle call so the map pauses, resumes and is destroyed along
        // with the activity.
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
        // A dialog still showing is dismissed before the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mapView.onDestroy();
        // Cleared after destruction; the lifecycle methods above do not check for null.
        mapView = null;
        super.onDestroy();
    }

}
