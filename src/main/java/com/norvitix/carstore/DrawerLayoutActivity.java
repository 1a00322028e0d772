/*
 * Shows the drawer layout screen and looks up its DrawerLayout; the reference is stored but
 * nothing else is done with it.
 */
package com.norvitix.carstore;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.norvitix.activity.R;

public class DrawerLayoutActivity extends Activity {

	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer_layout);
		drawerLayout = (DrawerLayout) this.findViewById(R.id.dl_drawer);

	}

}
