/*
 * Runs phone-based self-registration in two steps on one screen: first the phone and SMS code
 * section, then the password and nickname section. Tapping the code button sends a signed code
 * request and starts a one-second countdown on countdownHandler. The "下一步" menu item checks the
 * code through PhoneValidateRequest, and verifyHandler swaps the two sections when the server
 * answers 1. A second tap on the same item, with the code section now hidden, calls register(),
 * which posts the account data and on success calls connectChat(). connectChat fetches a chat
 * token for the stored uid, connects RongIM and opens MainActivity; the fields phone and deviceId
 * carry state across these steps.
 */
package com.norvitix.activity.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.api.LoginRequest;
import com.norvitix.api.PhoneValidateRequest;
import com.norvitix.api.SmsVerifyRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.util.Base64Util;
import com.norvitix.util.LogUtils;
import com.norvitix.util.Md5Util;
import com.norvitix.util.StringUtil;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机自主注册
 *
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class RegisterAction extends BaseActivity {
    View verifyPhoneLayout;
    EditText phoneEdit;
    EditText codeEdit;
    Button codeButton;
    TextView agreementText;
    View completeLayout;
    EditText pwdEdit ;
    EditText nickEdit ;
    private String account;
    private String password;
    private String nick;
    private Integer plat;
    private Integer type;
    private Integer sex;
    private Integer head;
    // Read again from phoneEdit on every code tap and menu tap. verifyHandler shows it and
    // register() sends it, so it holds the number typed at the latest tap.
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_registe);
        initUIAcionBar("注册");
        initViews();
    }

    /**
     * 初始化输入框
     */
    private void initViews() {
        verifyPhoneLayout = findViewById(R.id.regist_ll_verifyphone);
        phoneEdit = (EditText) findViewById(R.id.regist_edt_phone);
        codeEdit = (EditText) findViewById(R.id.regist_edt_code);
        codeButton = (Button) findViewById(R.id.regist_btn_code);
        codeButton.setClickable(true);
        codeButton.setOnClickListener(this);
        completeLayout = findViewById(R.id.register_complete_layout);
        pwdEdit = (EditText) findViewById(R.id.regist_edt_pwd);
        nickEdit = (EditText) findViewById(R.id.regist_edt_nick);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 0x001 is the one onOptionsItemSelected switches on, and
        // SHOW_AS_ACTION_ALWAYS keeps it as a visible action bar button.
        menu.add(Menu.NONE, 0x001,
                0, "下一步").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
            case 0x001:
                phone = phoneEdit.getText().toString();
                // A visible code section means the phone is not yet verified. Once verifyHandler
                // hides that section, the same item runs register() instead.
                if (verifyPhoneLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入手机号");
                        // These early returns give false and skip the super call at the end.
                        return retVal;
                    }
                    String code = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast("请输入手机验证码");
                        return retVal;
                    }
                    // A new request is built for each tap, and its reply reaches verifyHandler on
                    // the main thread.
                    verifyRequest = new PhoneValidateRequest(verifyHandler);
                    verifyRequest.setPhoneCode(phone, code);
                    verifyRequest.fetch();

                } else {
                    register();
                }
        }
        // Reached for every item after the switch, including 0x001 once a verify request or
        // register() has started.
        retVal = super.onOptionsItemSelected(item);
        return retVal;
    }
    private Integer csid;
    /* 获取短信验证码 */
    private SmsVerifyRequest smsRequest;
    private PhoneValidateRequest verifyRequest;
    private String content;
    private String time;
    // Assigned only in the code-button branch of onClick, so register() sends the ANDROID_ID
    // captured there, or null if no code was requested in this activity.
    private String deviceId; // 设备id
    private String payload;
    private String encryptedPayload;
    // Seconds left before the code button works again. countdownHandler decrements it and resets
    // it to ApiEndpoints.countdownStart.
    private Integer countdown = ApiEndpoints.countdownStart;// 倒计时
    // 获得短信验证码
    @SuppressLint("HandlerLeak")
    private Handler smsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // -1 marks a failed send. Removing pending ticks and resetting countdown lets the
                // user request a new code at once instead of waiting for the countdown.
                case -1:
                    countdownHandler.removeMessages(1);
                    countdown = ApiEndpoints.countdownStart;
                    codeButton.setText("获取验证码");
                    codeButton.setClickable(true);
                    showToast(String.valueOf(msg.obj));
                    break;
                case 0:
                    String toastMsg = (String) msg.obj;
                    showToast(toastMsg);
                    break;
                case 1:
                    showToast("短信已发送，请注意查收");
                    break;
            }
        }
    };

    // 验证
    @SuppressLint("HandlerLeak")
    private Handler verifyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast(String.valueOf(msg.obj));
                    break;
                case 0:
                    showToast("获取数据失败");
                    break;
                case 1:
                    // msg.obj is the server's verification flag. Only 1 moves on to the password
                    // and nickname section; any other value keeps the user on the code section.
                    Integer item = (Integer) msg.obj;
                    if (item == 1) {
                        verifyPhoneLayout.setVisibility(View.GONE);
                        completeLayout.setVisibility(View.VISIBLE);
                        TextView telTextView = (TextView) findViewById(R.id.hint_tel_text);
                        telTextView.setText("手机号码: " + phone);
                    } else {
                        showToast("验证码验证错误，请重新获取验证码!");
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.regist_btn_code) {

            // phone is assigned as part of the test, so it is set even when the length check below
            // fails.
            if (StringUtil.isNotBlank(phone = phoneEdit.getText().toString().trim())) {

                if (isValidPhone(phone)) {
                    deviceId = android.provider.Settings.Secure.getString(
                            getBaseContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    content = "code";
                    time = null;
                    csid = 6747;
                    // time is null, so string concatenation writes the four letters null into the
                    // payload.
                    payload = "{'content':'" + content + "','phone':'"
                            + phone + "','device':'" + deviceId + "','time':'"
                            + time + "','csid':'" + csid + "'}";
                    // The request carries the Base64 of the payload and an MD5 of the same payload
                    // text. Both come from one string, so any change to the payload changes both.
                    String base64Str = Base64Util.base64Encode(payload
                            .getBytes());
                    encryptedPayload = Md5Util.md5(payload);
                    smsRequest = new SmsVerifyRequest(smsHandler);
                    smsRequest.setMsgAndSign(base64Str, encryptedPayload);
                    smsRequest.send();
                    codeButton.setBackgroundColor(Color
                            .parseColor("#C8C8C8"));
                    // The button is disabled before the countdown starts so repeated taps cannot
                    // send again. A countdown reaching 0 or a -1 reply makes it clickable again.
                    codeButton.setClickable(false);
                    // The first tick is sent without delay, so the label changes at once.
                    Message msg = countdownHandler.obtainMessage(1);
                    countdownHandler.sendMessage(msg);
                } else {
                    showToast("请检查手机号码的合法性");
                }
            } else {
                showToast("请输入手机号码");
            }
        }
        if(v.getId()==R.id.tv_agreement){
            startActivity(new Intent(this,TermsServiceAction.class));
        }
    }

    // Accepts exactly 11 characters that Long.parseLong can read. "13800138000" passes and
    // "1380013800a" fails. A leading sign is also parsed, so "+1380013800" passes too.
    private boolean isValidPhone(String str) {
        if (11 == str.length()) {
            try {
                Long.parseLong(str);
                return true;
            } catch (Exception ex) {

            }
        }
        return false;
    }

    // 设置时间
    final Handler countdownHandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace with a start of 3: the first tick shows "2后重新获取", the next shows 1 a
                    // second later, and the third reaches 0. At 0 the label is restored, the
                    // button is enabled and countdown is reset, so the wait lasts one second less
                    // than the start value.
                    countdown--;
                    codeButton.setText(countdown + "后重新获取");
                    if (countdown > 0) {
                        Message msgfetch = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(msgfetch, 1000);
                    } else {
                        codeButton.setText("获取验证码");
                        codeButton.setClickable(true);
                        countdown = ApiEndpoints.countdownStart;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void register() {
        // account is always empty and plat, type and sex are always 1. Only the password,
        // nickname, phone and device come from the user or the earlier step.
        account = "";
        password = pwdEdit.getEditableText().toString();
        nick = nickEdit.getEditableText().toString();
        plat = 1;
        type = 1;
        sex = 1;
        head = null;

        JSONObject param = new JSONObject();
        try {
            param.put("account", account);
            param.put("password", password);
            // The nickname is URL-encoded as UTF-8 before it goes into the JSON, so "Tom Lee" is
            // sent as "Tom+Lee".
            param.put("nick", URLEncoder.encode(nick, "UTF-8"));
            param.put("device", deviceId);
            param.put("plat", plat);
            param.put("type", type);
            param.put("sex", sex);
            // org.json's put with a null value removes the key, so the "head" key is absent from
            // param.
            param.put("head", head);
            param.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // param is wrapped together with ApiEndpoints.requestCode100 as msgType, and the whole
        // text is Base64-encoded as the single login argument.
        String chatorg = "{msgType:" + ApiEndpoints.requestCode100 + ",param:"
                + param.toString() + "}";
        String orgBase64Str = Base64Util.base64Encode(chatorg.getBytes());
        // On success the dialog stays open, and connectChat's callbacks dismiss it; only a failure
        // dismisses it here.
        showProcessDilaog();
        LoginRequest.newInstance().loginWithRequest(orgBase64Str,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        showToast("恭喜您，注册成功");
                        connectChat();
                    }

                    @Override
                    public void onFailure(String erroMsg) {
                        dissmissDialog();
                        showToast(erroMsg);
                    }
                });
    }

    /**
     * 连接聊天
     */
    public void connectChat() {
        // The token is cleared before the fetch, so it stays empty unless a new token is parsed
        // below.
        LocalApplication.getInstance().chatToken = "";// 用户token（Sting型）
        // "0" is the default when no uid is stored, and in that case no token request is made.
        if (!"0".equals(LocalApplication.getInstance().sharedPreferences.getString("uid", "0"))) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", LocalApplication.getInstance().sharedPreferences.getString("uid", "0"));
            params.put("userName", LocalApplication.getInstance().sharedPreferences.getString("nick", ""));
            params.put("head", LocalApplication.getInstance().sharedPreferences.getString("headUrl", ""));

            final String url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
            NetworkRequest nr = new NetworkRequest();
            LogUtils.debug("TAG", url + params.toString());
            nr.requestWithParams(url, params, new ResponseCallback() {
                @SuppressWarnings("deprecation")
                @Override
                public void onSuccess(Object obj) {
                    // 响应中含有聊天token，不写入日志
                    LogUtils.debug("TAG", "gettoken response received");
                    try {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        if ("1".equals(jsonObject.optString("result"))) {
                            // The token sits inside a JSON string nested in the response, shaped
                            // like {"result":"1","info":{"result":"{\"token\":\"…\"}"}}. The inner
                            // string is parsed a second time to read it.
                            mApp.chatToken = new JSONObject(new JSONObject(
                                    obj.toString()).getJSONObject("info")
                                    .optString("result")).optString("token");
                            RongIM.connect(mApp.chatToken,
                                    new RongIMClient.ConnectCallback() {
                                        // Called from onSuccess with the user id. The listener
                                        // setup, dismissing the dialog and opening MainActivity on
                                        // tab 4 all run only when RongIM.getInstance() is not
                                        // null.
                                        public void handleConnected(String userId) {
                                            LogUtils.debug("TAG", "chat connect success");
                                            if (RongIM.getInstance() != null) {
                                                RongIM.getInstance()
                                                        .setOnReceiveUnreadCountChangedListener(
                                                                new UnreadCountListener());
                                                RongChatManager.getInstance()
                                                        .initRongIm();
                                                LogUtils.debug("TAG", "set other listener");
                                                dissmissDialog();
                                                startActivity(new Intent(
                                                        mContext,
                                                        MainActivity.class)
                                                        .putExtra("fragmentNum",
                                                                4));
                                                finish();
                                            }

                                        }

                                        @Override
                                        public void onTokenIncorrect() {
                                            LogUtils.debug("TAG", "chat connect fail");
                                            RongIM.getInstance()
                                                    .setOnReceiveUnreadCountChangedListener(
                                                            new UnreadCountListener());
                                            RongChatManager.getInstance()
                                                    .initRongIm();
                                            LogUtils.debug("TAG", "set other listener");
                                            dissmissDialog();
                                            startActivity(new Intent(mContext,
                                                    MainActivity.class)
                                                    .putExtra("fragmentNum", 4));
                                            finish();
                                        }

                                        @Override
                                        public void onSuccess(Object o) {
                                            handleConnected((String) o);
                                        }

                                        @Override
                                        public void onError(
                                                RongIMClient.ErrorCode errorCode) {
                                            LogUtils.debug("TAG", "chat connect error " + errorCode);
                                            dissmissDialog();
                                            startActivity(new Intent(mContext,
                                                    MainActivity.class)
                                                    .putExtra("fragmentNum", 4));
                                            finish();
                                        }
                                    });
                        } else {
                            dissmissDialog();
                            showToast("获取数据失败");
                        }

                    } catch (Exception e) {
                        // A parsing exception is only logged at this point.
                        LogUtils.error("TAG", "token..............." + e.getMessage());
                    }

                }

                @Override
                public void onFailure(String erroMsg) {
                    dissmissDialog();
                    showToast(erroMsg);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        // Page start and end use the same "注册" label so the statistics service can pair them.
        StatService.onPageStart(mContext, "注册");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "注册");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are dropped so none of them touches codeButton after the
        // activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
