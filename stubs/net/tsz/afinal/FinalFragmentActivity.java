// Stand-in for afinal's FinalFragmentActivity (library not served): a support FragmentActivity
// that injects @ViewInject fields after every setContentView, as FinalActivity does.
package net.tsz.afinal;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class FinalFragmentActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		FinalActivity.inject(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FinalActivity.inject(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		FinalActivity.inject(this);
	}
}
