package com.amap.api.maps.model;

/**
 * Stand-in for AMap's marker picture (the map SDK can't run here): a drawable resource.
 */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
