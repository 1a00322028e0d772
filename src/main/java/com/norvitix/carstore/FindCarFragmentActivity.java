/*
 * Hosts FindFragment in the R.id.fl container under a custom back button that finishes the
 * activity. The fragment is reused if the fragment manager already holds it. Back presses go to
 * the default handling unless the fragment reports an active brand filter, in which case this
 * activity ignores them.
 */
package com.norvitix.carstore;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.fragment.FindFragment;

public class FindCarFragmentActivity extends BaseFragmentActivity {
	private FindFragment findFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_car_fragment);
		getActionBar().hide();
		setupFragment();
	}

	private void setupFragment() {
		 
		findViewById(R.id.fragment_back).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			}
		);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// After recreation the fragment manager may already hold the fragment, so it is looked up
		// before a new one is made.
		findFragment = (FindFragment) getSupportFragmentManager().findFragmentById(R.id.fl);
		if (findFragment == null) {
			findFragment = new FindFragment();
		}
		// A fragment restored after recreation is already added and is shown; a new one is added.
		if (!findFragment.isAdded()) {
			ft.add(R.id.fl, findFragment);
		} else {
			ft.show(findFragment);
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// While the brand filter is active this activity ignores the back press, so the screen
		// stays open.
		if (this.findFragment != null && this.findFragment.isBrandFilterActive()) {

		} else {
			super.onBackPressed();
		}
	}
}
