// Stand-in for swipetoloadlayout's SwipeLoadMoreTrigger (library not served): told by
// SwipeToLoadLayout when its footer starts loading more.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
	void onLoadMore();
}
