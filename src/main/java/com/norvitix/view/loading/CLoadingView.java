/*
 * Subclasses ProgressWheel only to call spin() in its inflation constructor, so an instance
 * created from layout XML is already spinning when it first appears.
 */
package com.norvitix.view.loading;

import android.content.Context;
import android.util.AttributeSet;

import com.norvitix.view.ProgressWheel;

/**
 * 列表加载时显示的转圈，创建后就一直转，用 setVisibility 显示或隐藏。
 */
public class CLoadingView extends ProgressWheel {

	public CLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spin();
	}
}
