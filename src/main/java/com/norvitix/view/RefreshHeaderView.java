/*
 * Pull-to-refresh header that, once a pull begins, runs three looping animations on images from an
 * inflated layout: a sliding background that fades in and out, a topCarView image that bobs
 * vertically, and a line image that slides while its width grows and shrinks. The swipe layout
 * drives it through the trigger callbacks: onPrepare starts all three animators and onReset ends
 * them, while the other callbacks only log and onMove does nothing. The two inner interpolators
 * shape the fade and scale values, turning each animator's progress into a rise and a fall back to
 * zero.
 */
package com.norvitix.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.norvitix.activity.R;
import com.norvitix.util.LogUtils;

public class RefreshHeaderView extends LinearLayout implements SwipeRefreshTrigger,
        SwipeTrigger {

    private LinearLayout headerLayout;

    private TextView hintTextView;
    
    private ImageView topBgView;
    private ImageView topCarView;
    private ImageView topCarLineView;
    
    private AnimatorSet bgAnimatorSet;
    private ObjectAnimator carAnimator;
    private AnimatorSet carLineAnimatorSet;
    

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // findViewById below searches this view's children, so the inflated layout must be added
        // before the lookups.
        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(headerLayout);
        hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);

        topBgView = (ImageView) findViewById(R.id.refresh_top_bg);
        topCarView = (ImageView) findViewById(R.id.refresh_top_car);
        topCarLineView = (ImageView) findViewById(R.id.refresh_top_car_line);
        // Animators need the image views as targets, so they are built only after the lookups
        // above.
        initAnimators();
    }
    
    private void initAnimators() {
        //donghua
        ObjectAnimator bgAnimX = ObjectAnimator.ofFloat(topBgView, "translationX", 282, -282);
        ObjectAnimator bgAnimAlpha = ObjectAnimator.ofFloat(topBgView, "alpha", 0f, 1f);

        // Each animator runs once and then restarts up to 1000 more times, so at the 1000 ms
        // duration set below the loop lasts around a thousand seconds unless endAnimations stops
        // it first.
        bgAnimX.setRepeatCount(1000);
        bgAnimAlpha.setRepeatCount(1000);

        TrapezoidInterpolator trapezoidInterpolator = new TrapezoidInterpolator();

        // Only the alpha is shaped: with the trapezoid the image fades in over the first 30% of
        // each cycle, stays opaque, then fades out over the last 30%, while translationX moves
        // from 282 to -282 px with the default interpolator.
        bgAnimAlpha.setInterpolator(trapezoidInterpolator);
        bgAnimatorSet = new AnimatorSet();
        bgAnimatorSet.playTogether(bgAnimX, bgAnimAlpha);
        // The duration set on the AnimatorSet applies to both children, so position and fade share
        // one 1000 ms cycle.
        bgAnimatorSet.setDuration(1000);

        carAnimator = ObjectAnimator.ofFloat(topCarView, "translationY", 2, -2);
        carAnimator.setRepeatCount(1000);
        TriangleInterpolator triangleInterpolator = new TriangleInterpolator();
        // Triangle shaping takes the value from 2 to -2 at mid-cycle and back to 2 at the end, so
        // the image bobs without a jump when each repeat restarts.
        carAnimator.setInterpolator(triangleInterpolator);
        carAnimator.setDuration(1000);

        ObjectAnimator carLineAnimX = ObjectAnimator.ofFloat(topCarLineView, "translationX", 150, -150);
        ObjectAnimator carLineAnimScaleX = ObjectAnimator.ofFloat(topCarLineView, "scaleX", 0f, 1f);

        carLineAnimX.setRepeatCount(1000);
        carLineAnimScaleX.setRepeatCount(1000);

        TriangleInterpolator triangleInterpolatorLine = new TriangleInterpolator();
        // scaleX follows the same triangle, so the line grows from zero width to full at mid-cycle
        // and shrinks back to zero while it slides from 150 to -150 px.
        carLineAnimScaleX.setInterpolator(triangleInterpolatorLine);

        carLineAnimatorSet = new AnimatorSet();
        carLineAnimatorSet.playTogether(carLineAnimX, carLineAnimScaleX);
        carLineAnimatorSet.setDuration(1000);
    }

    private void startAnimations() {
        bgAnimatorSet.start();
        carAnimator.start();
        carLineAnimatorSet.start();
    }

    private void endAnimations() {
        // end() moves each animator to its end value instead of freezing it mid-cycle.
        bgAnimatorSet.end();
        carAnimator.end();
        carLineAnimatorSet.end();
    }

    @Override
    public void onRefresh() {
        LogUtils.log("my","onRefresh");
    }

    @Override
    public void onPrepare() {
        // The animations start here and stop only in onReset(); the other callbacks only log.
        startAnimations();
        LogUtils.log("my","onPrepare");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {

    }

    @Override
    public void onRelease() {
        LogUtils.log("my","onRelease");
    }

    @Override
    public void onComplete() {
        LogUtils.log("my","onComplete");
    }

    @Override
    public void onReset() {
        endAnimations();
        LogUtils.log("my","onReset");
    }

    /**
     * 梯形插值器
     */
    public class TrapezoidInterpolator implements Interpolator {
        /**
         * Worked values: input 0.15 gives 0.15 / 0.3 = 0.5 on the rise, anything from just over
         * 0.3 up to 0.7 gives 1, 0.85 gives (1 - 0.85) / 0.3 = 0.5 on the fall, and 1 gives 0.
         */
        @Override
        public float getInterpolation(float input) {
            // 梯形
            if (input > 0.3 && input <= 0.7) {
                return 1;
            } else if (input >= 0 && input <= 0.3) {
                return input / 0.3f;
            } else {
                return (1 - input) / 0.3f;
            }
        }
    }

    /**
     * 三角形插值器
     */
    public class TriangleInterpolator implements Interpolator {
        /**
         * Worked values: input 0.25 gives 0.5, 0.5 falls to the else branch and gives the peak of
         * 1, 0.75 gives 0.5 and 1 gives 0, so the output starts and ends at zero.
         */
        @Override
        public float getInterpolation(float input) {
            // 三角形
            if (input >= 0 && input < 0.5) {
                return input / 0.5f;
            } else {
                return (1 - input) / 0.5f;
            }
        }
    }
}
