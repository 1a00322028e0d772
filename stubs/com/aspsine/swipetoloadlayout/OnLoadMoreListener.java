// Stand-in for swipetoloadlayout's OnLoadMoreListener (library not served): onLoadMore() is
// called when SwipeToLoadLayout starts loading more.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
	void onLoadMore();
}
