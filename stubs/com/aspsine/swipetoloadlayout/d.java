// Stand-in for swipetoloadlayout's refresh trigger, under the short name the code implements
// (library not served): a() is called when the header starts refreshing.
package com.aspsine.swipetoloadlayout;

public interface d {
	void a();
}
