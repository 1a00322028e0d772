/*
 * Collects a recharge amount and hands it to RechargePayActivity. The next button starts gray and
 * disabled, and a TextWatcher enables it whenever the amount field is non-empty. onClick parses
 * the trimmed text and rejects anything below 0.01. Otherwise it starts the payment screen with
 * the text as "money", prompt false and act SPECIALORDER, then finishes with RESULT_OK.
 */
package com.norvitix.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.Act;

public class RechargeActivity extends BaseActivity {
    private EditText amountInput;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initUIAcionBar("账户充值");
        initViews();
        bindListeners();
    }

    private void bindListeners(){
        nextButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness decides the button state, so text such as "." still enables it
                // and is rejected later in onClick.
                if(s.length()>0){
                    nextButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });
    }

    private void initViews(){
        amountInput = (EditText)findViewById(R.id.et_pay_num);
        nextButton = (Button)findViewById(R.id.btn_next_step);
        // Set explicitly because the watcher fires only on changes, and the field starts empty.
        nextButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
        nextButton.setEnabled(false);
    }

    /**
     * Any text Double.parseDouble cannot read returns 0, so "abc" and "." fall below the 0.01
     * minimum in onClick instead of throwing.
     */
    private double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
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
            case R.id.btn_next_step:
                // "0.005" parses to a value below 0.01 and shows the toast, while "10" passes on
                // to the payment screen.
                if (parseAmount(amountInput.getText().toString().trim()) < 0.01) {
                    showToast("价钱不能少于0.01元");
                    return;
                } else {
                    Intent toRecharge = new Intent(mContext, RechargePayActivity.class);
                    // The trimmed text is passed rather than the parsed double, so input such as
                    // "10.50" reaches the payment screen unchanged.
                    toRecharge.putExtra("money", amountInput.getText().toString().trim());
                    toRecharge.putExtra("prompt", false);
                    toRecharge.putExtra("act", Act.SPECIALORDER);
                    startActivity(toRecharge);
                    // The result is set before finish so the caller sees RESULT_OK once the
                    // payment screen has been launched.
                    setResult(Activity.RESULT_OK);
                    this.finish();
                }
                break;

        }
    }
}
