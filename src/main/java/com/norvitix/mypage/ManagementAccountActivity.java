/*
 * Shows the account menu, which opens the password change screen in one of two modes and binds a
 * WeChat account through ShareSDK. Binding shows a progress dialog and clears the platform's
 * stored account. It then either binds at once or asks ShareSDK for the user's info, whose outcome
 * returns through PlatformResultListener. That listener only posts message codes to the handler,
 * which dismisses the dialog and shows the result, making the bind request when authorization
 * completes. A receiver registered in onCreate and unregistered in onDestroy closes this screen
 * when change_password_destory is broadcast.
 */
package com.norvitix.mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.LoginRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

public class ManagementAccountActivity extends BaseActivity {

    private LinearLayout changePhoneLayout;
    private LinearLayout changeLoginPwdLayout;
    private LinearLayout changeWithdrawPwdLayout;
    private LinearLayout bindWeixinLayout;
    /**
     * Set on the WeChat click, then replaced in onComplete by the authorized platform instance
     * that handler case 4 binds.
     */
    private Platform platform;
    /**
     * Starts at 1, but the WeChat click sets it to 3 before any bind, and that value is passed
     * unchanged to bindWechat.
     */
    private int bindType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_account);
        // The receiver is registered before the views exist, so the close broadcast is honoured
        // from creation onward.
        registerResultReceiver();
        initUIAcionBar("账号管理");
        initViews();
        setListeners();
    }

    /**
     * 事件监听
     */
    private void setListeners() {
        changePhoneLayout.setOnClickListener(this);
        changeLoginPwdLayout.setOnClickListener(this);
        changeWithdrawPwdLayout.setOnClickListener(this);
        bindWeixinLayout.setOnClickListener(this);
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        changePhoneLayout = (LinearLayout) findViewById(R.id.ll_change_phone);
        changeLoginPwdLayout = (LinearLayout) findViewById(R.id.ll_change_login_pwd);
        changeWithdrawPwdLayout = (LinearLayout) findViewById(R.id.ll_change_withdraw_pwd);
        bindWeixinLayout = (LinearLayout) findViewById(R.id.ll_bind_weixin);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.ll_change_login_pwd:// 修改登录密码
            Intent inent = new Intent(mContext, ChangePwdActivity.class);
            // Both password rows open the same activity and differ only in the type extra: 1 here
            // and 2 below.
            inent.putExtra("type", 1);
            startActivity(inent);
            break;
        case R.id.ll_change_withdraw_pwd:// 修改提现密码
            Intent intent = new Intent(mContext, ChangePwdActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
            break;
        case R.id.ll_bind_weixin:
            // The dialog is shown before binding starts, and each handled outcome (bind success or
            // failure, cancel, error) dismisses it.
            showProcessDilaog();
            bindType = 3;
            platform = ShareSDK.getPlatform(Wechat.NAME);
            bindAccount();
            break;
        default:
            break;
        }
    }

    private void bindAccount() {
        // The stored authorization is removed before the validity check. A platform that still
        // reports valid is bound directly, and otherwise the authorization flow below runs.
        platform.removeAccount();
        if (platform.isValid()) {
            LoginRequest.newInstance().bindWechat(new ResponseCallback() {
                
                @Override
                public void onSuccess(Object response) {
                    dissmissDialog();
                    showToast("绑定成功");
                }
                
                @Override
                public void onFailure(String error) {
                    dissmissDialog();
                    showToast(error);
                }
            },platform,bindType);
        } else {
            // The listener is attached before showUser, so the result of the user-info request
            // reaches PlatformResultListener. showUser(null) asks for the current user's own info.
            platform.setPlatformActionListener(new PlatformResultListener());
            platform.SSOSetting(false);
            platform.showUser(null);
        }
    }

    // only the user info action (8) is handled
    private class PlatformResultListener implements PlatformActionListener {
        
        @Override
        public void onCancel(Platform platform, int action) {
            if (action == Platform.ACTION_USER_INFOR) {
                handler.sendEmptyMessage(2);
            }
        }
        
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
            if (action == Platform.ACTION_USER_INFOR) {
                // The outer field takes the platform passed in, so case 4 binds the instance that
                // just completed authorization.
                ManagementAccountActivity.this.platform = platform;
                handler.sendEmptyMessage(4);
            }
        }
        
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            if (action == Platform.ACTION_USER_INFOR) {
                handler.sendEmptyMessage(3);
            }
        }
        
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread. Dialog and toast work therefore runs on the UI thread, whichever thread ShareSDK
     * calls back on.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // Code 2 means cancelled, 3 means failed and 4 means authorized. Codes 0 and -1 also
            // broadcast auth_login_status_fail, and -1 expects the error text as a String in
            // msg.obj.
            switch (msg.what) {
            case 1:
                dissmissDialog();
                showToast("绑定成功");
                break;
            case 0:
                Intent intent = new Intent();
                intent.setAction("auth_login_status_fail");
                sendBroadcast(intent);
                showToast("连接服务器失败，请检查网络后重试");
                dissmissDialog();
                break;
            case 2:
                dissmissDialog();
                showToast("授权取消");
                break;
            case -1:
                Intent intent2 = new Intent();
                intent2.setAction("auth_login_status_fail");
                sendBroadcast(intent2);
                String error = (String) msg.obj;
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                dissmissDialog();
                break;
            case 3:
                dissmissDialog();
                showToast("授权失败");
                break;
            case 4:
                // The same bind request as in bindAccount, using the platform stored by onComplete
                // and bindType 3.
                LoginRequest.newInstance().bindWechat(new ResponseCallback() {
                    
                    @Override
                    public void onSuccess(Object response) {
                        dissmissDialog();
                        showToast("绑定成功");
                    }
                    
                    @Override
                    public void onFailure(String error) {
                        dissmissDialog();
                        showToast(error);
                    }
                },platform,bindType);
                break;
            default:
                break;
            }
        }
        
    };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is added to the filter, and it finishes the screen.
            if (intent.getAction().equals("change_password_destory")) {
                finish();
            }
        }
        
    };

    /**
     * 注册接收器
     */
    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("change_password_destory");
        // Maximum priority puts this receiver first among ordered-broadcast receivers for the
        // action.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(resultReceiver, filter);
    }

    /**
     * 取消注册接收器
     */
    private void unregisterResultReceiver() {
        if (null != resultReceiver) {
            unregisterReceiver(resultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the receiver is removed
        // when the activity is destroyed.
        unregisterResultReceiver();
    }
}
