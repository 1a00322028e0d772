package com.amap.api.maps.model;

/**
 * Stand-in for AMap's point (the map SDK is a native renderer that can't run here): latitude and
 * longitude in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
