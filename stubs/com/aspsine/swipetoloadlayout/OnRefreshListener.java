// Stand-in for swipetoloadlayout's OnRefreshListener (library not served): onRefresh() is called
// when SwipeToLoadLayout starts refreshing.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
	void onRefresh();
}
