/*
 * Logs a user in with a phone number and an SMS verification code. Tapping the get-code button
 * starts a one-second countdown driven by the handler and posts a signed request for a code. Two
 * text watchers keep the login button enabled only while both fields hold text. login() validates
 * the fields and posts them with the device id and stored push token. On success it writes the
 * returned profile through the shared preferences editor, broadcasts a login-status action and
 * calls connectRongIM(), which reads back the uid just committed to fetch a chat token and
 * connect. onDestroy drops any pending countdown messages.
 */
package com.norvitix.mypage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.auth.UnreadCountListener;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.entity.LoginInfo;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.LogUtils;
import com.norvitix.util.Md5Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeLoginActivity extends BaseActivity {
    private LinearLayout backLayout;
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button getCodeButton;
    private Button loginButton;
    private TextView forgetPasswordText;
    private TextView registerText;
    private TextView pwdLoginText;

    /**
     * Seconds left on the resend button. It is decremented before display, so a start value of 60
     * first shows "59s". It is reset to the start value once it reaches zero, so the next request
     * counts down afresh.
     */
    private Integer countdown = ApiEndpoints.countdownStart;
    /**
     * Drives the countdown on the main thread. Each message with what == 1 ticks once and re-posts
     * itself one second later while countdown is still positive. Other message types fall through
     * to the super call only.
     */
    final Handler handler = new Handler() {
        @Override
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown--;
                    getCodeButton.setText(String.valueOf(countdown) + "s");
                    // Kept non-clickable on every tick so a second tap cannot start a parallel
                    // chain of messages that would double the decrement rate.
                    getCodeButton.setClickable(false);
                    // The chain stops when countdown hits 0. The button becomes clickable again
                    // with the red background and the counter is restored, so a start of 60 gives
                    // sixty ticks over about sixty seconds.
                    if (countdown > 0) {
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        getCodeButton.setText("重发");
                        getCodeButton.setClickable(true);
                        getCodeButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        countdown = ApiEndpoints.countdownStart;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        getActionBar().hide();
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        pwdLoginText.setOnClickListener(this);

        // Enables login only when this field has text and the trimmed code field is non-empty.
        // Here s counts spaces, but login() trims and re-validates both fields anyway.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
                        loginButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                        loginButton.setEnabled(false);
                    }
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirror of the phone watcher: the button state always depends on both fields, whichever
        // one changed last.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    if (!TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
                        loginButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                        loginButton.setEnabled(false);
                    }
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initViews() {
        backLayout = findViewById(R.id.ll_back);
        phoneEditText = findViewById(R.id.et_login_phone);
        codeEditText = findViewById(R.id.et_login_code);
        getCodeButton = findViewById(R.id.btn_get_code);
        loginButton = findViewById(R.id.btn_to_login);
        forgetPasswordText = findViewById(R.id.tv_forget_password);
        registerText = findViewById(R.id.tv_new_user_registration);
        pwdLoginText = findViewById(R.id.tv_pwd_login);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_get_code:
                sendCode();
                break;
            case R.id.btn_to_login:
                login();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(mContext, ForgetPasswordActivity.class));
                break;
            case R.id.tv_new_user_registration:
                startActivity(new Intent(mContext, RegisteredUserActivity.class));
                break;
            case R.id.tv_pwd_login:
                startActivity(new Intent(mContext, Login2Activity.class));
                finish();
                break;
        }
    }

    /**
     * Checks run in order: empty phone, then length exactly 11, then empty code. Only the first
     * failing message is shown and nothing is sent; for example, a 10-digit phone stops at the
     * length check.
     */
    private void login() {
        String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String pushtoken = LocalApplication.getInstance().prefs.getString("push_token", "");
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (phone.length() != 11) {
            showToast("请输入11位手机号");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else {
            // The progress dialog is dismissed in both the success and failure callbacks.
            showProcessDilaog();
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("plat", 1);
            params.put("device", deviceId);
            params.put("push_token", pushtoken);

            NetworkRequest request = new NetworkRequest();
            request.requestWithAuthCallback(ApiEndpoints.codeLoginUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    dissmissDialog();
                    try {
                        JSONObject object = new JSONObject(data.toString());
                        // The profile sits under the "info" object. If it is absent or malformed,
                        // a JSONException lands in the catch below, which shows a failure toast
                        // and keeps the screen open.
                        LoginInfo loginInfo = JSON.parseObject(object.getJSONObject("info").toString(), LoginInfo.class);
                        // A sex value of 1 stores the male label; any other value, including 0,
                        // stores the female label.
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

                        // The commit runs synchronously before the broadcast and connectRongIM().
                        // That method reads uid, nick and headUrl back from the prefs, so this
                        // order is required.
                        LocalApplication.getInstance().editor.commit();

                        //通知登录状态改变
                        Intent intent = new Intent();
                        intent.setAction("auth_login_status_success");
                        sendBroadcast(intent);

                        connectRongIM();

                        // Lets a caller that started this screen for a result see that login
                        // succeeded.
                        setResult(Activity.RESULT_OK);
                        showToast("登录成功");
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("登录失败");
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
     * Clears the cached chat token, then requests a new one using the stored uid, nick and head
     * URL. The token is nested: the top-level result must be "1", and info.result is itself a JSON
     * string holding the token. A request failure is ignored and parse errors are only logged.
     */
    public void connectRongIM() {
        LocalApplication.getInstance().chatToken = "";
        // A missing uid reads as the default "0", so no token request is made until a login has
        // stored a real id.
        if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
            params.put("userName", LocalApplication.getInstance().prefs.getString("nick", ""));
            params.put("head", LocalApplication.getInstance().prefs.getString("headUrl", ""));

            String tokenUrl = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
            NetworkRequest request = new NetworkRequest();
            LogUtils.debug("TAG", tokenUrl + params.toString());
            request.requestWithAuthCallback(tokenUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    LogUtils.debug("TAG", data.toString());
                    try {
                        if ("1".equals(new JSONObject(data.toString()).optString("result"))) {

                            // info.result is a string, so it is parsed a second time as JSON to
                            // reach the token field.
                            JSONObject resultObject = new JSONObject(
                                    new JSONObject(data.toString()).getJSONObject("info").optString("result"));
                            mApp.chatToken = resultObject.optString("token");
                            // onSuccess forwards to onChatConnected, which registers the
                            // unread-count listener and initialises the chat manager only when a
                            // RongIM instance exists. onError and onTokenIncorrect leave the token
                            // set but unused.
                            RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    LogUtils.debug("TAG", "chat connect fail");
                                }

                                // Not an override of the callback; it is reached only through
                                // onSuccess below.
                                public void onChatConnected(String result) {
                                    LogUtils.debug("TAG", "chat connect success");
                                    if (RongIM.getInstance() != null) {
                                        RongIM.getInstance()
                                                .setOnReceiveUnreadCountChangedListener(
                                                        new UnreadCountListener());

                                        RongChatManager.getInstance().initRongIm();
                                        LogUtils.debug("TAG", "set other listener");

                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    onChatConnected((String) o);
                                }
                            });
                        } else {
                            showToast("获取token失败");
                        }

                    } catch (Exception e) {
                        LogUtils.error("TAG", "token..............."
                                + e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
    }

    /**
     * Requires only a non-empty phone, with no 11-digit check as in login(). The button is greyed
     * and the countdown starts before the request is sent, so the countdown runs even if sending
     * fails.
     */
    private void sendCode() {
        phone = phoneEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(phone)) {
            getCodeButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
            getCodeButton.setClickable(false);
            Message message = handler.obtainMessage(1);
            handler.sendMessage(message);

            String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String time = null;
            // msg is the Base64 of this string's bytes and sign is its MD5, so both must be
            // derived from the same source string.
            String source = "{'content':'code','phone':'" + phone + "','device':'" + deviceId + "','time':'" + time
                    + "','csid':'6747'}";
            String msg = Base64Util.base64Encode(source.getBytes());
            String sign = Md5Util.md5(source);
            Map<String, Object> params = new HashMap<>();
            params.put("msg", msg);
            params.put("sign", sign);
            params.put("type", 4);

            NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    showToast("验证码已发送至您的手机...");
                }

                @Override
                public void onFailure(String error) {
                    showToast(error);
                }
            });
        } else {
            showToast("请输入手机号");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending countdown messages stops the handler from touching views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
