/*
 * Lets a user who arrived from another platform bind a phone number and log in. It shows the
 * source and user name stored under the platform_* preference keys and lets the user request an
 * SMS code. It then submits the phone, the code, the intent's "id" extra and the stored nickname
 * and avatar to the registration endpoint. On success it writes the returned session fields to
 * shared preferences, broadcasts a login-success action, fetches a chat token and connects the
 * chat client, then finishes with RESULT_OK. The countdown field is shared by sendCode and the
 * Handler, which ticks the code button once a second until onDestroy clears its queue.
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

public class PerfectInformationActivity extends BaseActivity {
    private TextView sourceText;
    private TextView sourceNameText;
    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private Button loginButton;
    private LinearLayout agreementLayout;
    private LinearLayout backLayout;

    /**
     * Value of the "id" intent extra, sent as "aid" in the registration request; it is null when
     * the activity is started without that extra.
     */
    private String extraId;

    // 验证码倒数时间
    private Integer countdown = ApiEndpoints.countdownStart;
    // 验证码定时器
    final Handler countdownHandler = new Handler() {
        // Each message 1 lowers countdown by one and shows it on the button, so the first value
        // shown is one below the start. If the start were 60, the button would read 59s at once
        // and then 58s a second later. On the 60th message it reaches 0 and the text becomes 重发
        // instead.
        @Override
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown--;
                    getCodeButton.setText(String.valueOf(countdown) + "s");
                    // Re-applied on every tick so the button cannot be pressed again while a
                    // countdown is running.
                    getCodeButton.setClickable(false);
                    // The next tick is queued only while time remains, so the chain of delayed
                    // messages ends by itself at zero.
                    if (countdown > 0) {
                        Message info1 = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(info1, 1000);
                    } else {
                        getCodeButton.setText("重发");
                        getCodeButton.setClickable(true);
                        getCodeButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        // Reset here so the next sendCode call starts a full countdown again.
                        countdown = ApiEndpoints.countdownStart;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);

        getActionBar().hide();

        // Read once in onCreate and used later by login.
        this.extraId = getIntent().getStringExtra("id");

        initViews();
        showSourceInfo();
        bindListeners();
    }

    private void initViews() {
        sourceText = (TextView) findViewById(R.id.tv_user_source);
        sourceNameText = (TextView) findViewById(R.id.tv_user_source_name);

        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        codeInput = (EditText) findViewById(R.id.et_login_code);

        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        loginButton = (Button) findViewById(R.id.btn_to_login);
        agreementLayout = (LinearLayout) findViewById(R.id.ll_login_agreement);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
    }

    private void showSourceInfo() {
        // Both values default to empty, so missing preferences give the text 来自的用户 and a blank
        // name.
        String source = LocalApplication.getInstance().sharedPreferences.getString("platform_platName", "");
        String userName = LocalApplication.getInstance().sharedPreferences.getString("platform_userName", "");

        sourceText.setText("来自" + source + "的用户");
        sourceNameText.setText(" " + userName);
    }

    private void bindListeners() {
        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button is enabled only when the code is non-empty and the trimmed
                // phone is non-blank. Only the code field is watched, so the button state changes
                // when the code text changes, not when only the phone is edited.
                if (s.length() > 0) {
                    if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                        loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                        loginButton.setEnabled(false);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        loginButton.setEnabled(true);
                    }
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });
    }

    /**
     * 执行点击事件
     *
     * @param view
     */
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
            case R.id.ll_login_agreement:
                startActivity(new Intent(mContext, ServiceAgreementActivity.class));
                break;

        }
    }

    /**
     * Checks run in order: empty phone, then any length other than 11 (a 10-digit entry shows
     * 请输入11位手机号), then empty code. Only when all three pass is the request sent.
     */
    private void login() {
        String phone = this.phoneInput.getText().toString().trim();
        String authcode = this.codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)){
            showToast("请输入手机号");
        } else if(phone.length() != 11){
            showToast("请输入11位手机号");
        } else if (TextUtils.isEmpty(authcode)) {
            showToast("请输入验证码");
        } else {
            // The avatar and nickname come from the platform preferences filled before this
            // screen, not from user input.
            String head = LocalApplication.getInstance().sharedPreferences.getString("platform_userIcon", "");
            String nickName = LocalApplication.getInstance().sharedPreferences.getString("platform_userName", "");

            // The progress dialog is dismissed in both onSuccess and onFailure, so each outcome
            // closes it.
            showProcessDilaog();
            Map<String, Object> map = new HashMap<>();
            map.put("phone", phone);
            map.put("code", authcode);
            map.put("aid", this.extraId);
            map.put("nick", nickName);
            map.put("head", head);

            NetworkRequest networkRequest = new NetworkRequest();
            networkRequest.requestWithAuthCallback(ApiEndpoints.registAddonsPhoneUrl, map, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    dissmissDialog();
                    try {
                        // The "info" object is re-serialised and mapped onto LoginInfo with
                        // fastjson. A missing "info" throws JSONException, which is caught and
                        // printed, leaving the user on this screen with the dialog already closed.
                        JSONObject res = new JSONObject(result.toString());
                        String str = res.getJSONObject("info").toString();
                        LoginInfo loginInfo = JSON.parseObject(str, LoginInfo.class);
                        // A sex of 1 is stored as 男, and any other value as 女.
                        if (loginInfo.sex == 1) {
                            LocalApplication.getInstance().editor.putString("sex", "男");
                        } else {
                            LocalApplication.getInstance().editor.putString("sex", "女");
                        }

                        String nickName = loginInfo.nick;
                        String headUrl = loginInfo.head;
                        LocalApplication.getInstance().editor.putString("session", loginInfo.session);
                        LocalApplication.getInstance().editor.putString("uid", loginInfo.id);
                        LocalApplication.getInstance().editor.putString("nick", nickName);
                        LocalApplication.getInstance().editor.putString("headUrl", headUrl);
                        LocalApplication.getInstance().editor.putString("loginType", String.valueOf(loginInfo.loginType));
                        LocalApplication.getInstance().editor.putString("token", loginInfo.token);
                        LocalApplication.getInstance().editor.putString("phone", loginInfo.phone);

                        // connectChat reads uid, nick and headUrl from the application's
                        // sharedPreferences, so the commit runs synchronously before it is called.
                        LocalApplication.getInstance().editor.commit();

                        Intent intent = new Intent();
                        // Other components listening for this action string learn that login
                        // succeeded.
                        intent.setAction("auth_login_status_success");
                        sendBroadcast(intent);
                        connectChat();
                        // The result is set before finish so the starting activity receives
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        showToast("登录成功");

                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Clears any previous chat token first. It does nothing when uid is absent, because the
     * default "0" matches the guard. Otherwise it posts uid, nick and head to chat/gettoken.x and
     * connects the chat client with the returned token.
     */
    public void connectChat() {
        LocalApplication.getInstance().chatToken = "";
        if (!"0".equals(LocalApplication.getInstance().sharedPreferences.getString("uid", "0"))) {
            Map<String, Object> logmap = new HashMap<>();
            logmap.put("uid", LocalApplication.getInstance().sharedPreferences.getString("uid", "0"));
            logmap.put("userName", LocalApplication.getInstance().sharedPreferences.getString("nick", ""));
            logmap.put("head", LocalApplication.getInstance().sharedPreferences.getString("headUrl", ""));
            String logurl = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
            NetworkRequest networkRequest = new NetworkRequest();
            LogUtils.debug("TAG", logurl + logmap.toString());
            networkRequest.requestWithAuthCallback(logurl, logmap, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    LogUtils.debug("TAG", "chat token response received");
                    try {
                        // The token is nested twice: info.result is itself a JSON string that is
                        // parsed again. For example
                        // {"result":"1","info":{"result":"{\"token\":\"abc\"}"}} yields abc. Any
                        // result other than "1" shows 获取token失败.
                        if ("1".equals(new JSONObject(result.toString()).optString("result"))) {
                            mApp.chatToken = (new JSONObject(
                                    new JSONObject(result.toString()).getJSONObject("info").optString("result"))
                                    .optString("token"));
                            RongIM.connect(mApp.chatToken,
                                    new RongIMClient.ConnectCallback() {
                                        @Override
                                        public void onTokenIncorrect() {
                                            LogUtils.debug("TAG", "chat connect fail");
                                        }

                                        @Override
                                        public void onSuccess(String connectResult) {
                                            LogUtils.debug("TAG", "chat connect success");
                                            // The unread-count listener and the chat manager setup
                                            // run only after a successful connect, and only when
                                            // the instance is non-null.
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
                                    });
                        } else {
                            showToast("获取token失败");
                        }
                    } catch (Exception e) {
                        // Catches any parse or connect exception, logs its message and skips the
                        // connect.
                        LogUtils.error("TAG", "token..............." + e.getMessage());
                    }
                }

                @Override
                public void onFailure(String info) {
                }
            });
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Only emptiness is checked here; the 11-digit rule is enforced in login, not before
        // sending a code.
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // 判断手机号是否存在
            showToast("请输入手机号");
            return;
        } else {
            // The button turns gray and unclickable before the first tick. The message is sent
            // without delay, so the countdown text appears at once.
            getCodeButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
            getCodeButton.setClickable(false);
            Message info1 = countdownHandler.obtainMessage(1);
            countdownHandler.sendMessage(info1);

            String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Because timestamp is null, string concatenation puts the text null into the time
            // field.
            String timestamp = null;
            String content = "{'content':'" + "code" + "','phone':'" + phone + "','device':'" + deviceId + "','time':'" + timestamp
                    + "','csid':'" + "6747" + "'}";

            // msg is the Base64 of the content bytes in the platform default charset, and sign is
            // the MD5 of the same content string.
            String sendMsg = Base64Util.base64Encode(content.getBytes());
            String sendSign = Md5Util.md5(content);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("msg", sendMsg);
            params.put("sign", sendSign);
            params.put("type", 4);

            // Uses the shared NetworkRequest instance, whereas login and connectChat create new
            // ones.
            NetworkRequest request = NetworkRequest.getInstance();
            request.requestWithAuthCallback(ApiEndpoints.smsServerUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    showToast("验证码已发送至您的手机...");
                }

                @Override
                public void onFailure(String error) {
                    showToast(error);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none run against this activity's views after it is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
