package com.baidu.mapapi.map;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's map (its native renderer can't run here). It keeps the view state and
 * markers and shows the markers' pictures on its fragment's view, without tiles, each at its point
 * (Web Mercator from the centre and zoom). A tap on a marker goes to the marker click listener.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private final List<Marker> markers = new ArrayList<>();
    MapStatus status = new MapStatus.Builder().build();
    FrameLayout view;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker(this, (MarkerOptions) options);
        markers.add(marker);
        draw();
        return marker;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = new MapStatus(update.target, update.zoom != null ? update.zoom : status.zoom, status.overlook);
        place();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Makes one picture per marker on the view. */
    void draw() {
        if (view == null) return;
        view.removeAllViews();
        for (final Marker m : markers) {
            ImageView image = new ImageView(view.getContext());
            if (m.icon != null) image.setImageResource(m.icon.resourceId);
            image.setOnClickListener(v -> {
                if (markerClickListener != null) markerClickListener.onMarkerClick(m);
            });
            view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Puts each marker's picture at its point. */
    void place() {
        if (view == null || view.getWidth() == 0 || view.getChildCount() != markers.size()) return;
        double size = 256 * Math.pow(2, status.zoom) * view.getResources().getDisplayMetrics().density;
        for (int i = 0; i < markers.size(); i++) {
            LatLng p = markers.get(i).getPosition();
            ImageView image = (ImageView) view.getChildAt(i);
            image.setTranslationX((float) (view.getWidth() / 2.0 + x(p, size) - x(status.target, size)) - image.getWidth() / 2f);
            image.setTranslationY((float) (view.getHeight() / 2.0 + y(p, size) - y(status.target, size)) - image.getHeight());
        }
    }

    private static double x(LatLng p, double size) {
        return (p.longitude + 180) / 360 * size;
    }

    private static double y(LatLng p, double size) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
