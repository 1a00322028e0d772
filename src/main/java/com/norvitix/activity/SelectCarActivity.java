/*
 * Hosts a FindFragment in R.id.fl with the action bar hidden. addFindFragment reuses a fragment
 * already in that container, adding it only if it is not yet added, otherwise showing it. Back
 * reaches default handling only when there is no fragment or its brand filter is inactive.
 */
package com.norvitix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.fragment.FindFragment;

public class SelectCarActivity extends BaseFragmentActivity {

    private FindFragment findFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        getActionBar().hide();

        addFindFragment();
    }

    private void addFindFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        findFragment = (FindFragment) getSupportFragmentManager().findFragmentById(R.id.fl);
        if (findFragment == null) {
            findFragment = new FindFragment();
        }
        if (!findFragment.isAdded()) {
            transaction.add(R.id.fl, findFragment);
        } else {
            transaction.show(findFragment);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // While the brand filter is active, this method consumes the press and does nothing
        // itself.
        if (findFragment == null || !findFragment.isBrandFilterActive()) {
            super.onBackPressed();
        }
    }

}
