/*
 * Collects a withdraw account and sends it with the stored token to the update endpoint. The
 * activity acts as its own TextWatcher, enabling the next button only while the trimmed text is
 * non-empty. The type extra read in onCreate decides what follows a successful save: type 1 stays
 * here, and any other value, including the default 0, opens SetMentionPwdActivity.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

public class MyAccountActivity extends BaseActivity implements TextWatcher {

    private EditText accountEdit;
    private Button nextButton;
    private int accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initUIAcionBar("绑定支付宝账号");
        // Example: type 1 keeps the user here after saving, while 2 or a missing extra (0)
        // continues to SetMentionPwdActivity.
        accountType = getIntent().getIntExtra("type", 0);
        initViews();
        setListeners();
    }

    private void setListeners() {
        nextButton.setOnClickListener(this);
        accountEdit.addTextChangedListener(this);
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.et_alipay_account);
        nextButton = (Button) findViewById(R.id.btn_next_step);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_next_step:
            submitAccount();
            break;

        default:
            break;
        }
    }

    private void submitAccount() {
        // An empty string is sent when no token has been stored.
        String token = LocalApplication.getInstance().prefs.getString("token", "");
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The value is trimmed here, as in the enable check, so input of only spaces is not sent.
        params.put("withdraw_account", accountEdit.getText().toString().trim());
        NetworkRequest connect = new NetworkRequest();
        connect.requestWithAuthCallback(ApiEndpoints.updateWithdrawAccountUrl, params, new ResponseCallback() {
            
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                showToast("绑定成功");
                // After success this screen is not finished, so going back from
                // SetMentionPwdActivity returns here.
                if(accountType != 1) {
                    Intent intent = new Intent(mContext, SetMentionPwdActivity.class);
                    startActivity(intent);
                }
            }
            
            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming means spaces alone keep the button grey and disabled. Example: "  a " enables
        // it and "   " does not.
        if(s.toString().trim().length()>0) {
            nextButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
