/*
 * Hosts an AppDetailsFragment in the R.id.fl container under an APP云 action bar.
 */
package com.norvitix.activity.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.cnews.AppDetailsFragment;

public class AppCloudActivity extends BaseFragmentActivity {

    private AppDetailsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initActionBar("APP云");
        addFragment();
    }

    /**
     * 将fragment动态添加到Activity中
     */
    private void addFragment() {
        // 打开Fragment的事务
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // Looks for a fragment already in the container, as after the activity is recreated, so no
        // second copy is added. A new one is created only when none is found, and one already
        // added is just shown.
        fragment = (AppDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fl);
        if (fragment == null) {
            fragment = new AppDetailsFragment();
        }
        // 将fragment添加到Activity中
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.fl, fragment);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commit();
    }
}
