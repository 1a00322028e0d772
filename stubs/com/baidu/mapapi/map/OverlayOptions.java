package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's overlay options base (the map SDK can't run here).
 */
public abstract class OverlayOptions {
}
