package com.almetor.arcmenulibrary.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.almetor.arcmenulibrary.R;

/**
 * Utility functions for working with {@link android.view.View} instances.
 */
public class ViewUtils {

    /**
     * Created on the first resolveColor call and reused afterwards, so every resolution overwrites
     * the previous contents.
     */
    private static TypedValue typedValue;

    /**
     * Measure a text string for its view bounding box height.
     *
     * @param context the context to use.
     * @param text the text to measure.
     * @param textSize the text size to use.
     * @param width the text view width to use.
     * @param typeface the typeface to use.
     * @param padding the padding to use.
     *
     * @return the measured height as an integer.
     */
    public static int measureTextHeight(
            Context context,
            CharSequence text,
            int textSize,
            int width,
            Typeface typeface,
            int padding
    ) {
        // Index 1 of the array from measureText is the height.
        return measureText(context, text, textSize, width, typeface, padding)[1];
    }

    /**
     * Measure a text string for its view bounding box width.
     *
     * @param context the context to use.
     * @param text the text to measure.
     * @param textSize the text size to use.
     * @param width the text view width to use.
     * @param typeface the typeface to use.
     * @param padding the padding to use.
     *
     * @return the measured width as an integer.
     */
    public static int measureTextWidth(
            Context context,
            CharSequence text,
            int textSize,
            int width,
            Typeface typeface,
            int padding
    ) {
        // Index 0 of the array from measureText is the width.
        return measureText(context, text, textSize, width, typeface, padding)[0];
    }

    /**
     * Measure a text string for its view bounding box.
     *
     * @param context the context to use.
     * @param text the text to measure.
     * @param textSize the text size to use.
     * @param width the text view width to use.
     * @param typeface the typeface to use.
     * @param padding the padding to use.
     *
     * @return the measured width and height.
     */
    private static int[] measureText(
            Context context,
            CharSequence text,
            int textSize,
            int width,
            Typeface typeface,
            int padding
    ) {
        // A new TextView is built for each measurement and is never attached to a window.
        TextView textView = new TextView(context);
        // Padding applies left, right and bottom. Top padding is zero, so only the bottom adds to
        // the height.
        textView.setPadding(padding, 0, padding, padding);
        textView.setTypeface(typeface);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        // textSize is read as sp, so the measured size follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The width is only an upper bound, so short text measures narrower than width. The height
        // is unspecified, so wrapped lines grow it without limit.
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return new int[] {
                textView.getMeasuredWidth(),
                textView.getMeasuredHeight()
        };
    }

    /**
     * Set a view's background.
     *
     * Uses {@link View#setBackground(Drawable)} on SDK 16 and later,
     * {@link View#setBackgroundDrawable(Drawable)} before.
     *
     * @param view the view to set the background for.
     * @param drawable the drawable to set as the background.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from API 16; earlier releases have only setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Get the current accent color of this application.
     *
     * @param context the context to use.
     * @param defaultColor the default color to use if this method fails.
     * @return the current accent color, or the default color.
     */
    @TargetApi(21)
    public static int getAccentColor(Context context, int defaultColor) {
        // From API 21 the framework attribute is used; before that the library's own attribute. If
        // the theme does not resolve it, defaultColor comes back.
        if (Build.VERSION.SDK_INT >= 21) {
            return resolveColor(context, android.R.attr.colorAccent, defaultColor);
        } else {
            return resolveColor(context, R.attr.colorAccent, defaultColor);
        }
    }

    /**
     * Get the type of the TypedArray attribute.
     *
     * Before SDK 21 the type is read from the peeked value.
     *
     * @param array the array containing the attribute.
     * @param index the index of the attribute.
     * @return the type of the attribute.
     */
    public static int getAttrType(TypedArray array, int index) {
        // TypedArray.getType exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            return array.getType(index);
        } else {
            TypedValue val = array.peekValue(index);
            // An index with no value reports TYPE_NULL rather than failing on a null value.
            return (val == null) ? TypedValue.TYPE_NULL : val.type;
        }
    }

    /**
     * Get the current highlight color for this application.
     *
     * @param context  the context to use.
     * @param defaultColor the default color to use if this method fails.
     * @return the current highlight color, or the default color.
     */
    @TargetApi(21)
    public static int getHighlightColor(Context context, int defaultColor) {
        // Same API split as getAccentColor, for the highlight attribute.
        if (Build.VERSION.SDK_INT >= 21) {
            return resolveColor(context, android.R.attr.colorControlHighlight, defaultColor);
        } else {
            return resolveColor(context, R.attr.colorControlHighlight, defaultColor);
        }
    }

    /**
     * Resolves the attribute through the context theme, following references. An unresolved
     * attribute, an unhandled value type or any exception yields defaultColor.
     */
    private static int resolveColor(Context context, int attr, int defaultColor) {
        if (typedValue == null) {
            typedValue = new TypedValue();
        }

        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null && theme.resolveAttribute(attr, typedValue, true)) {
                // The int range covers the inline color types, whose data already holds the ARGB
                // value.
                if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
                    return typedValue.data;
                } else if (typedValue.type == TypedValue.TYPE_STRING) {
                    // For a string-typed value, the color is looked up through its resource id.
                    return context.getResources().getColor(typedValue.resourceId);
                }
            }
        } catch (Exception ignored) {}

        return defaultColor;
    }

    /**
     * Read from system resources, so it reflects the whole display, not a particular context's
     * configuration.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        // The cast truncates: 3 dp at density 2.625 is 7.875, which becomes 7 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
