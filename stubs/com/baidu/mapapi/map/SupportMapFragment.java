/*
 * The BaiduMap outlives each view: onCreateView gives it a fresh layout and redraws its markers,
 * every layout pass repositions them, and onDestroyView drops the view.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Baidu's map fragment (the map SDK's native renderer can't run here): a plain view
 * showing its BaiduMap's markers (see BaiduMap). The map exists from newInstance on.
 */
public class SupportMapFragment extends Fragment {
    private final BaiduMap map = new BaiduMap();

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment f = new SupportMapFragment();
        if (options != null && options.mapStatus != null) f.map.status = options.mapStatus;
        return f;
    }

    public BaiduMap getBaiduMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapLayout(inflater.getContext());
        map.view.setBackgroundColor(0xFFEAE6DC);
        map.draw();
        return map.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    private class MapLayout extends FrameLayout {
        MapLayout(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            map.place();
        }
    }
}
