package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu's app statistics (not served; its servers can't be had here): events and
 * page views are only logged, when debug is on.
 */
public class StatService {
    private static boolean debug;

    public static void setDebugOn(boolean on) {
        debug = on;
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (debug) Log.d("StatService", "event " + eventId + " " + label);
    }

    public static void onPageStart(Context context, String page) {
        if (debug) Log.d("StatService", "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        if (debug) Log.d("StatService", "page end " + page);
    }
}
