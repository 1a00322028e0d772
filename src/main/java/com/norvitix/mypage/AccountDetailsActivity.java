/*
 * Shows the signed-in user's balance and withdrawable amount, then hands the withdrawable amount
 * to the withdrawal screen. onCreate binds the views, starts the balance request with the stored
 * token, and wires the button. A successful response replaces accountDetails and fills both text
 * views. Tapping next-step passes accountDetails.tixian_gold to WithdrawActivity and closes this
 * screen, so a tap before the response arrives sends the field of the bean created at field
 * initialization.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的余额
 */
public class AccountDetailsActivity extends BaseActivity {
    private TextView currentBalanceView;
    private TextView canRaiseAmountView;
    private Button nextStepButton;
    /**
     * Starts as a fresh bean so onClick can read tixian_gold before the request returns; the
     * success callback replaces it with the parsed server object.
     */
    private AccountDetailsBean accountDetails = new AccountDetailsBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

        initUIAcionBar("余额详情");

        bindViews();
        loadAccountDetails();
        setListeners();
    }

    private void setListeners() {
        nextStepButton.setOnClickListener(this);
    }

    private void bindViews() {
        currentBalanceView = (TextView)findViewById(R.id.tv_current_balance);
        canRaiseAmountView = (TextView)findViewById(R.id.tv_can_raise_amount);
        nextStepButton = (Button)findViewById(R.id.btn_next_step);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_next_step:
                Intent intent = new Intent(mContext, WithdrawActivity.class);
                intent.putExtra("tixian_gold",accountDetails.tixian_gold);
                startActivity(intent);
                // Closing here removes this screen from the back stack, so backing out of the
                // withdrawal screen does not return to it.
                finish();
                break;
            default:break;
        }
    }

    private void loadAccountDetails() {
        // A missing token falls back to an empty string, which is still sent as the token
        // parameter.
        String token = LocalApplication.getInstance().preferences.getString("token", "");
        showProcessDilaog();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.transferInfoUrl, paramsMap, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject result = new JSONObject(response.toString());
                    // Reads the "info" object of the response; a missing key or unparsable body
                    // throws into the catch below, and accountDetails keeps its previous value.
                    accountDetails = JSON.parseObject(result.getJSONObject("info").toString(), AccountDetailsBean.class);
                    // TextUtils.isEmpty is true for both null and "", so either shows "0" instead
                    // of a blank field; the next line applies the same rule to tixian_gold.
                    currentBalanceView.setText(TextUtils.isEmpty(accountDetails.gold) ? "0" : accountDetails.gold);
                    canRaiseAmountView.setText(TextUtils.isEmpty(accountDetails.tixian_gold) ? "0" : accountDetails.tixian_gold);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("余额信息加载失败");
                }
            }

            @Override
            public void onFailure(String error) {
                // The dialog is dismissed on both callback paths, so a failed request does not
                // leave the progress indicator showing.
                dissmissDialog();
                showToast(error);
            }
        });
    }

}
