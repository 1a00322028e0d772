/*
 * Receives WeChat Pay results: the SDK object parses the intent that launched the activity and
 * calls back onResp, which shows failure or cancellation at once and confirms success with the
 * server before showing it. The OK button closes the screen, broadcasting a refresh action first
 * when the success text is on screen. onNewIntent sends a new intent for an existing instance
 * through the same handler.
 */
package com.norvitix.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.PayApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.http.ResponseCallback;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    private IWXAPI wxApi;
    private TextView resultMsgView,okButton;
    private ImageView resultImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        initUIAcionBar("微信支付结果");
        resultMsgView = (TextView)findViewById(R.id.wxpay_msg);
        okButton = (TextView)findViewById(R.id.wxpay_ok);
        resultImage = (ImageView)findViewById(R.id.wxpay_image);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = resultMsgView.getText().toString();
                // Success is read from the displayed text, so this must contain the string
                // confirmPayOrder sets; any other text just closes.
                if(msg.contains("恭喜您，支付成功！")){
                    Intent intent = new Intent();
                    // Sent only after a confirmed payment, to receivers registered for this action
                    // string.
                    intent.setAction("auction_action_refresh");
                    sendBroadcast(intent);
                }
                finish();
            }
        });
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_PAY_APP_ID");
        // Parses the launching intent; results come back through onReq and onResp on this
        // activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest result delivered to this instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5: WeChat pay response
        if(baseResp.getType() == 5){
            String message = "";
            if(baseResp.errCode == 0){  //成功
                // errCode 0 is not shown as success directly; the order is first checked with the
                // server.
                confirmPayOrder();
            }else{
                // Codes other than 0, -1 and -2 leave message empty, so the text is cleared and
                // the image is kept.
                if (baseResp.errCode == -1) {
                    message = "支付失败";
                    resultImage.setImageResource(R.drawable.icon_wechatpay_fail);
                } else if (baseResp.errCode == -2) {
                    message = "已取消支付";
                    resultImage.setImageResource(R.drawable.icon_wechatpay_fail);
                }
                resultMsgView.setText(message);
            }
        }
    }

    /**
     * 查询微信订单支付结果
     */
    private void confirmPayOrder() {
        // Success text and image are set only after the server query succeeds; on failure a toast
        // shows the message and OK closes without broadcasting.
        showProcessDilaog();
        PayApi.getInstance11().queryWechatOrder(
                new HashMap<String,String>(){{
                    put("oid",LocalApplication.getInstance().hostUrl);
                }},
                new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dissmissDialog();
                resultMsgView.setText("恭喜您，支付成功！");
                resultImage.setImageResource(R.drawable.icon_wechatpay_ok);
            }

            @Override
            public void onFailure(String resString) {
                dissmissDialog();
                showToast(resString);
            }
        });
    }
}
