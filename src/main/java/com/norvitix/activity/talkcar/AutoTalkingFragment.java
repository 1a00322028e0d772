/*
 * Hosts three list tabs in a ViewPager that stays in sync with three radio buttons and a shared
 * "write" button whose label follows the current tab. The same three TalkCarFragment instances
 * receive new or edited items from results of activities started here or by those tabs. A
 * login-success broadcast reloads every tab from its first page. The tab index is the key shared
 * by the pager page, the radio button, the create type and the result request codes, so these have
 * to stay matched.
 */
package com.norvitix.activity.talkcar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.AutoTalkingViewPagerAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoTalking;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;

import java.util.ArrayList;
import java.util.List;

public class AutoTalkingFragment extends BaseV4Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private LinearLayout writeLayout;
	private TextView writeTextView;
	private RadioButton talkRadio, choiceRadio, answerRadio;
	private ViewPager viewPager;
	private AutoTalkingViewPagerAdapter pagerAdapter;
	/**
	 * Index 0 is the talk tab, 1 the choice tab and 2 the answer tab. onActivityResult picks the
	 * target tab by this index. The list is filled only once, so a re-created view reuses the same
	 * child instances.
	 */
	private List<TalkCarFragment> fragments = new ArrayList<TalkCarFragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_auto_talking,
				container, false);
		// The registration here is paired with the unregister in onDestroyView, so each created
		// view registers the receiver once.
		registerLoginReceiver();
		initViews(contentView);
		bindListeners();
		if (fragments.isEmpty()) {
			fragments.add(TalkCarFragment.newInstance(0, 0));
			fragments.add(TalkCarFragment.newInstance(1, 0));
			fragments.add(TalkCarFragment.newInstance(2, 0));
		}
		pagerAdapter = new AutoTalkingViewPagerAdapter(getChildFragmentManager(), fragments);
		// With three pages, a limit of 3 keeps every tab alive. This holds each tab's list and
		// paging state when the user swipes away.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		return contentView;
	}

	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		// Both actions are registered, but onReceive reacts only to the success action.
		filter.addAction("auth_login_status_success");
		filter.addAction("auth_login_status_fail");
		filter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(loginReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		if (getActivity() != null && loginReceiver != null) {
			getActivity().unregisterReceiver(loginReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		unregisterLoginReceiver();
		super.onDestroyView();
	}

	private void initViews(View contentView) {
		writeLayout = (LinearLayout) contentView
				.findViewById(R.id.auto_talking_write_ll);
		writeTextView = (TextView) contentView.findViewById(R.id.auto_talking_write_tv);
		talkRadio = (RadioButton) contentView.findViewById(R.id.auto_talking_talk);
		choiceRadio = (RadioButton) contentView.findViewById(R.id.auto_talking_choice);
		answerRadio = (RadioButton) contentView.findViewById(R.id.auto_talking_answer);
		viewPager = (ViewPager) contentView.findViewById(R.id.auto_talking_viewpager);
	}

	private void bindListeners() {
		writeLayout.setOnClickListener(this);
		talkRadio.setOnCheckedChangeListener(this);
		choiceRadio.setOnCheckedChangeListener(this);
		answerRadio.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// An empty stored uid sends the user to login. Otherwise the current label picks the
		// create type.
		switch (v.getId()) {
			case R.id.auto_talking_write_ll:
				if (TextUtils
						.isEmpty(LocalApplication.getInstance().prefs.getString("uid", ""))) {
					Intent intent = new Intent(getActivity(), Login2Activity.class);
					startActivity(intent);
				} else {
					// The request code equals the type, so cases 0 to 2 of onActivityResult route
					// the new item to the same tab. The write-text label goes with type 0, the
					// vote label with type 1 and the expert label with type 2.
					if (writeTextView.getText().equals("写图文")) {
						Intent intent = new Intent(getActivity(), AddAutoTalkingActivity.class);
						intent.putExtra("type", 0);
						startActivityForResult(intent, 0);
					} else if (writeTextView.getText().equals("问专家")) {
						Intent intent = new Intent(getActivity(), AddAutoTalkingActivity.class);
						intent.putExtra("type", 2);
						startActivityForResult(intent, 2);
					} else if (writeTextView.getText().equals("选车投票")) {
						Intent intent = new Intent(getActivity(), AddAutoTalkingActivity.class);
						intent.putExtra("type", 1);
						startActivityForResult(intent, 1);
					}
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		// Checking one radio also fires an unchecked callback for the previous one. Only the
		// checked == true branch acts.
		switch (buttonView.getId()) {
			case R.id.auto_talking_talk:
				if (checked) {
					viewPager.setCurrentItem(0);
					writeTextView.setText("写图文");
				}
				break;
			case R.id.auto_talking_choice:
				if (checked) {
					viewPager.setCurrentItem(1);
					writeTextView.setText("选车投票");
				}
				break;
			case R.id.auto_talking_answer:
				if (checked) {
					viewPager.setCurrentItem(2);
					writeTextView.setText("问专家");
				}
				break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Calling setChecked fires onCheckedChanged when the state changes. That callback sets the
		// label too, and page 1 depends on it for its label.
		switch (position) {
			case 0:
				talkRadio.setChecked(true);
				writeTextView.setText("写图文");
				break;
			case 1:
				choiceRadio.setChecked(true);
				break;
			case 2:
				answerRadio.setChecked(true);
				writeTextView.setText("问专家");
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every tab resets its cursor and reloads page one, so the lists reflect the newly
			// logged-in uid.
			if (intent.getAction().equals("auth_login_status_success")) {
				fragments.get(0).refreshFromStart();
				fragments.get(1).refreshFromStart();
				fragments.get(2).refreshFromStart();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case first requires RESULT_OK and then reads the AutoTalking from the "auto" extra.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking autoTalking = (AutoTalking) data
							.getSerializableExtra("auto");
					fragments.get(0).addTalking(autoTalking);
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking autoTalking = (AutoTalking) data.getSerializableExtra("auto");
					fragments.get(1).addTalking(autoTalking);
					// Only a new vote item from tab 1 opens the share dialog, using its id and
					// content.
					new WeChatShareDialog(activity, autoTalking.id, autoTalking.content)
							.show();
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking autoTalking = (AutoTalking) data.getSerializableExtra("auto");
					fragments.get(2).addTalking(autoTalking);
				}
				break;
			// Codes 5 to 7 map to tabs 0 to 2. RESULT_OK replaces the item at the tab's
			// editPosition, and result code 5 deletes it.
			case 5:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking auto = (AutoTalking) data.getSerializableExtra("auto");
					fragments.get(0).replaceEditedTalking(auto);
				}
				if (resultCode == 5) {
					fragments.get(0).removeEditedTalking();
				}
				break;
			case 6:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking auto = (AutoTalking) data.getSerializableExtra("auto");
					fragments.get(1).replaceEditedTalking(auto);
				}
				if (resultCode == 5) {
					fragments.get(1).removeEditedTalking();
				}
				break;
			case 7:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking auto = (AutoTalking) data.getSerializableExtra("auto");
					fragments.get(2).replaceEditedTalking(auto);
				}
				if (resultCode == 5) {
					fragments.get(2).removeEditedTalking();
				}
				break;
			// Codes 8 and 9 come from onCommentClick for tab 0 and tab 1. The "position" extra is
			// the index that was sent out with the request.
			case 8:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking auto = (AutoTalking) data.getSerializableExtra("auto");
					int position = data.getIntExtra("position", -1);
					fragments.get(0).replaceTalkingAt(auto, position);
				}
				break;
			case 9:
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking auto = (AutoTalking) data.getSerializableExtra("auto");
					int position = data.getIntExtra("position", -1);
					fragments.get(1).replaceTalkingAt(auto, position);
				}
				break;
		}
	}
}
