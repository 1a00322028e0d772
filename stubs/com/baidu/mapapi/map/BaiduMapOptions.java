package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's options (the map SDK can't run here): the starting view state.
 */
public class BaiduMapOptions {
    MapStatus mapStatus;
    private boolean compassEnabled = true;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.mapStatus = status;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }
}
