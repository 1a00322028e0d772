package com.almetor.arcmenulibrary.util;

import android.graphics.Color;

/**
 * Utility functions for manipulating colors.
 */
public class ColorUtils {

    /**
     * Rounds to the nearest integer, so halfway between 0 and 255 at t = 0.5 gives 128 (127.5
     * rounded up).
     */
    private static int lerpChannel(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    /**
     * Blend two colors.
     *
     * @param color1 the first color to blend.
     * @param color2 the second color to blend.
     * @param ratio the ratio to blend the colors.
     *              A value of 0 will return color1 and a value of 1 will return color2.
     * @return the blended color.
     */
    public static int blend(int color1, int color2, float ratio) {
        // Equal colors and the 0 and 1 ratios return an input unchanged, so no channel arithmetic
        // runs.
        if (color1 == color2) {
            return color2;
        } else if (ratio == 0) {
            return color1;
        } else if (ratio == 1) {
            return color2;
        }
        return Color.argb(
                lerpChannel(Color.alpha(color1), Color.alpha(color2), ratio),
                lerpChannel(Color.red(color1), Color.red(color2), ratio),
                lerpChannel(Color.green(color1), Color.green(color2), ratio),
                lerpChannel(Color.blue(color1), Color.blue(color2), ratio)
        );
    }

    /**
     * Scale the alpha channel of a color.
     *
     * @param color the color to apply the alpha value to.
     * @param alpha the factor applied to the color's alpha channel.
     * @return a color which has been manipulated to have the specified alpha value.
     */
    public static int withAlpha(int color, float alpha) {
        // Only alpha is scaled; the mask keeps the RGB bits. Alpha 200 with factor 0.5 gives 100.
        // A factor within 0..1 keeps the result in the alpha byte.
        return (Math.round(Color.alpha(color) * alpha) << 24) | (0xFFFFFF & color);
    }
}
