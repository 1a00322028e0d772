/*
 * A bottom-anchored reply dialog that collects text, checks its trimmed length and passes it with
 * targetId to ReplyDialogListener.onSubmit. As the TextWatcher of its own EditText, it turns the
 * submit button blue when the field holds non-blank text and grey otherwise. show applies the
 * full-width bottom window style after the base class displays the dialog. dismiss passes the
 * current trimmed text to onTextSaved before closing.
 */
package com.norvitix.activity.msg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;

public class ReplyDialog extends Dialog implements TextWatcher {

	/**
	 * dialog窗体
	 */
	private Window window = null;
	private EditText editText;
	private TextView submitView;
	private Context context;
	/**
	 * Passed back unchanged with each submission so the caller can tell what is being replied to.
	 */
	private int targetId;
	private String hint;
	private ReplyDialogListener listener;
	private String initialText;

	public ReplyDialog(Context context, int targetId, String hint, String initialText, ReplyDialogListener listener) {
		super(context, R.style.MsgDialog);
		this.context = context;
		this.targetId = targetId;
		this.hint = hint;
		this.listener = listener;
		this.initialText = initialText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_msg_reply);
		editText = (EditText) findViewById(R.id.dialog_msg_discussion_edittext);
		submitView = (TextView) findViewById(R.id.dialog_msg_discussion_submit);
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}
		editText.addTextChangedListener(this);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both bounds use the trimmed text: 800 or more characters are rejected, so 799 is
				// the longest accepted, and input of only whitespace counts as empty.
				if (editText.getText().toString().trim().length() >= 800) {
					Toast.makeText(context,"最大评论字数为800字",Toast.LENGTH_LONG).show();
				} else if (editText.getText().toString().trim().length() < 1){
					Toast.makeText(context,"请输入评论内容",Toast.LENGTH_LONG).show();
				} else {
					listener.onSubmit(editText.getText().toString().trim(), targetId);
				}
			}
		});
		// Set after the watcher is attached, so onTextChanged runs and the submit button starts
		// blue when a draft is restored.
		if (!TextUtils.isEmpty(initialText)) {
			editText.setText(initialText);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks the whole trimmed field rather than the changed range, so typing only spaces
		// keeps the button grey.
		if (editText.getText().toString().trim().length() < 1) {
			submitView.setBackgroundResource(R.drawable.background_text_gray_box_cccccc);
		} else {
			submitView.setBackgroundResource(R.drawable.background_text_blue_box_msg);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void show() {
		// The bottom, full-width style is reapplied each time the dialog is shown, after the base
		// class has displayed it.
		super.show();
		applyWindowStyle();
	}

	/**
	 * 添加dialog样式
	 */
	public void applyWindowStyle() {
		window = getWindow();
		window.setWindowAnimations(R.style.BottomMenuAnim);
		WindowManager.LayoutParams attr = window.getAttributes();
		attr.gravity = Gravity.BOTTOM;
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(attr);
	}

	@Override
	public void dismiss() {
		// Runs before the base dismiss, so the listener gets the trimmed text on every close that
		// goes through this method.
		listener.onTextSaved(editText.getText().toString().trim());
		super.dismiss();
	}

	public interface ReplyDialogListener {
		void onSubmit(String text, int targetId);

		void onTextSaved(String text);
	}
}
