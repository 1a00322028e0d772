/*
 * Verifies the phone number passed in by SMS code before the advisor application. requestCode
 * disables the code button, starts a one-second countdown on countdownHandler and asks the SMS
 * endpoint to send a code. verifyCode posts the typed code. When the server's "info" is 0, it
 * opens UpgradeAdvisorActivity with no extras, so that screen runs in new-application mode. A text
 * watcher enables the verify button only while the code field has text, and onDestroy clears
 * pending countdown messages.
 */
package com.norvitix.mypage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.Md5Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  手机号验证页面
 */
public class VerificationAdvisorActivity extends BaseActivity implements TextWatcher{
    private TextView phoneText;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button verifyButton;

    private String phone;
    //申请验证码时间倒计时
    private Integer countdown = ApiEndpoints.countdownStart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_advisor);
        initUIAcionBar("手机号验证");
        // The "phone" extra is both shown on screen and embedded in the SMS request body.
        phone = getIntent().getStringExtra("phone");
        findViews();
        phoneText.setText(phone);
        bindListeners();
    }

    private void verifyCode(){
        showProcessDilaog();
        SharedPreferences preferences = LocalApplication.getInstance().preferences;
        String token = preferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("code", codeEdit.getText().toString().trim());
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.validateDealerConsultantUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    // optInt returns 0 when "info" is missing or not a number, which takes the
                    // apply branch.
                    Integer status = jsonObject.optInt("info");
                    if (status == 0){//未添加成功，去添加
                        // With no extras, UpgradeAdvisorActivity sees isModify as false and
                        // submits a new application.
                        startActivity( new Intent(mContext , UpgradeAdvisorActivity.class));
                    }else {
                        showToast("你已经是我们的顾问");
                        // A non-zero status means the user is already an advisor. The auth
                        // broadcast is sent and RESULT_OK is set for the caller.
                        Intent intent = new Intent();
                        intent.setAction("auth_login_status_success");
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    private void bindListeners(){
        getCodeButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        codeEdit.addTextChangedListener(this);
    }

    private void findViews(){
        phoneText = (TextView) findViewById(R.id.et_advisor_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        verifyButton = (Button) findViewById(R.id.btn_to_verification);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_get_code:
                requestCode();
                break;
            case R.id.btn_to_verification:
                verifyCode();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clickability and background change together, so clearing the last digit disables verify
        // again.
        if (s.length() > 0){
            verifyButton.setClickable(true);
            verifyButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
        }else {
            verifyButton.setClickable(false);
            verifyButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    final Handler countdownHandler = new Handler() {
        @Override
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each message lowers countdown by one and re-posts itself after 1000 ms until
                    // it reaches 0. With a start value of 3, the button shows 2秒, then 1秒; at 0
                    // the label, clickability and colour are restored and countdown is reset for
                    // the next request.
                    countdown--;
                    getCodeButton.setText(String.valueOf(countdown) + "秒");
                    if(countdown>0){
                        Message m = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(m, 1000);
                    }else{
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setClickable(true);
                        getCodeButton.setBackgroundResource(R.drawable.shap_red_4);
                        countdown = ApiEndpoints.countdownStart;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void requestCode(){
        // The button is disabled before the request, so repeated taps cannot start overlapping
        // countdowns. The countdown runs whatever the request's outcome.
        getCodeButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
        getCodeButton.setClickable(false);
        Message m = countdownHandler.obtainMessage(1);
        countdownHandler.sendMessage(m);

        String device = Settings.Secure.getString(this.
                getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String time = null;
        String source = "{'content':'code','phone':'" + phone + "','device':'" + device + "','time':'" + time + "','csid':'6747'}";
        // msg is the Base64 of the request text and sign is its MD5, so both must be built from
        // the same source string.
        String msg =Base64Util.base64Encode(source.getBytes());	//信息
        String sign =Md5Util.md5(source);	//签名

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", msg);
        params.put("sign", sign);
        params.put("type", 4);
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, params, new ResponseCallback() {

            @Override
            public void onFailure(String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(Object object) {

                showToast("验证码已发送至您的手机...");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so the countdown stops updating views once
        // the activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
