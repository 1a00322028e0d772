/*
 * Lets the user view and replace the stored phone number. onCreate loads the "phone" entry from
 * the application's shared preferences into the edit field, falling back to a prompt text when
 * none is stored. Save writes the entry back and closes the screen, but only after checkPhone
 * accepts the input; otherwise a toast asks the user to check the format.
 */
package com.norvitix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvitix.application.LocalApplication;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyProfile_PhoneActivity extends FinalActivity {
	@ViewInject(id = R.id.norvitix_re_profile_phone_back, click = "onClick")
	LinearLayout norvitix_re_profile_phone_back;
	@ViewInject(id = R.id.norvitix_re_profile_phone_et)
	EditText norvitix_re_profile_phone_et;
	@ViewInject(id = R.id.norvitix_re_profile_phone_save, click = "onClick")
	LinearLayout norvitix_re_profile_phone_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_profile_phone);
		String phonetemp = LocalApplication.getInstance().sharereferences
				.getString("phone", "请输入新的手机号");
		norvitix_re_profile_phone_et.setText(phonetemp);
		// Puts the cursor after the loaded text so typing appends to it instead of inserting at
		// the start.
		norvitix_re_profile_phone_et.setSelection(phonetemp.length());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_re_profile_phone_back:
			finish();
			break;
		case R.id.norvitix_re_profile_phone_save:
			String phonetemp = norvitix_re_profile_phone_et.getEditableText()
					.toString();
			if (checkPhone(phonetemp)) {
				// commit() writes synchronously, so the new number is stored before finish()
				// closes the screen.
				LocalApplication.getInstance().sharereferences.edit()
						.putString("phone", phonetemp).commit();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "请检查输入的手机号码格式",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Accepts only input that is exactly 11 characters long and that Long.parseLong can parse, so
	 * "12345678901" passes while "1234567890a" or a 10-digit entry fails.
	 */
	private boolean checkPhone(String phoneNo) {
		boolean isPhone = false;
		if (phoneNo.length() == 11) {
			try {
				Long.parseLong(phoneNo);
				isPhone = true;
			} catch (Exception e) {
				isPhone = false;
			}
		}
		return isPhone;
	}

}
