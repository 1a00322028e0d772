package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's marker picture factory (the map SDK can't run here).
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
