// Stand-in for swipetoloadlayout's refresh listener, under the short name the code imports
// (library not served): k_() is called when SwipeToLoadLayout starts refreshing.
package com.aspsine.swipetoloadlayout;

public interface b {
	void k_();
}
