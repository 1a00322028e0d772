/*
 * Unlike AMap, which draws map tiles with its native renderer, this stub draws no map at all: it
 * lays its marker pictures and info window over a plain view. It places them by a Web Mercator
 * projection of the camera's centre and zoom, with no tilt or bearing.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AMap's map (its native renderer can't run here). It keeps the camera and markers
 * and shows them on its MapView without tiles: each marker's picture sits at its point (Web
 * Mercator from the camera's centre and zoom), the info window above it. A camera move reports to
 * the camera listener on the main thread; taps report map clicks (with the tapped point), marker
 * clicks (unhandled: the marker's info window opens) and info-window clicks.
 */
public class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 3);
    private Marker infoMarker;
    private View infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Marker pictures come only from a drawable resource id here, where AMap takes any bitmap. A
     * marker with no icon gets no picture at all, where AMap shows its default pin.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        ImageView image = new ImageView(view.getContext());
        if (options.getIcon() != null) image.setImageResource(options.getIcon().getResourceId());
        image.setVisibility(options.isVisible() ? View.VISIBLE : View.GONE);
        image.setOnClickListener(v -> {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) showInfoWindow(marker);
        });
        markers.put(marker, image);
        view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /** Removes every marker and the open info window. */
    public void clear() {
        for (ImageView image : markers.values()) view.removeView(image);
        markers.clear();
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        infoMarker = null;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        place();
        final CameraPosition moved = camera;
        // AMap reports camera changes while the camera moves. Here each callback comes once with
        // the final position, posted to the main thread after the jump.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
                cameraChangeListener.onCameraChangeFinish(moved);
            }
        });
    }

    /**
     * Unlike AMap, this stub does not animate: the camera jumps at once, as with moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Opens a marker's info window: the adapter's window, its contents, or the title. */
    public void showInfoWindow(final Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        infoMarker = marker;
        View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (v == null) {
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            if (contents == null && marker.getTitle() != null && marker.getTitle().length() > 0) {
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                contents = title;
            }
            if (contents != null) {
                FrameLayout frame = new FrameLayout(view.getContext());
                frame.setBackgroundColor(0xFFFFFFFF);
                frame.setPadding(12, 8, 12, 8);
                frame.addView(contents);
                v = frame;
            }
        }
        if (v == null) return;
        v.setOnClickListener(w -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindow = v;
        view.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    void loaded() {
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    void click(float x, float y) {
        if (mapClickListener == null) return;
        double size = worldSize(), cx = worldX(camera.target, size), cy = worldY(camera.target, size);
        double wx = cx + x - view.getWidth() / 2.0, wy = cy + y - view.getHeight() / 2.0;
        mapClickListener.onMapClick(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))), wx / size * 360 - 180));
    }

    /** Puts each marker picture, and the info window, at its point on the view. */
    void place() {
        if (view.getWidth() == 0) return;
        double size = worldSize(), cx = worldX(camera.target, size), cy = worldY(camera.target, size);
        for (Map.Entry<Marker, ImageView> e : markers.entrySet()) {
            LatLng p = e.getKey().getPosition();
            if (p == null) continue;
            float x = (float) (view.getWidth() / 2.0 + worldX(p, size) - cx), y = (float) (view.getHeight() / 2.0 + worldY(p, size) - cy);
            View image = e.getValue();
            MarkerOptions o = e.getKey().getOptions();
            image.setTranslationX(x - image.getWidth() * o.getAnchorU());
            image.setTranslationY(y - image.getHeight() * o.getAnchorV());
            if (e.getKey() == infoMarker && infoWindow != null) {
                infoWindow.setTranslationX(x - infoWindow.getWidth() / 2f);
                infoWindow.setTranslationY(y - image.getHeight() * o.getAnchorV() - infoWindow.getHeight());
            }
        }
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private static double worldX(LatLng p, double size) {
        return (p.longitude + 180) / 360 * size;
    }

    private static double worldY(LatLng p, double size) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
