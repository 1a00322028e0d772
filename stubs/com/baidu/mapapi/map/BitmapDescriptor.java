package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's marker picture (the map SDK can't run here): a drawable resource.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
    }
}
