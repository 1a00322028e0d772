package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android client (only its server-side REST client is served; its push
 * servers can't be had here): nothing registers and no push arrives.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
