/*
 * Shows the user's questions or answers in one container, switched by two tabs, plus buttons to go
 * back or to ask a new question. Each fragment is created once in onCreate and swapped into
 * fr_content on every tab tap. A tab tap also moves the switch background left or right and swaps
 * the chosen and unchosen text colours. onCreate simulates a tap on the question tab, so the
 * screen opens in the same state a user tap would produce.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.fragment.MyQaAnswerFragment;
import com.norvitix.fragment.MyQaAskFragment;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyQaActivity extends FinalActivity {
	@ViewInject(id = R.id.norvitix_tv_myqa_myq, click = "onClick")
	TextView norvitix_tv_myqa_myq;
	@ViewInject(id = R.id.norvitix_tv_myqa_mya, click = "onClick")
	TextView norvitix_tv_myqa_mya;
	@ViewInject(id = R.id.norvitix_llyt_myqa_switch, click = "onClick")
	LinearLayout norvitix_llyt_myqa_switch;
	@ViewInject(id = R.id.norvitix_ll_myqa_back, click = "onClick")
	LinearLayout norvitix_ll_myqa_back;
	@ViewInject(id = R.id.norvitix_ll_myqa_tiwen, click = "onClick")
	LinearLayout norvitix_ll_myqa_tiwen;
	/**
	 * Kept as fields so each tap reuses the same fragment instance rather than building a new one.
	 */
	private MyQaAskFragment askFragment;
	private MyQaAnswerFragment answerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_myqa);
		askFragment = new MyQaAskFragment();
		answerFragment = new MyQaAnswerFragment();
		// Goes through onClick, so the first tab is styled and its fragment is loaded by the same
		// code as a real tap; this needs the fragments created above first.
		norvitix_tv_myqa_myq.performClick();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_ll_myqa_back:
			finish();
			break;
		case R.id.norvitix_tv_myqa_myq:
			// 选择问题
			norvitix_llyt_myqa_switch.setBackgroundResource(R.drawable.fragment_find_ic_left);
			norvitix_tv_myqa_myq.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_choose));
			norvitix_tv_myqa_mya.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_unchoose));
			// replace() drops whichever fragment is in fr_content, so only one of the two is
			// attached at a time.
			getFragmentManager().beginTransaction()
					.replace(R.id.fr_content, askFragment).commit();
			break;
		case R.id.norvitix_tv_myqa_mya:
			// 选择回答
			norvitix_llyt_myqa_switch.setBackgroundResource(R.drawable.fragment_find_ic_right);
			norvitix_tv_myqa_myq.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_unchoose));
			norvitix_tv_myqa_mya.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_choose));
			getFragmentManager().beginTransaction()
					.replace(R.id.fr_content, answerFragment).commit();
			break;
		// Opens the question-asking screen on top; this activity stays in the back stack.
		case R.id.norvitix_ll_myqa_tiwen:
			Intent intent = new Intent(MyQaActivity.this,
					QuestionTiWenActicity.class);
			startActivity(intent);
			break;
		}

	}
}
