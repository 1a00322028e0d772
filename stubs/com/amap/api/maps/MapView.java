/*
 * Unlike AMap's MapView, which renders tiles and handles pan and zoom gestures, this stub is a
 * plain coloured view. Its onResume and onPause do nothing, and every lifted touch counts as a map
 * tap.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's map view (its native renderer can't run here): a plain view holding its
 * AMap's marker pictures and info window (see AMap). The camera is kept across
 * onSaveInstanceState/onCreate; map loaded is reported after the first layout.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEAE6DC);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("amap.lat"),
                    savedInstanceState.getDouble("amap.lng")), savedInstanceState.getFloat("amap.zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = map.getCameraPosition();
        outState.putDouble("amap.lat", p.target.latitude);
        outState.putDouble("amap.lng", p.target.longitude);
        outState.putFloat("amap.zoom", p.zoom);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.place();
        if (!loaded) {
            loaded = true;
            post(map::loaded);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) map.click(event.getX(), event.getY());
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        map.click(getWidth() / 2f, getHeight() / 2f);
        return true;
    }
}
