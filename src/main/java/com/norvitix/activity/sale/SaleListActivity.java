/*
 * Hosts the sale list screen as a single SaleListFragment in a full-screen container with the
 * action bar hidden.
 */
package com.norvitix.activity.sale;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;

public class SaleListActivity extends BaseFragmentActivity {

    private SaleListFragment listFragment;

    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_list);

        getActionBar().hide();

        // If the fragment manager already holds a fragment in the container, as after the activity
        // is recreated, it is reused and no second copy is added.
        listFragment = (SaleListFragment) getSupportFragmentManager().findFragmentById(R.id.sale_list_framelayou);
        if (listFragment != null) {
            return;
        }
        listFragment = new SaleListFragment();

        transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.sale_list_framelayou, listFragment);

        transaction.commit();
    }

}
