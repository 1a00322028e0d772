/*
 * Callback that BannerAdapter uses to fill each inflated page with its item.
 */
package com.norvitix.view.bannerviewpager;

import android.view.View;

/**
 * 把一页的数据填进这一页的视图。
 */
public interface BannerItemRenderer {
	void render(View view, int position, Object item);
}
