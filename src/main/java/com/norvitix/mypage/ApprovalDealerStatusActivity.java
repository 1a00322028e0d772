/*
 * Shows where a submitted application stands and lets the user revise it. The "type" extra picks
 * the source: 2 loads the merchant status, and any other value loads the advisor status. Both
 * loaders parse the response's "info" into statusBean and pass it to showStatus, which sets the
 * title, colours and the visible panel for state 0, 1 or 2. On approval it also broadcasts a
 * login-status action and sets RESULT_OK. The modify and failure buttons reopen the matching form
 * with isModify and the stored json, then close this screen.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.ApprovalDealerStatusBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核状态
 */
public class ApprovalDealerStatusActivity extends BaseActivity {
    private TextView auditResultView;

    private ImageView middleLineView;

    private ImageView roundView;

    private Button modifyButton;

    private LinearLayout underReviewLayout;

    private LinearLayout passedLayout;

    private TextView myManagerView;

    private TextView lookMainPageView;

    private LinearLayout failureLayout;

    private TextView failureReasonView;

    private Button auditFailureButton;
    private TextView managerView;

    /**
     * Starts as a default bean so onClick can read json before any response; each successful parse
     * replaces it.
     */
    private ApprovalDealerStatusBean statusBean = new ApprovalDealerStatusBean();
    private int approvalType = 0; // 1:升级顾问 2:商家入驻
    private String extraText = "";
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_status);

        // Defaults to 0 when the extra is absent, which loads the advisor status just as type 1
        // does.
        approvalType = getIntent().getIntExtra("type", 0);

        bindViews();
        if(approvalType==2){
            loadModifyStatus();
        }else{
            loadReviewStatus();
        }
        setListeners();
    }

    private void setListeners() {
        modifyButton.setOnClickListener(this);
        lookMainPageView.setOnClickListener(this);
        auditFailureButton.setOnClickListener(this);
    }

    private void bindViews() {
        auditResultView = (TextView)findViewById(R.id.tv_audit_results);
        middleLineView = (ImageView)findViewById(R.id.iv_middle_line);
        roundView = (ImageView)findViewById(R.id.iv_round);
        modifyButton = (Button)findViewById(R.id.btn_modify);
        underReviewLayout = (LinearLayout)findViewById(R.id.ll_under_review);
        passedLayout = (LinearLayout)findViewById(R.id.ll_examination_passed);
        myManagerView = (TextView)findViewById(R.id.tv_my_manager);
        lookMainPageView = (TextView)findViewById(R.id.tv_look_my_main_page);
        failureLayout = (LinearLayout)findViewById(R.id.ll_audit_failure);
        failureReasonView = (TextView)findViewById(R.id.tv_audit_failure);
        auditFailureButton = (Button)findViewById(R.id.btn_audit_failure);
        managerView = (TextView)findViewById(R.id.tv_manager);
    }

    private void loadModifyStatus() {
        showProcessDilaog();
        String token = LocalApplication.getInstance().preferences.getString("token", "");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.getDealerUrl, paramsMap, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject result = new JSONObject(response.toString());
                    // A missing "info" object throws JSONException, which shows the parse-failure
                    // toast and leaves statusBean unchanged.
                    statusBean = JSON.parseObject(result.getJSONObject("info").toString(), ApprovalDealerStatusBean.class);
                    showStatus(statusBean);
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

    private void loadReviewStatus() {
        showProcessDilaog();
        String token = LocalApplication.getInstance().preferences.getString("token", "");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.getDealerConsultantUrl, paramsMap, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject result = new JSONObject(response.toString());
                    // Same parsing as loadModifyStatus; only the endpoint differs.
                    statusBean = JSON.parseObject(result.getJSONObject("info").toString(), ApprovalDealerStatusBean.class);
                    showStatus(statusBean);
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

    private void showStatus(ApprovalDealerStatusBean statusBean2) {
        // A state outside 0, 1 and 2 matches no case, so the title is not set and the three panels
        // keep their layout defaults.
        switch (statusBean2.state) {
            case 0://审核中
                initUIAcionBar("审核中");
                auditResultView.setTextColor(getResources().getColor(R.color.price_gray));
                middleLineView.setBackgroundColor(getResources().getColor(R.color.line_color));
                roundView.setBackgroundResource(R.drawable.gray_round);
                underReviewLayout.setVisibility(View.VISIBLE);
                passedLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.GONE);
                break;
            case 1://审核通过
                initUIAcionBar("审核通过");
                auditResultView.setTextColor(getResources().getColor(R.color.red));
                middleLineView.setBackgroundColor(getResources().getColor(R.color.red));
                roundView.setBackgroundResource(R.drawable.red_round);
                underReviewLayout.setVisibility(View.GONE);
                passedLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
                myManagerView.setText(statusBean2.manager_name);
                managerView.setText(statusBean2.manager_mess_name);
                // Announces approval through a broadcast with this action string to any registered
                // receivers; RESULT_OK is also set, so a caller that started this screen for a
                // result sees success once it finishes.
                Intent intent = new Intent();
                intent.setAction("auth_login_status_success");
                sendBroadcast(intent);
                setResult(RESULT_OK);
                break;
            case 2: //审核失败
                initUIAcionBar("审核失败");
                auditResultView.setTextColor(getResources().getColor(R.color.red));
                middleLineView.setBackgroundColor(getResources().getColor(R.color.red));
                roundView.setBackgroundResource(R.drawable.red_round);
                underReviewLayout.setVisibility(View.GONE);
                passedLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
                // Only this failure branch fills the reason text; the other states leave it
                // untouched.
                failureReasonView.setText(statusBean2.reason);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Falls through, so both buttons share the branch below.
            case R.id.btn_modify:
            case R.id.btn_audit_failure:
                // When approvalType is neither 1 nor 2, which happens when the extra was absent,
                // no form opens and the screen just closes.
                if(approvalType==2){
                    Intent intent = new Intent(mContext,JoinTheMerchantActivity.class);
                    intent.putExtra("isModify",true);
                    intent.putExtra("json",statusBean.json);
                    startActivity(intent);
                }else if(approvalType==1){
                    Intent intent = new Intent(mContext,UpgradeAdvisorActivity.class);
                    intent.putExtra("isModify",true);
                    intent.putExtra("json",statusBean.json);
                    startActivity(intent);
                }
                // Closing after launching the form keeps this status screen out of the back stack
                // during editing.
                finish();
                break;
            case R.id.tv_look_my_main_page:
                finish();
                break;
        }
    }
}
