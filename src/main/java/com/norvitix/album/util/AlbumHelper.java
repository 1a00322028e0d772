/*
 * Caches the screen's pixel width, height and density in static fields for ImageLoader sizing.
 * init and prepare both refresh them from the activity's default display.
 */
package com.norvitix.album.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AlbumHelper {
    private static float density;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Until this runs, the getters return 0.
     */
    public static void initScreenMetrics(Activity act) {
    	DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
	}

	public static void init(Activity act) {
		initScreenMetrics(act);
	}

	public static void prepare(Activity act) {
		initScreenMetrics(act);
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
}
