package com.amap.api.location;

/**
 * Stand-in for AMap's location listener (its location service can't be had here).
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
