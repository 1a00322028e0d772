/*
 * Formats a distance in metres, e.g. 999 gives "999m", 1500 gives "1.5km" and 2000 gives "2km";
 * negative values stay in metres.
 */
package com.norvitix.util;

import java.text.DecimalFormat;

/**
 * 距离显示：不足 1000 米显示 "xxxm"，否则显示公里 "x.xkm"
 */
public class DistanceFormatter {

	public static String format(int meters) {
		if (meters < 1000) {
			return meters + "m";
		}
		return new DecimalFormat("0.#").format(meters / 1000.0) + "km";
	}
}
