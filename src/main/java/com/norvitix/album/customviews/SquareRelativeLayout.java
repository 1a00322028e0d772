/*
 * Lays out a RelativeLayout as a square whose side equals the width it is given, so grid cells
 * stay square whatever height the parent offers.
 */
package com.norvitix.album.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout
{

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context)
    {
        super(context);
    }

    // 高度取与宽度相同，保持正方形
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize with a minimum of 0 takes the spec's size under AT_MOST or EXACTLY, and 0
        // under UNSPECIFIED.
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int heigth = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, heigth);

        final int childWidthSize = getMeasuredWidth();
        // Example: a 240-pixel-wide cell gets 240 by 240 EXACTLY specs, so the children are
        // measured inside that square and super records it as the final size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
