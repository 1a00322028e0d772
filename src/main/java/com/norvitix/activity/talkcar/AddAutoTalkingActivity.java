/*
 * Hosts the posting screen and picks its form from the intent's "type" extra. Types 0 and 2 use
 * AddAutoTalkingFragment, which gets the type as an argument; type 1 uses the choose-car fragment.
 * The chosen fragment is kept as submitFragment. A single always-shown menu item with id 1
 * forwards submission to that fragment, but only when a logged-in uid is stored; otherwise the
 * login screen opens.
 */
package com.norvitix.activity.talkcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.fragment.SubmitFragment;
import com.norvitix.mypage.Login2Activity;

public class AddAutoTalkingActivity extends BaseActivity {

    //写图文、问专家
    private AddAutoTalkingFragment talkingFragment;
    //帮选车
    private AddAutoTalkingChooseCarFragment chooseCarFragment;

    private SubmitFragment submitFragment;
    /**
     * Read once in onCreate. It drives the title, the fragment choice and the menu label.
     */
    private int talkType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_auto_talking);

        // A missing extra defaults to 0. A value outside 0 to 2 matches neither switch, so no
        // title is set and no fragment is attached.
        talkType = getIntent().getIntExtra("type",0);

        switch (talkType) {
            case 0: initUIAcionBar("写图文");break;
            case 1: initUIAcionBar("帮选车");break;
            case 2: initUIAcionBar("问专家");break;
        }

        switch (talkType) {
            case 0:
                talkingFragment = new AddAutoTalkingFragment();
                // This reference is what onOptionsItemSelected calls refresh on, whichever
                // fragment type was attached.
                submitFragment = talkingFragment;
                Bundle data = new Bundle();
                data.putInt("type",0);
                talkingFragment.setArguments(data);
                getFragmentManager().beginTransaction().replace(R.id.add_auto_talking,talkingFragment).commit();
                break;
            case 1:
                chooseCarFragment = new AddAutoTalkingChooseCarFragment();
                submitFragment = chooseCarFragment;
                getFragmentManager().beginTransaction().replace(R.id.add_auto_talking,chooseCarFragment).commit();
                break;
            case 2:
                talkingFragment = new AddAutoTalkingFragment();
                submitFragment = talkingFragment;
                Bundle data2 = new Bundle();
                data2.putInt("type",2);
                talkingFragment.setArguments(data2);
                getFragmentManager().beginTransaction().replace(R.id.add_auto_talking,talkingFragment).commit();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the choose-car form gets the vote label. Both branches use item id 1, which
        // onOptionsItemSelected matches.
        if (talkType == 1) {
            menu.add(Menu.NONE,1,Menu.NONE,"提交投票").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(Menu.NONE,1,Menu.NONE,"提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A missing uid defaults to "0", so it counts as logged out. The check runs before the
        // item id test, so any menu selection while logged out opens login instead of submitting.
        if (LocalApplication.getInstance().preferences.getString("uid","0").equals("0")) {
            Intent loginIntent = new Intent(mContext, Login2Activity.class);
            startActivity(loginIntent);
        } else {
            if (item.getItemId() == 1) {
                submitFragment.refresh();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
