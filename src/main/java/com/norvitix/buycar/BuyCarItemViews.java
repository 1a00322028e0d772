package com.norvitix.buycar;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain row-view holder with package-private fields and a tag string.
 */
public class BuyCarItemViews {

	ImageView coverImage;
	ImageView badgeImage;

	TextView titleText;
	TextView dealerText;
	TextView noteText;
	TextView statusText;
	TextView dateText;
	TextView countText;
	TextView tagText;
	TextView priceText;

	LinearLayout layout;

	String tag;
}
