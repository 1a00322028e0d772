package com.amap.api.maps;

/**
 * Stand-in for AMap's map controls settings (the map SDK can't run here): kept only; the plain
 * map view has no zoom buttons or gestures.
 */
public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean zoomGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
