/*
 * Universal Image Loader displayer that shows each loaded bitmap as a CircleDrawable. The border
 * width is passed through and shrinks the circle's radius.
 */
package com.norvitix.util.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CircleBitmapDisplayer  implements BitmapDisplayer  {

	protected final int borderWidth;
	
	public CircleBitmapDisplayer() {
		// A width of 0 lets the circle reach the shorter edge of the bounds.
		this(0);
	}

	public CircleBitmapDisplayer(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware aware, LoadedFrom loadedFrom) {
		// Only ImageViewAware targets are accepted; any other ImageAware throws
		// IllegalArgumentException.
		if (!(aware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		
		aware.setImageDrawable(new CircleDrawable(bitmap, borderWidth));
	}
}
