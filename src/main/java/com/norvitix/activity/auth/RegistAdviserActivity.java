/*
 * Offers the user a choice between adviser registration and merchant registration and opens the
 * chosen screen.
 */
package com.norvitix.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

public class RegistAdviserActivity extends BaseActivity {

    private LinearLayout authLayout;
    private LinearLayout merchantLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_adviser);
        initUIAcionBar("顾问商户注册");
        initViews();
        initListeners();
    }

    private void initViews() {
        authLayout= (LinearLayout) findViewById(R.id.regist_adviser_auth);
        merchantLayout= (LinearLayout) findViewById(R.id.regist_adviser_merchant);
    }

    private void initListeners() {
        authLayout.setOnClickListener(this);
        merchantLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each choice finishes this chooser after starting the next screen, so pressing back there
        // skips the chooser.
        switch (v.getId()){
            case R.id.regist_adviser_auth:
                startActivity(new Intent(mContext,AdviserRegisterActivity.class));
                finish();
                break;
            case R.id.regist_adviser_merchant:
                startActivity(new Intent(mContext,MerchantRegisterActivity.class));
                finish();
                break;
        }
    }
}
