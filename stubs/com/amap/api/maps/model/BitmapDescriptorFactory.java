package com.amap.api.maps.model;

/**
 * Stand-in for AMap's marker picture factory (the map SDK can't run here).
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
