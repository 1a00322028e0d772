/*
 * Shows the paid amount from the "money" extra under the title 充值详情, and closes when the OK button
 * is tapped.
 */
package com.norvitix.mypage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

public class RechargePayOkActivity extends BaseActivity {

    private String money;
    private TextView moneyCountText;
    private Button payOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay_ok);
        initUIAcionBar("充值详情");
        // RechargePayActivity.onPaySuccess fills this extra from its own money field.
        money = getIntent().getStringExtra("money");
        moneyCountText = (TextView) findViewById(R.id.tv_money_count);
        payOkButton = (Button) findViewById(R.id.btn_pay_ok);
        moneyCountText.setText("￥" + money);
        payOkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay_ok:
                // RechargePayActivity has already finished itself after launching this screen, so
                // closing here returns to whatever lies below it.
                finish();
                break;
        }
    }
}
