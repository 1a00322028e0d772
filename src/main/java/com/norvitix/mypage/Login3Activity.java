/*
 * Logs a user in with phone and password, stores the returned profile and session, announces the
 * login and then connects the chat client. The two text watchers enable the login button only
 * while both fields have text. login() checks the input in order and sends the request. On success
 * it writes the profile keys, broadcasts auth_login_status_success, sets RESULT_OK, calls
 * connectChat and closes the screen. connectChat reads back the uid, nick and headUrl just stored,
 * fetches a chat token with them and connects RongIM using that token.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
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
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login3Activity extends BaseActivity{
    private LinearLayout backLayout;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView registerView;
    private TextView codeLoginView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        initUIAcionBar("设置");
        getActionBar().hide();
        initViews();
        setListeners();
        
        // The extra defaults to false when a caller omits it. When it is true, the screen opens
        // with an error dialog saying the account has signed in on another device and the user
        // must log in again.
        boolean disconn = getIntent().getBooleanExtra("disconnnect", false);
        if(disconn) {
            showErrorDialog("该账号已在其他设备登录，请重新登录");
        }
    }

    /**
     * 添加监听器
     */
    private void setListeners() {
        backLayout.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        codeLoginView.setOnClickListener(this);
        
        // The button turns red and enabled only when the phone field is non-empty and the password
        // is non-empty after trimming. Any other state greys and disables it. Example: phone "1"
        // with password "   " keeps it disabled, because the trimmed password is empty.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    if(TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Mirrors the phone watcher, so whichever field changes last decides the button state.
        // Example: with the phone already filled, typing the first password character enables the
        // button, and deleting it disables the button again.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 绘制UI
     */
    private void initViews() {
        backLayout=(LinearLayout) findViewById(R.id.ll_back);
        phoneEdit=(EditText) findViewById(R.id.et_login_phone);
        passwordEdit=(EditText) findViewById(R.id.et_login_password);
        loginButton=(Button) findViewById(R.id.btn_to_login);
        forgetPasswordView=(TextView) findViewById(R.id.tv_forget_password);
        registerView=(TextView) findViewById(R.id.tv_new_user_registration);
        codeLoginView=(TextView) findViewById(R.id.tv_verification_code_login);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on the two edit fields match no case here and do nothing in this switch.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_to_login:
                login();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(mContext,ForgetPasswordActivity.class));
                break;
            case R.id.tv_new_user_registration:
                // Register and code login replace this screen, which is finished before the next
                // one starts, so going back from there does not land here. Forgot password is
                // pushed on top and keeps this screen underneath.
                finish();
                startActivity(new Intent(mContext,RegisteredUserActivity.class));
                break;
            case R.id.tv_verification_code_login:
                finish();
                startActivity(new Intent(mContext,CodeLoginActivity.class));
                break;
            default:
                break;
        }
    }
    
    private void login() {
        String phone = phoneEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        // The device's ANDROID_ID is sent as the device value. The push token falls back to an
        // empty string when none was stored.
        String device = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String pushToken = LocalApplication.getInstance().prefs.getString("push_token", "");
        // Only the first failing check shows a toast, and nothing is sent. Example: "" asks for a
        // phone number, and "1380000000" (10 characters) asks for 11 digits. An 11-character phone
        // with an empty password asks for the password.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (phone.length() != 11) {
            showToast("请输入11位手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else {
            // The progress dialog appears only after validation passes, and both the success and
            // failure callbacks dismiss it.
            showProcessDilaog();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("phone", phone);
            params.put("pass", password);
            params.put("plat", 1);
            params.put("device", device);
            params.put("push_token", pushToken);
            NetworkRequest connect = new NetworkRequest();
            connect.requestWithAuthCallback(ApiEndpoints.loginUrl, params, new ResponseCallback() {
                
                @Override
                public void onSuccess(Object response) {
                    // The dialog is dismissed before parsing, so a JSONException still clears it.
                    // On that exception nothing is stored, nothing is broadcast and the screen
                    // stays open with a failure message.
                    dissmissDialog();
                    try {
                        JSONObject object = new JSONObject(response.toString());
                        // The response must hold an "info" object, whose JSON text fastjson maps
                        // onto LoginInfo. A missing "info" raises JSONException, which the catch
                        // below handles.
                        LoginInfo loginRet = JSON.parseObject(object.getJSONObject("info").toString(),LoginInfo.class);
                        // Only sex == 1 stores the male label. Every other value, including 0,
                        // stores the female label.
                        if(loginRet.sex == 1) {
                            LocalApplication.getInstance().editor.putString("sex", "男");
                        } else {
                            LocalApplication.getInstance().editor.putString("sex", "女");
                        }
                        String name = loginRet.nick;
                        String head = loginRet.head;
                        // Each value is only staged on the editor and reaches storage at the
                        // commit below. loginType is stored as text, so 2 becomes "2".
                        LocalApplication.getInstance().editor.putString("session", loginRet.session);
                        LocalApplication.getInstance().editor.putString("uid", loginRet.id);
                        LocalApplication.getInstance().editor.putString("nick", name);
                        LocalApplication.getInstance().editor.putString("headUrl", head);
                        LocalApplication.getInstance().editor.putString("loginType", String.valueOf(loginRet.loginType));
                        LocalApplication.getInstance().editor.putString("token",loginRet.token);
                        LocalApplication.getInstance().editor.putString("phone",loginRet.phone);
                        // The commit runs before connectChat, which reads uid, nick and headUrl
                        // back through prefs.
                        LocalApplication.getInstance().editor.commit();
                        showToast("登录成功");
                        Intent intent = new Intent();
                        // MyAccountInfoActivity listens for this action and reloads the balance
                        // when it arrives.
                        intent.setAction("auth_login_status_success");
                        sendBroadcast(intent);
                        // The result is set before finish so that an activity that started this
                        // one for a result receives RESULT_OK.
                        setResult(RESULT_OK);
                        connectChat();
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("登录失败，请重试");
                    }
                }

                @Override
                public void onFailure(String error) {
                    dissmissDialog();
                    // The error text from the callback is shown unchanged.
                    showToast(error);
                }
            });
        }
    }
    
    /**
     * 连接融云
     */
    public void connectChat() {
        // The field is cleared first, so a skipped or failed fetch leaves it empty.
        LocalApplication.getInstance().chatToken = "";
        // A uid of "0", which is also the default when none is stored, skips the request entirely.
        if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
            params.put("userName", LocalApplication.getInstance().prefs.getString("nick", ""));
            params.put("head", LocalApplication.getInstance().prefs.getString("headUrl", ""));

            // The path is appended to apiBaseUrl, and the parameters are passed separately to the
            // request.
            String url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
            NetworkRequest token = new NetworkRequest();
            LogUtils.info("TAG", url + params.toString());
            token.requestWithAuthCallback(url, params, new ResponseCallback() {
                
                @Override
                public void onSuccess(Object response) {
                    LogUtils.info("TAG", response.toString());
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        // optString gives "" when "result" is missing, which leads to the
                        // token-failure toast.
                        String ret = obj.optString("result");
                        if ("1".equals(ret)) {
                            JSONObject dataJson = new JSONObject(response.toString());
                            // The token sits two levels deep: info.result is itself a JSON string
                            // and is parsed again. Example:
                            // {"result":"1","info":{"result":"{\"token\":\"abc\"}"}} yields "abc".
                            String subJsonStr = dataJson.getJSONObject("info").optString("result");
                            JSONObject subJson = new JSONObject(subJsonStr);
                            mApp.chatToken = subJson.optString("token");

                            RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {

                                @Override
                                public void onSuccess(String arg0) {
                                    LogUtils.info("TAG", "chat connect success");
                                    // The unread-count listener is installed and RongChatManager
                                    // is initialised only after a successful connect and a
                                    // non-null RongIM instance.
                                    if (RongIM.getInstance() != null) {
                                        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
                                        RongChatManager.getInstance().initRongIm();
                                        LogUtils.info("TAG", "set other listener");
                                    }
                                }
                                
                                // Connection errors are ignored, and an incorrect token is only
                                // logged, so the user gets no message. The login itself has
                                // already succeeded.
                                @Override
                                public void onError(RongIMClient.ErrorCode arg0) {
                                }
                                
                                @Override
                                public void onTokenIncorrect() {
                                    LogUtils.info("TAG", "chat connect fail");
                                }
                            });

                        } else {
                            showToast("获取token失败");
                        }
                    } catch (Exception e) {
                        LogUtils.error("TAG", "token..............." + e.getMessage());
                    }
                }
                
                // A failed token request is ignored silently.
                @Override
                public void onFailure(String error) {
                }
            });
        }
    }
}
