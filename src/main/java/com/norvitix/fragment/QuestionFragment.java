/*
 * Hosts a question screen with two tabs. Tapping either tab text recolours both labels, swaps the
 * switch background and replaces the child fragment in fragment_question_flyt_content. Other
 * clicks open the search screen, or the tiwen screen when the stored loginState flag is true and
 * the login screen otherwise. onCreateView ends by clicking the myq tab, so the screen opens on
 * QuestionFragment_Yijiejue.
 */
package com.norvitix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.MainActivity;
import com.norvitix.activity.MyLoginActivity;
import com.norvitix.activity.QuestionSerchActivity;
import com.norvitix.activity.QuestionTiWenActicity;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;

public class QuestionFragment extends Fragment implements View.OnClickListener {

	// 顶部Tab
	private LinearLayout norvitix_ll_frqa_what;
	private TextView norvitix_ll_frqa_myq;
	private TextView norvitix_ll_frqa_mya;
	private LinearLayout norvitix_ll_frqa_switch;

	private LinearLayout norvitix_ll_frqa_tiwen;

	private MainActivity mainActivity;
	/**
	 * Holds only the latest child transaction; each tab click begins and commits a new one.
	 */
	private FragmentTransaction ft;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_main, container, false);

		norvitix_ll_frqa_what = (LinearLayout) view.findViewById(R.id.norvitix_ll_frqa_what);
		norvitix_ll_frqa_what.setOnClickListener(this);

		norvitix_ll_frqa_switch = (LinearLayout) view.findViewById(R.id.norvitix_ll_frqa_switch);

		norvitix_ll_frqa_tiwen = (LinearLayout) view.findViewById(R.id.norvitix_ll_frqa_tiwen);
		norvitix_ll_frqa_tiwen.setOnClickListener(this);

		norvitix_ll_frqa_myq = (TextView) view.findViewById(R.id.norvitix_ll_frqa_myq);
		norvitix_ll_frqa_myq.setOnClickListener(this);

		norvitix_ll_frqa_mya = (TextView) view.findViewById(R.id.norvitix_ll_frqa_mya);
		norvitix_ll_frqa_mya.setOnClickListener(this);
		// This must run after both tab views are found, because the myq branch of onClick
		// recolours mya as well.
		norvitix_ll_frqa_myq.performClick();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.norvitix_ll_frqa_what:
				Intent whatIntent = new Intent(mainActivity, QuestionSerchActivity.class);
				startActivity(whatIntent);
				break;

			case R.id.norvitix_ll_frqa_tiwen: {
				// A missing loginState key reads as false, so a user who has never logged in gets
				// a toast and is sent to the login screen.
				Boolean islogin = LocalApplication.getInstance().sharereferences.getBoolean("loginState", false);
				if (islogin) {
					Intent tiwenIntent = new Intent(mainActivity, QuestionTiWenActicity.class);
					startActivity(tiwenIntent);
				} else {
					mainActivity.showToast("请先登录您的账号");
					Intent intent = new Intent(mainActivity, MyLoginActivity.class);
					startActivity(intent);
				}

				break;
			}

			case R.id.norvitix_ll_frqa_myq:
				norvitix_ll_frqa_switch.setBackgroundResource(R.drawable.fragment_find_ic_left);
				norvitix_ll_frqa_myq.setTextColor(getResources().getColor(R.color.fragment_find_cl_choose));
				norvitix_ll_frqa_mya.setTextColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
				// getChildFragmentManager keeps the tab content under this fragment. replace
				// removes the current tab's fragment and adds a new instance, so each switch
				// builds a fresh fragment instead of reusing the earlier one.
				ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_question_flyt_content, new QuestionFragment_Yijiejue());
				ft.commit();
				break;

			// The mya tab shows QuestionFragment_Weijiejue. Its detail handler checks isAdded, so
			// a reply that arrives after a switch away does not open a screen.
			case R.id.norvitix_ll_frqa_mya:
				norvitix_ll_frqa_switch.setBackgroundResource(R.drawable.fragment_find_ic_right);
				norvitix_ll_frqa_myq.setTextColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
				norvitix_ll_frqa_mya.setTextColor(getResources().getColor(R.color.fragment_find_cl_choose));
				ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_question_flyt_content, new QuestionFragment_Weijiejue());
				ft.commit();
				break;

		}

	}

}
