// Stand-in for swipetoloadlayout's trigger under the short name the code implements (library not
// served): the SwipeTrigger callbacks under short names, which SwipeToLoadLayout reaches through
// SwipeTrigger: b() prepare, a(y, isComplete, automatic) move, c() release, d() complete, e() reset.
package com.aspsine.swipetoloadlayout;

public interface e extends SwipeTrigger {
	void b();

	void a(int y, boolean isComplete, boolean automatic);

	void c();

	void d();

	void e();

	default void onPrepare() {
		b();
	}

	default void onMove(int y, boolean isComplete, boolean automatic) {
		a(y, isComplete, automatic);
	}

	default void onRelease() {
		c();
	}

	default void onComplete() {
		d();
	}

	default void onReset() {
		e();
	}
}
