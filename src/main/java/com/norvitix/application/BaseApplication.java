package com.norvitix.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

/**
 * Opens the "amishi_sp" preferences and one shared editor after super.onCreate. Subclasses use
 * both in their own onCreate.
 */
public abstract class BaseApplication extends MultiDexApplication {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public static Context appContext;

    public static String prefsName = "amishi_sp";


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        editor = prefs.edit();
    }


}
