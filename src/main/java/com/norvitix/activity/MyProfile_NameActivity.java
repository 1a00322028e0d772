/*
 * Edits the stored nickname: the field is pre-filled from the nick preference, and saving writes
 * the new text back and closes the screen.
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

/**
 * 个人信息昵称界面
 *
 */
public class MyProfile_NameActivity extends FinalActivity {

	@ViewInject(click = "onClick", id = R.id.norvitix_re_profile_name_back)
	LinearLayout norvitix_re_profile_name_back;
	@ViewInject(click = "onClick", id = R.id.norvitix_re_profile_name_save)
	LinearLayout norvitix_re_profile_name_save;
	@ViewInject(id = R.id.norvitix_re_profile_name_et)
	EditText norvitix_re_profile_name_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_profile_name);
		String hint = LocalApplication.getInstance().sharereferences.getString("nick", "");
		norvitix_re_profile_name_et.setText(hint);
		norvitix_re_profile_name_et.setHint("请输入新的昵称");
		// The cursor goes after the pre-filled nickname; the hint shows only once the field is
		// emptied.
		norvitix_re_profile_name_et.setSelection(hint.length());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_re_profile_name_back:
			this.finish();
			break;
		case R.id.norvitix_re_profile_name_save:
			String savename = norvitix_re_profile_name_et.getEditableText().toString();
			// Only a completely empty field is refused with a toast; whitespace is not trimmed, so
			// a name made of spaces is saved.
			if (savename.length() > 0) {
				LocalApplication.getInstance().sharereferences.edit().putString("nick", savename).commit();
				this.finish();
			} else {
				Toast.makeText(getApplicationContext(), "输入的昵称不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
}
