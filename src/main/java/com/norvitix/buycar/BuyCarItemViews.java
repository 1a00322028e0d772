package com.norvitix.buycar;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain row-view holder with package-private fields and the row's auction id.
 */
public class BuyCarItemViews {

	ImageView image;
	ImageView locationIcon;

	TextView name;
	TextView buyerCount;
	TextView message;
	TextView status;
	TextView countdown;
	TextView amountText;
	TextView priceType;
	TextView price;

	LinearLayout headerLayout;

	String auctionId;
}
