// Stand-in for swipetoloadlayout's load-more listener, under the short name the code uses
// (library not served): l_() is called when SwipeToLoadLayout starts loading more.
package com.aspsine.swipetoloadlayout;

public interface a {
	void l_();
}
