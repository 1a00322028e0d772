/*
 * Hosts a car-selection fragment in a full-screen container and passes results from child screens
 * back into it. onCreate builds the layout, hides the action bar and attaches the fragment. The
 * options menu opens the talking editor in one of two modes. onActivityResult maps each request
 * code and result code onto a refresh, insert, reset or update call on that same fragment
 * instance.
 */
package com.norvitix.buycar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.sale.SelectCarFragment;
import com.norvitix.activity.talkcar.AddAutoTalkingActivity;
import com.norvitix.entity.AutoTalking;

public class BuyCarSelectActivity extends BaseFragmentActivity {

    /**
     * Kept for the activity's lifetime so onActivityResult can forward results to it; assigned
     * during onCreate through addFragment.
     */
    private SelectCarFragment carFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        hideActionBar();
        addFragment();
    }

    private void addFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Looks up a fragment already in the container, as after the activity is recreated, so a
        // second copy is not stacked on top; a new one is created only when none exists.
        carFragment = (SelectCarFragment) fm.findFragmentById(R.id.fl);
        if (carFragment == null) {
            carFragment = new SelectCarFragment();
        }
        if (!carFragment.isAdded()) { // 先判断是否被add过
            transaction.add(R.id.fl, carFragment);
        } else {
            transaction.show(carFragment);
        }
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.my_add_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items open the same editor; the "type" extra, 1 or 2, selects its mode and is
        // also used as the request code.
        if (item.getItemId() == R.id.menu_vote) {
            Intent intent = new Intent(this, AddAutoTalkingActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
        }
        if (item.getItemId() == R.id.menu_expert) {
            Intent intent = new Intent(this, AddAutoTalkingActivity.class);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 2);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 refreshes the page on success. Requests 6 and 7 insert the item carried under
        // "auto" on RESULT_OK, or reset the page when the child returns result code 5. Request 9
        // replaces the item at the returned "position", which falls back to -1 when that extra is
        // absent. A cancelled result matches none of these checks and changes nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    carFragment.refreshCurrentPage();
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    AutoTalking autoTalking = (AutoTalking) data.getSerializableExtra("auto");
                    carFragment.addTalking(autoTalking);
                }
                if (resultCode == 5) {
                    carFragment.resetCurrentPage();
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    AutoTalking autoTalking = (AutoTalking) data.getSerializableExtra("auto");
                    carFragment.addTalking(autoTalking);
                }
                if (resultCode == 5) {
                    carFragment.resetCurrentPage();
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    AutoTalking autoTalking = (AutoTalking) data.getSerializableExtra("auto");
                    int position = data.getIntExtra("position", -1);
                    carFragment.updateTalking(autoTalking, position);
                }
                break;
            default:
        }

    }
}
