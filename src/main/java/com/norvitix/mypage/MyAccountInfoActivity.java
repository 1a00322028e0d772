/*
 * Shows the account balance and links to the recharge, withdraw and bill screens. The balance is
 * fetched with the stored token when the screen is created. It is fetched again whenever
 * auth_login_status_success is broadcast, as Login3Activity does after a login, so logging in
 * while this screen exists refreshes it. The receiver is registered on mContext before the first
 * load and unregistered in onDestroy.
 */
package com.norvitix.mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AccountDetailsBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的账户
 * 
 */
public class MyAccountInfoActivity extends BaseActivity {

    private LinearLayout rechargeLayout;
    private LinearLayout withdrawLayout;
    private LinearLayout billLayout;
    private TextView balanceView;
    /**
     * Holds the last parsed account details, and only its gold value is displayed.
     */
    private AccountDetailsBean accountDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_info);
        initUIAcionBar("我的账户");
        // Registration comes before the first load, so a login broadcast arriving during that load
        // still triggers a reload.
        registerStatusReceiver();
        initViews();
        loadAccountInfo();
        setListeners();
    }

    private void setListeners() {
        rechargeLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        billLayout.setOnClickListener(this);
    }

    private void initViews() {
        balanceView = (TextView) findViewById(R.id.tv_account_balance);
        rechargeLayout = (LinearLayout) findViewById(R.id.ll_recharge);
        withdrawLayout = (LinearLayout) findViewById(R.id.ll_withdraw);
        billLayout = (LinearLayout) findViewById(R.id.ll_bill);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.ll_recharge:// 充值
            startActivity(new Intent(mContext, RechargeActivity.class));
            break;
        case R.id.ll_withdraw:// 提现
            // The withdraw row opens AccountDetailsActivity.
            startActivity(new Intent(mContext, AccountDetailsActivity.class));
            break;
        case R.id.ll_bill:// 账单
            startActivity(new Intent(mContext, BillActivity.class));
            break;
        default:
            break;
        }
    }
    
    /**
     * 加载用户账户金额
     */
    private void loadAccountInfo() {
        // An empty string is sent when no token has been stored.
        String token = LocalApplication.getInstance().prefs.getString("token", "");
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        NetworkRequest connect = new NetworkRequest();
        connect.requestWithAuthCallback(ApiEndpoints.transferInfoUrl, params, new ResponseCallback() {
            
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                // The "info" object is mapped onto AccountDetailsBean and its gold value is shown.
                // Any exception here is swallowed, leaving the previous balance text in place with
                // no message.
                try {
                    JSONObject orders = new JSONObject(response.toString());
                    accountDetails = JSON.parseObject(orders.getJSONObject("info").toString(),AccountDetailsBean.class);
                    balanceView.setText(accountDetails.gold);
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
    
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also admits auth_login_status_fail, but only the success action reloads,
            // and a null action is ignored.
            if (action != null) {
                if (action.equals("auth_login_status_success")) {// 登录成功
                    loadAccountInfo();
                }
            }
        }
    };

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auth_login_status_success");
        filter.addAction("auth_login_status_fail");
        filter.setPriority(Integer.MAX_VALUE);
        // Registration and unregistration both go through mContext, and they must stay on the same
        // context for unregisterReceiver to find this receiver.
        mContext.registerReceiver(statusReceiver, filter);
    }
    
    private void unregisterStatusReceiver() {
        mContext.unregisterReceiver(statusReceiver);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        unregisterStatusReceiver();
    }
}
