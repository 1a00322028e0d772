/*
 * Declares setters for a loading layout's pull, release, refreshing and last-updated labels, its
 * text typeface and its loading drawable.
 */
package com.norvitix.view.listview.layout;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 刷新时加载loading
 * **/
public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);
	
	public void setRefreshingLabel(CharSequence refreshingLabel);	
	
	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	public void setLoadingDrawable(Drawable imageDrawable);
	
	public void setLastUpdatedLabel(CharSequence label);
}
