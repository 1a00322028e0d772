// Stand-in for swipetoloadlayout's SwipeTrigger (library not served): the drag callbacks
// SwipeToLoadLayout gives its header and footer views.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
	void onPrepare();

	/** y: how far the view is pulled (negative upwards); isComplete: returning after the load. */
	void onMove(int y, boolean isComplete, boolean automatic);

	void onRelease();

	void onComplete();

	void onReset();
}
