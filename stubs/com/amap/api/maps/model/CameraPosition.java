package com.amap.api.maps.model;

/**
 * Stand-in for AMap's camera position (the map SDK can't run here): the centre and zoom level.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
