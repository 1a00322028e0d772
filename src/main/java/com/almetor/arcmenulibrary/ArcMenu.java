package com.almetor.arcmenulibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almetor.arcmenulibrary.util.ColorUtils;
import com.almetor.arcmenulibrary.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 弧形菜单：点中间的圆形按钮，菜单项沿 setArc 给出的角度（0 度向右，顺时针）展开成一段弧，
 * 再点一次收回；点菜单项先收回再回调它的点击监听。
 */
public class ArcMenu extends FrameLayout {

	private final TextView hintView;
	private final List<View> items = new ArrayList<View>();
	private final int childSize;
	private float fromDegrees = 180f, toDegrees = 270f;
	private int minRadius;
	private int expandDuration = 300, collapseDuration = 300;
	private boolean expanded;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		childSize = ViewUtils.dpToPx(48);
		hintView = new TextView(context);
		hintView.setText("+");
		hintView.setTextSize(28);
		hintView.setTextColor(Color.WHITE);
		hintView.setGravity(Gravity.CENTER);
		int accent = ViewUtils.getAccentColor(context, 0xFFE53935);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, circle(ColorUtils.blend(accent, Color.BLACK, 0.2f)));
		background.addState(new int[0], circle(accent));
		ViewUtils.setBackgroundCompat(hintView, background);
		hintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(hintView, new LayoutParams(childSize, childSize, Gravity.CENTER));
	}

	private static GradientDrawable circle(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		return circle;
	}

	/**
	 * 展开和收回动画的时长（毫秒）。后四个参数是原菜单库的动画样式代码，这里的动画只有平移，
	 * 不使用它们。
	 */
	public void setAnimations(int expandDuration, int collapseDuration, int expandStyle, int collapseStyle,
			int itemExpandStyle, int itemCollapseStyle) {
		this.expandDuration = expandDuration;
		this.collapseDuration = collapseDuration;
	}

	/** 菜单项到中心按钮的最小距离（像素） */
	public void setMinRadius(int minRadius) {
		this.minRadius = minRadius;
		requestLayout();
	}

	public void setArc(float fromDegrees, float toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		requestLayout();
	}

	/** tip 作为菜单项的内容描述，可为 null */
	public void addItem(View item, String tip, final OnClickListener listener) {
		item.setContentDescription(tip);
		item.setVisibility(View.GONE);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				listener.onClick(v);
			}
		});
		items.add(item);
		// 菜单项放在中心按钮下面
		addView(item, getChildCount() - 1, new LayoutParams(childSize, childSize, Gravity.CENTER));
		requestLayout();
	}

	/** 相邻菜单项沿弧相隔 1.2 个菜单项宽，且不小于 minRadius */
	private int radius() {
		double arc = Math.toRadians(Math.abs(toDegrees - fromDegrees));
		if (items.size() < 2 || arc == 0) {
			return Math.max(minRadius, childSize);
		}
		return Math.max(minRadius, (int) (childSize * 1.2 * (items.size() - 1) / arc));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = 2 * (radius() + childSize);
		super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}

	private void toggle() {
		expanded = !expanded;
		int radius = radius();
		for (int i = 0; i < items.size(); i++) {
			final View item = items.get(i);
			float degrees = items.size() == 1 ? (fromDegrees + toDegrees) / 2
					: fromDegrees + (toDegrees - fromDegrees) * i / (items.size() - 1);
			if (expanded) {
				item.setVisibility(View.VISIBLE);
				item.animate().translationX((float) (radius * Math.cos(Math.toRadians(degrees))))
						.translationY((float) (radius * Math.sin(Math.toRadians(degrees)))).setDuration(expandDuration);
			} else {
				item.animate().translationX(0).translationY(0).setDuration(collapseDuration)
						.withEndAction(new Runnable() {
							@Override
							public void run() {
								// 收回途中又展开时保持显示
								if (!expanded) {
									item.setVisibility(View.GONE);
								}
							}
						});
			}
		}
		hintView.animate().rotation(expanded ? 45 : 0).setDuration(expanded ? expandDuration : collapseDuration);
	}
}
