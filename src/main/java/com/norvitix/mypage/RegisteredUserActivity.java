/*
 * First step of registration: the user enters a mobile number, and the next button is enabled only
 * while the field has text. On tap, the trimmed number is checked against a mainland mobile
 * pattern, and an SMS code request is sent. That request carries a Base64 copy of a small quoted
 * message, together with the MD5 of the same plain message as its sign. A successful reply opens
 * InputCodeActivity with the phone number and type 1. A "need_to_finish" broadcast, which
 * RegisterOkActivity sends, closes this screen once registration completes.
 */
package com.norvitix.mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.Md5Util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegisteredUserActivity extends BaseActivity {
    private LinearLayout backLayout;
    private EditText phoneEdit;
    private Button nextStepButton;
    private TextView agreementView;
    /**
     * Kept in a field so the asynchronous success callback passes on the number that was validated
     * when the button was tapped.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_user);
        getActionBar().hide();
        registerFinishReceiver();
        initViews();
        setListeners();
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence loginName, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence loginName, int start, int before, int count) {
                // Any non-empty text enables the button, even spaces alone; the real check happens
                // in requestVerifyCode after trimming.
                if (loginName.length() > 0) {
                    nextStepButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    nextStepButton.setEnabled(true);
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    nextStepButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        phoneEdit = (EditText) findViewById(R.id.et_registered_phone);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        agreementView = (TextView) findViewById(R.id.tv_service_agreement);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_next_step:
                requestVerifyCode();
                break;
            case R.id.tv_service_agreement:
                startActivity(new Intent(mContext, ServiceAgreementActivity.class));
                break;
        }
    }

    private void requestVerifyCode() {
        phone = phoneEdit.getText().toString().trim();
        // Trimming before validation lets leading or trailing spaces pass.
        if (!isValidPhone(phone)) {
            showToast("请输入正确的手机号");
        } else {
            // The ANDROID_ID is sent as the device identifier in the message.
            String id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String time = null;
            String msg = "{'content':'code','phone':'" + phone + "','device':'" + id + "','time':'" + time + "','csid':'6747'}";
            // The Base64 payload and the MD5 sign are both derived from the same msg string, so
            // the two stay consistent only if msg is not altered between these steps.
            String msg64 = Base64Util.base64Encode(msg.getBytes());
            String md5 = Md5Util.md5(msg);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("msg", msg64);
            params.put("sign", md5);
            // The request sends type 0, while InputCodeActivity receives type 1.
            params.put("type", 0);

            NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    Intent intent = new Intent(mContext, InputCodeActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String error) {
                    showToast(error);
                }
            });
        }
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("need_to_finish");
        filter.setPriority(Integer.MAX_VALUE);
        // Registered through mContext; the same context unregisters it in onDestroy.
        mContext.registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        // Android throws if a receiver that was never registered is unregistered; registration in
        // onCreate prevents that here.
        mContext.unregisterReceiver(finishReceiver);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The null check keeps a broadcast without an action from throwing.
            if (action != null && action.equals("need_to_finish")) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    public boolean isValidPhone(String inputText) throws PatternSyntaxException {
        // The pattern matches 11 digits: a 3-character prefix followed by 8 digits. The prefix can
        // be 13x, 15 with any third character other than 4, 166, 170 to 178, 18x, 198, 199, 147 or
        // 145. For example, 13812345678 matches, while 15412345678 and 14612345678 do not.
        String mobileRegex = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(mobileRegex);
        Matcher matcher = pattern.matcher(inputText);
        return matcher.matches();
    }

}
