/*
 * Lets the user edit one profile field chosen by the "type" extra (nickname, signature, birthday
 * or a plain date) and hands the value back to the caller through setResult. onCreate attaches a
 * listener to the date picker, computes an initial birthday from the picker's current date, then
 * calls loadIntentData to set the title and choose which input is shown for that type. The "保存"
 * menu item (id 1) calls saveAndFinish. Depending on the same type, it returns either the birthday
 * string kept current by DateChangeListener or the trimmed text field.
 */
package com.norvitix.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.UploadUserInfoActivity;

/**
 * @function 我的个人中心编辑修改页面
 */
public class MyProfile_NameActivity extends BaseActivity {

	public Menu menu;

	EditText nameEdit;
	/**
	 * Read from the "type" extra in loadIntentData and null when the intent has no extras; with
	 * null, saving only finishes for non-empty text and returns no result.
	 */
	private String type;// 区分从哪个页面跳转过来的页面
	/**
	 * Always in year-month-day form without zero padding, recomputed by updateBirthday on every
	 * picker change.
	 */
	private String birthday;
	DatePicker datePicker;
	LinearLayout textLayout;
	private String yearPart;
	private String monthPart;
	private String dayPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_profile_name);

		this.textLayout = ((LinearLayout) findViewById(R.id.text_layout));
		this.nameEdit = ((EditText) findViewById(R.id.norvitix_re_profile_name_et));
		this.datePicker = (DatePicker) findViewById(R.id.datetPicker);
		// Re-initialising with the picker's own current values keeps the shown date and only
		// attaches the listener, so birthday follows every change.
		this.datePicker.init(this.datePicker.getYear(),
				this.datePicker.getMonth(), this.datePicker.getDayOfMonth(),
				new MyProfile_NameActivity.DateChangeListener());
		// Called before any date change so birthday already holds the picker's initial date if the
		// user saves without touching it.
		updateBirthday();
		loadIntentData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Item id 1 is the value onOptionsItemSelected checks to trigger saving.
		menu.add(0, 1, 0, "保存").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == 1) {
			saveAndFinish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_back_layout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * @function 保存个人中心数据
	 */
	private void saveAndFinish() {
		String value = nameEdit.getEditableText().toString().trim();

		// Date types ignore the text field entirely and return the picker value, so they never
		// reach the empty-input toast.
		if ((this.type != null) && (this.type.equals("MyProfileActivity_birthday"))) {
			Intent intent = new Intent(this, MyProfileActivity.class);
			intent.putExtra("birthday", this.birthday);
			setResult(RESULT_OK, intent);
			finish();
		} else if ((this.type != null) && (this.type.equals("choose_data"))) {
			Intent intent = new Intent(this, UploadUserInfoActivity.class);
			intent.putExtra("birthday", this.birthday);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			if (value.length() > 0) {
				// 当找昵称修改的时候
				if ((this.type != null)
						&& (this.type.equals("MyProfileActivity_nike"))) {
					// Only the nickname is also written to shared preferences; the signature is
					// only returned to the caller.
					LocalApplication.getInstance().prefsEditor.putString("nick",
							value).commit();
					Intent intent = new Intent(this, MyProfileActivity.class);
					intent.putExtra("nick", value);
					setResult(RESULT_OK, intent);
				}
				// 当修改的时候户签名的时候
				if ((this.type != null)
						&& (this.type.equals("MyProfileActivity_signature"))) {
					Intent intent = new Intent(this, MyProfileActivity.class);
					intent.putExtra("signature", value);
					setResult(RESULT_OK, intent);
				}

				// Reached for any non-empty text, including when the type matches neither field,
				// in which case the activity closes with no result set.
				finish();
			} else {
				Toast.makeText(this.getApplicationContext(), "输入的不能为空！",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	public void loadIntentData() {
		if (getIntent().getExtras() != null) {
			this.type = getIntent().getExtras().getString("type");
			// 当找昵称修改的时候
			if ((this.type != null)
					&& (this.type.equals("MyProfileActivity_nike"))) {
				this.nameEdit.setText(getIntent().getExtras().getString("name"));
				initUIAcionBar("更改昵称");
				// 最多只能输入7个字符
				this.nameEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// The length filter below stops input at 7 characters, so this error shows
						// once the field is full.
						if (nameEdit.getText().toString().length() == 7) {
							nameEdit.setError("请输入7位以下昵称");
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

			}
			// 生日
			if ((this.type != null)
					&& (this.type.equals("MyProfileActivity_birthday"))) {
				initUIAcionBar("更改生日");
				this.nameEdit.setHint("2014-01-01");
				// Date modes swap the text row for the picker, matching saveAndFinish, which reads
				// birthday rather than the text for these types.
				this.textLayout.setVisibility(View.GONE);
				this.datePicker.setVisibility(View.VISIBLE);

			}

			// 选择日期
			if ((this.type != null) && (this.type.equals("choose_data"))) {
				initUIAcionBar("选择日期");

				this.nameEdit.setHint("2014-01-01");
				this.textLayout.setVisibility(View.GONE);
				this.datePicker.setVisibility(View.VISIBLE);

			}

			// 当个性签名的时候
			if ((this.type != null)
					&& (this.type.equals("MyProfileActivity_signature"))) {
				this.nameEdit.setText(getIntent().getExtras().getString(
						"signature"));
				initUIAcionBar("更改签名");

			}

		}
	}

	public void updateBirthday() {
		// DatePicker months are zero-based, hence the +1 below: picker values 1990, 2 and 7 give
		// "1990-3-7".
		yearPart = new StringBuilder().append(datePicker.getYear()).append("-")
				.toString();
		monthPart = new StringBuilder()
				.append((datePicker.getMonth() + 1))
				.toString();
		dayPart = new StringBuilder().append("-")
				.append(datePicker.getDayOfMonth()).toString();

		birthday = yearPart + monthPart + dayPart;

	}

	/**
	 * Keeps birthday in sync by recomputing it from the picker itself, ignoring the arguments
	 * passed to the callback.
	 */
	private class DateChangeListener implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker archivesBirthDate, int year,
								  int month, int dayOfMonth) {
			updateBirthday();
		}
	}
}
