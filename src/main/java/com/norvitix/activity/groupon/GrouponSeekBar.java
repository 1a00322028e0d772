/*
 * Draws a horizontal participant-progress bar with "N人" labels and tick lines at mark positions.
 * Its scale is unitWidth = viewWidth / totalCount, recomputed in setData and onLayout. A
 * full-width background drawable is drawn first, then a progress drawable over it up to progress *
 * unitWidth. setData appends marks and triggers a redraw, and reset clears all state.
 */
package com.norvitix.activity.groupon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;

import java.util.ArrayList;
import java.util.List;

public class GrouponSeekBar extends View {
    /**
     * Starts as the screen width and becomes the real width at each layout.
     */
    private int viewWidth;
    private int viewHeight;

    private Drawable bgDrawable;
    private Drawable progressDrawable;

    private Paint textPaint;
    private Paint linePaint;

    private List<Integer> marks = new ArrayList<>();
    private int totalCount;
    private int progress;
    /**
     * Pixels per participant, from integer division, so the fraction is dropped. A width of 1080
     * with a total of 7 gives 154, and 7 * 154 = 1078 falls 2 px short of the edge.
     */
    private float unitWidth;

    public GrouponSeekBar(Context context) {
        // Both shorter constructors chain to the three-argument one, where all setup happens.
        this(context, null);

    }

    public GrouponSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables();

        viewWidth = LocalApplication.getInstance().screenWidth;
        viewHeight = getResources().getDimensionPixelSize(R.dimen.seek_bar_h);
        int textSize = getResources().getDimensionPixelSize(R.dimen.seek_bar_textsize);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.text_color));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        linePaint = new Paint();
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(getResources().getColor(R.color.red));
        linePaint.setAntiAlias(true);
        linePaint.setTextSize(1);
    }

    public GrouponSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does not invalidate, so the cleared state shows at the next draw.
     */
    public void reset() {
        marks = new ArrayList<>();
        totalCount = 0;
        progress = 0;
        unitWidth = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        // Skipped when totalCount is 0, which avoids division by zero and keeps the previous
        // unitWidth.
        if (totalCount != 0) {
            unitWidth = viewWidth / totalCount;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void loadDrawables() {
        this.bgDrawable = getResources().getDrawable(R.drawable.icon_jindudi);
        this.progressDrawable = getResources().getDrawable(R.drawable.icon_jindushang);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i : marks) {
            // the mark for the total count is drawn at the right edge
            if (totalCount == i) {
                // The total-count mark is pinned to viewWidth - 1, which covers the pixels lost to
                // integer division and keeps the line inside the view.
                canvas.drawLine(viewWidth - 1, 0, viewWidth - 1, getResources().getDimensionPixelSize(R.dimen.seek_bar_jian), linePaint);
            } else {
                canvas.drawLine(unitWidth * i, 0, unitWidth * i, getResources().getDimensionPixelSize(R.dimen.seek_bar_jian), linePaint);
            }
            float tw = textPaint.measureText(i + "人");
            // Labels are centered on their mark, and one whose right half would cross the edge is
            // shifted left to end there. With a width of 1080, a unit of 154, i = 7 and a label
            // width of 40, the center 1078 would end at 1098, so the label is centered at 1060
            // instead.
            if (i * unitWidth + tw / 2 > viewWidth) {
                canvas.drawText(i + "人", viewWidth - tw / 2, getResources().getDimensionPixelSize(R.dimen.seek_bar_text_h), textPaint);
            } else {
                canvas.drawText(i + "人", i * unitWidth, getResources().getDimensionPixelSize(R.dimen.seek_bar_text_h), textPaint);
            }
        }
        // Both drawables are offset down by seek_bar_i below the labels, and the progress width is
        // truncated to int.
        bgDrawable.setBounds(0, getResources().getDimensionPixelSize(R.dimen.seek_bar_i), viewWidth, viewHeight + getResources().getDimensionPixelSize(R.dimen.seek_bar_i));
        bgDrawable.draw(canvas);
        progressDrawable.setBounds(0, getResources().getDimensionPixelSize(R.dimen.seek_bar_i), (int) (progress * unitWidth), viewHeight + getResources().getDimensionPixelSize(R.dimen.seek_bar_i));
        progressDrawable.draw(canvas);
    }

    public void setData(List<Integer> marks, int totalCount, int progress) {
        // Appends rather than replaces, so a second call without reset() duplicates the marks.
        this.marks.addAll(marks);
        this.progress = progress;
        this.totalCount = totalCount;
        if (totalCount != 0) {
            unitWidth = viewWidth / totalCount;
        }
        // Asks for a redraw, and onDraw then uses the new marks and scale.
        invalidate();
    }
}
