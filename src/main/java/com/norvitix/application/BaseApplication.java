package com.norvitix.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

/**
 * Opens the "amishi_sp" preferences and one shared editor after super.onCreate. Subclasses use
 * both in their own onCreate. preferences, sharedPreferences and sharereferences are other names
 * for prefs, and prefsEditor for editor, as callers use them.
 */
public abstract class BaseApplication extends MultiDexApplication {

    public SharedPreferences prefs, preferences, sharedPreferences, sharereferences;
    public SharedPreferences.Editor editor, prefsEditor;
    public static Context appContext;

    public static String prefsName = "amishi_sp";


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        prefs = preferences = sharedPreferences = sharereferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        editor = prefsEditor = prefs.edit();
    }


}
