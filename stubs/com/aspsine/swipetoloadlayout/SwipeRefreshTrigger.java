// Stand-in for swipetoloadlayout's SwipeRefreshTrigger (library not served): onRefresh() is called
// when the header starts refreshing.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
	void onRefresh();
}
