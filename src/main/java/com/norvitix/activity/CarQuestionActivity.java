/*
 * Hosts the question screen for one item. It shows the name passed in the Intent and switches a
 * content frame between two question-list fragments through two tab labels. onCreate reads the id
 * and name extras, then simulates a tap on one tab so that a fragment is in place before the user
 * acts. onClick handles both tabs, the back button and the ask button, and the ask button checks a
 * stored login flag first.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.application.LocalApplication;
import com.norvitix.fragment.CarQuestionWeijiejue;
import com.norvitix.fragment.CarQuestionYijiejue;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CarQuestionActivity extends FinalFragmentActivity {

	/**
	 * Public and boxed; onCreate sets it from the id extra, and getInt yields 0 if that key is
	 * missing.
	 */
	public Integer id; // 从上一个界面传递过来的ID
	private String name;
	private FragmentTransaction ft;

	@ViewInject(id = R.id.norvitix_ll_frqa_back, click = "onClick")
	LinearLayout norvitix_ll_frqa_back;

	@ViewInject(id = R.id.norvitix_ll_frqa_mya, click = "onClick")
	TextView norvitix_ll_frqa_mya;

	@ViewInject(id = R.id.norvitix_ll_frqa_myq, click = "onClick")
	TextView norvitix_ll_frqa_myq;

	@ViewInject(id = R.id.norvitix_ll_frqa_switch)
	LinearLayout norvitix_ll_frqa_switch;

	@ViewInject(id = R.id.norvitix_ll_frqa_tiwen, click = "onClick")
	LinearLayout norvitix_ll_frqa_tiwen;

	@ViewInject(id = R.id.car_question_tv_name)
	TextView car_question_tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_question_main);
		id = this.getIntent().getExtras().getInt("id");
		// The launching Intent must carry extras; the name becomes the screen title.
		name = this.getIntent().getExtras().getString("name");
		car_question_tv_name.setText(name);
		// 默认显示已解决
		norvitix_ll_frqa_myq.performClick();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_ll_frqa_back:
			this.finish();
			break;
		// 看问答相关
		case R.id.norvitix_ll_frqa_myq:
			norvitix_ll_frqa_switch.setBackgroundResource(R.drawable.fragment_find_ic_left);
			norvitix_ll_frqa_myq.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_choose));
			norvitix_ll_frqa_mya.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_unchoose));
			// Each tab tap creates a new transaction and a new fragment instance that replaces
			// whatever is in the frame, so a tab is rebuilt from scratch each time it is chosen.
			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_question_flyt_content,
					new CarQuestionYijiejue());
			ft.commit();
			break;
		case R.id.norvitix_ll_frqa_mya:
			norvitix_ll_frqa_switch.setBackgroundResource(R.drawable.fragment_find_ic_right);
			norvitix_ll_frqa_myq.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_unchoose));
			norvitix_ll_frqa_mya.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_choose));
			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_question_flyt_content,
					new CarQuestionWeijiejue());
			ft.commit();
			break;
		case R.id.norvitix_ll_frqa_tiwen:
			// Login state comes from the application's shared preferences under loginState and
			// defaults to false when absent. Without it, the user is sent to the login screen with
			// a prompt instead of the question form.
			Boolean islogin = LocalApplication.getInstance().sharereferences
					.getBoolean("loginState", false);
			if (islogin) {
				Intent tiwenIntent = new Intent(this, QuestionTiWenActicity.class);
				this.startActivity(tiwenIntent);
			} else {
				Intent intent = new Intent(this, MyLoginActivity.class);
				this.startActivity(intent);
				Toast.makeText(this, "请先登录您的账号", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Shows msg as a short toast on this activity.
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
