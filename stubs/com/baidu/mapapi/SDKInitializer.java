package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for Baidu map's set-up (the map SDK is a native renderer that can't run here): nothing
 * to set up.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
