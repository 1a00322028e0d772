/*
 * Page that shows a fixed introduction: the constructor clears the base content frame and adds the
 * inflated buy_car_introduce layout.
 */
package com.norvitix.activity.base;

import android.app.Activity;
import android.view.View;

import com.norvitix.activity.R;

public class BuyCarIntroPager extends BasePager {

	public BuyCarIntroPager(Activity activity) {
		super(activity);
		showIntroduce();
	}

	public void showIntroduce() {
		contentFrame.removeAllViews();
		View view = View.inflate(activity, R.layout.buy_car_introduce, null);
		// 加载view
		contentFrame.addView(view);
	}

}
