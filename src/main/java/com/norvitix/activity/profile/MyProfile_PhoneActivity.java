/*
 * Edits the phone number kept in shared preferences under "phone". onCreate prefills the field
 * from it. The save button stores the text only if isValidPhone accepts it and otherwise shows a
 * format toast; the back button closes without saving.
 */
package com.norvitix.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;

public class MyProfile_PhoneActivity extends BaseActivity {
	LinearLayout backLayout;
	LinearLayout saveLayout;
	EditText phoneEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_profile_phone);

		this.backLayout = ((LinearLayout) findViewById(R.id.norvitix_re_profile_phone_back));
		this.backLayout.setOnClickListener(this);

		this.saveLayout = ((LinearLayout) findViewById(R.id.norvitix_re_profile_phone_save));
		this.saveLayout.setOnClickListener(this);

		this.phoneEdit = ((EditText) findViewById(R.id.norvitix_re_profile_phone_et));
		this.phoneEdit.setOnClickListener(this);

		String value = LocalApplication.getInstance().prefs
				.getString("phone", "请输入新的手机号");
		this.phoneEdit.setText(value);
		// Puts the cursor after the prefilled text; when no number is stored, the prompt string
		// itself becomes the field's text.
		this.phoneEdit.setSelection(value.length());
	}

	@Override
	public void onClick(View v) {
		String value;
		switch (v.getId()) {
		case R.id.norvitix_re_profile_phone_back:
			finish();
			break;
		case R.id.norvitix_re_profile_phone_save:
			value = this.phoneEdit.getEditableText().toString();
			if (this.isValidPhone(value)) {
				LocalApplication.getInstance().prefsEditor.putString("phone",
						value).commit();
				finish();
			} else {
				Toast.makeText(this.getApplicationContext(), "请检查输入的手机号码格式",
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	private boolean isValidPhone(String phoneNum) {
		// Accepts only strings of exactly 11 characters that Long.parseLong can read, so
		// "13800000000" passes while "1380000000a" or a 10-digit string fails.
		boolean flag = true;

		if (phoneNum.length() != 11) {
			flag = false;
		} else {

			try {
				Long.parseLong(phoneNum);
			} catch (Exception localException) {
				flag = false;
			}
		}
		return flag;
	}
}
