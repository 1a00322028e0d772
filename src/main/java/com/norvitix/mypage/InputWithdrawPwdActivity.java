/*
 * The final confirmation screen; its only action, the OK button, closes it.
 */
package com.norvitix.mypage;

import android.os.Bundle;
import android.view.View;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

/**
 * 设置提现账户、提现密码流程的最后一步：SetMentionPwdActivity 提交成功后到这里，确认即返回。
 */
public class InputWithdrawPwdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_withdraw_pwd);
		initUIAcionBar("提现密码");
		findViewById(R.id.btn_input_withdraw_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_input_withdraw_ok) {
			finish();
		}
	}
}
