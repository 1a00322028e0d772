/*
 * Collects a text comment for an order and posts it with the order identifiers passed in through
 * the intent. submitComment rejects blank input and sends the comment. On success it broadcasts a
 * refresh action and closes the screen.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/************************************************************
 * 描    述：订单评论页面
 *************************************************************/
public class OrderCommentActivity extends BaseActivity {

	private LinearLayout backLayout; // 返回
	private TextView submitText; // 提交评论
	private EditText commentInput; // 评论内容

	private String tradeId; // 订单号
	private String orderId; // 商品id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		getActionBar().hide();

		// Both values come from the launching intent and are sent unchanged as tid and oid; if an
		// extra is missing, the field stays null.
		tradeId = getIntent().getStringExtra("tid");
		orderId = getIntent().getStringExtra("oid");

		initViews();
		setListeners();
	}

	private void setListeners() {
		backLayout.setOnClickListener(this);
		submitText.setOnClickListener(this);
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The warning fires only when the length is exactly 200, so it shows on reaching
				// that count rather than on every keystroke past it.
				if (commentInput.getText().toString().length() == 200) {
					showToast("最大内容字数为200字");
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

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		submitText = (TextView) findViewById(R.id.tv_order_comment_submit);
		commentInput = (EditText) findViewById(R.id.et_order_comment);
	}

	private void submitComment() {
		String comment = commentInput.getText().toString().trim();
		// Input made only of whitespace is trimmed to empty and rejected here, before any dialog
		// or request.
		if (TextUtils.isEmpty(comment)) {
			showToast("请输入评论内容");
			return;
		}
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tradeId);
		params.put("oid", orderId);
		params.put("con", comment);

		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.tejiacheCommentAddUrl,
				params, new ResponseCallback() {

					@Override
					public void onSuccess(Object responseInfo) {
						dissmissDialog();
						showToast("评论成功 ");
						// Any receiver registered for the "fresh_order_list" action gets this
						// before the screen closes, so an order list can reload.
						Intent intent = new Intent("fresh_order_list");
						sendBroadcast(intent);
						finish();
					}

					@Override
					public void onFailure(String errorMessage) {
						dissmissDialog();
						showToast(errorMessage);
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_order_comment_submit:
			submitComment();
			break;
		}
	}

}
