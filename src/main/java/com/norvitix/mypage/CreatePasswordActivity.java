/*
 * Final registration step: the user sets a password for the phone and code passed in the launching
 * intent. register() posts the password with the device id, push token and two stored car
 * preferences. On success it stores the returned profile under the same preference keys the
 * code-login screen uses, then opens BindWeiXinActivity. The screen stays open until a
 * "need_to_finish" broadcast reaches the receiver registered in onCreate and unregistered in
 * onDestroy. The back key is ignored.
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

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.LoginInfo;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建密码
 */

public class CreatePasswordActivity extends BaseActivity {
    private LinearLayout backLayout;
    private EditText passwordEditText;
    private Button nextButton;
    /**
     * phone and code come from intent extras and are null if the launcher omitted them; they are
     * sent as-is.
     */
    private String phone;
    private LoginInfo loginInfo;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);

        getActionBar().hide();
        registerFinishReceiver();

        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than five characters means six or more, matching the lower bound in
                // isValidPassword. The upper bound and the character mix are checked only in
                // register().
                if (s.length() > 5) {
                    nextButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        backLayout = findViewById(R.id.ll_back);
        passwordEditText = findViewById(R.id.et_create_password);
        nextButton = findViewById(R.id.btn_next_step);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_next_step:
                register();
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        String password = passwordEditText.getText().toString().trim();

        if (!isValidPassword(password)) {
            showToast("请输入6-16位，至少包含数字或字母的密码");
        } else {
            showProcessDilaog();
            String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String pushtoken = LocalApplication.getInstance().prefs.getString("push_token", "");

            Map<String, Object> params = new HashMap<>();
            params.put("push_token", pushtoken);
            params.put("phone", phone);
            params.put("code", code);
            params.put("pass", password);
            params.put("plat", 1);
            params.put("device", deviceId);
            // Sends the stored carPrice and carType values, or empty strings if they were never
            // saved.
            params.put("price", LocalApplication.getInstance().prefs.getString("carPrice", ""));
            params.put("fun_point", LocalApplication.getInstance().prefs.getString("carType", ""));

            NetworkRequest request = new NetworkRequest();
            request.requestWithAuthCallback(ApiEndpoints.regSetPasswordUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    dissmissDialog();
                    // The success toast is shown before parsing, so it appears even if the profile
                    // cannot be read.
                    showToast("注册成功");
                    try {
                        JSONObject object = new JSONObject(data.toString());
                        loginInfo = JSON.parseObject(object.getJSONObject("info").toString(), LoginInfo.class);
                        if (loginInfo.sex == 1) {
                            LocalApplication.getInstance().editor.putString("sex", "男");
                        } else {
                            LocalApplication.getInstance().editor.putString("sex", "女");
                        }
                        //用户昵称
                        String username = loginInfo.nick;
                        //用户头像路径
                        String headIcon = loginInfo.head;

                        LocalApplication.getInstance().editor.putString("session", loginInfo.session);
                        LocalApplication.getInstance().editor.putString("uid", loginInfo.id);
                        LocalApplication.getInstance().editor.putString("nick", username);
                        LocalApplication.getInstance().editor.putString("headUrl", headIcon);
                        LocalApplication.getInstance().editor.putString("loginType", String.valueOf(loginInfo.loginType));
                        LocalApplication.getInstance().editor.putString("token", loginInfo.token);
                        LocalApplication.getInstance().editor.putString("phone", loginInfo.phone);

                        // Committed synchronously so the next screen can read the stored session
                        // and uid.
                        LocalApplication.getInstance().editor.commit();

                        // This screen is not finished here; it closes only on the finish broadcast
                        // or the back layout.
                        startActivity(new Intent(mContext, BindWeiXinActivity.class));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(String error) {
                    dissmissDialog();
                    showToast(error);
                }
            });
        }
    }

    /**
     * Left empty so the hardware back key cannot leave mid-registration.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 密码是否合法
     */
    public static boolean isValidPassword(String pass) {
        // Accepts 6 to 16 characters of any kind. The lookaheads reject strings made only of
        // digits, only of letters, or only of other symbols. "123456" fails, while "abc123" and
        // "abc!!!" pass.
        return pass.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,16}$");
    }

    /**
     * 关闭当前页面的接收器
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("need_to_finish")) {
                    finish();
                }
            }
        }
    };

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("need_to_finish");
        // Priority only affects ordering when the action is sent as an ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        // Registered on mContext, so onDestroy must unregister on that same context, as
        // unregisterFinishReceiver does.
        mContext.registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        mContext.unregisterReceiver(finishReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }
}
