/*
 * Shows a PreferentialFragment full screen with the platform action bar hidden.
 */
package com.norvitix.buycar;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.fragment.PreferentialFragment;

public class PreferentialActivity extends BaseFragmentActivity{

    private PreferentialFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getActionBar().hide();
        addFragment();
    }

    private void addFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A new fragment is created on every call and is not looked up in the container first, so
        // it is never already added and the add branch is always taken.
        fragment = new PreferentialFragment();
        if (!fragment.isAdded()) { // 先判断是否被add过
            transaction.add(R.id.fl, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }
}
