/*
 * Hosts two TalkCarFragment pages in a ViewPager, with page 0 created as type 1 and page 1 as type
 * 2. It keeps the two radio buttons, the pager and the write label in step. Switching tabs or
 * swiping sets the label, and the label decides which AddAutoTalkingActivity type the write area
 * opens. A login-success broadcast reloads both pages; the receiver is registered when the view is
 * created and unregistered when it is destroyed. Public methods let the host refresh the visible
 * page or add, update and remove an edited item.
 */
package com.norvitix.activity.sale;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.talkcar.AddAutoTalkingActivity;
import com.norvitix.activity.talkcar.TalkCarFragment;
import com.norvitix.adapter.AutoTalkingViewPagerAdapter;
import com.norvitix.entity.AutoTalking;
import com.norvitix.fragment.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;

public class SelectCarFragment extends BaseV4Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private LinearLayout writeLayout;
	private TextView writeText;
	private RadioButton choiceButton;
	private RadioButton answerButton;
	private ViewPager viewPager;
	private AutoTalkingViewPagerAdapter pagerAdapter;
	/**
	 * The page list belongs to the fragment, not the view, so it survives onDestroyView. Every
	 * pages.get call relies on both entries being present.
	 */
	private List<TalkCarFragment> pages = new ArrayList<TalkCarFragment>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_select_car, container,false);
		registerAuthReceiver();
		bindViews(contentView);
		setListeners();
		// onCreateView can run again on the same fragment after onDestroyView; the empty check
		// keeps the list at two pages instead of adding two more.
		if (pages.isEmpty()) {
			pages.add(TalkCarFragment.newInstance(1, 0));
			pages.add(TalkCarFragment.newInstance(2, 0));
		}
		
		pagerAdapter = new AutoTalkingViewPagerAdapter(getChildFragmentManager(), pages);
		// A limit of 3 is more than two pages need, so neither page is dropped while the pager
		// exists.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		return contentView;
	}
	private void registerAuthReceiver(){
		IntentFilter filter = new IntentFilter();		
		filter.addAction("auth_login_status_success");
		filter.addAction("auth_login_status_fail");
		// Priority only matters for ordered broadcasts, where this receiver is called first.
		filter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(authReceiver, filter);
	}
	
	private void unregisterAuthReceiver(){
		if(getActivity() != null && authReceiver != null){
			getActivity().unregisterReceiver(authReceiver);
		}
	}
	
	private BroadcastReceiver authReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the success action reloads; the fail action is received but ignored.
			if(intent.getAction().equals("auth_login_status_success")){
				pages.get(0).refreshFromStart();
				pages.get(1).refreshFromStart();
			}
		}
	};
	

	
	@Override
	public void onDestroyView() {
		unregisterAuthReceiver();
		super.onDestroyView();
	}
	
	private void bindViews(View view){
		writeLayout = (LinearLayout) view.findViewById(R.id.auto_talking_write_ll);
		writeText = (TextView) view.findViewById(R.id.auto_talking_write_tv);
		choiceButton = (RadioButton) view.findViewById(R.id.auto_talking_choice);
		answerButton = (RadioButton) view.findViewById(R.id.auto_talking_answer);
		viewPager = (ViewPager) view.findViewById(R.id.auto_talking_viewpager);
		
		view.findViewById(R.id.default_back_layout).setOnClickListener(this);
	}
	
	private void setListeners(){
		writeLayout.setOnClickListener(this);
		choiceButton.setOnCheckedChangeListener(this);
		answerButton.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(this);
	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.default_back_layout:
			getActivity().finish();
			break;
			
		case R.id.auto_talking_write_ll: // 写文字
			// When the label shows page 1's text, the editor opens with type 2 and request code 2.
			// Page 0's text opens type 1 with request code 1, and any other text does nothing. The
			// request is started on the activity, so the result goes to the activity's
			// onActivityResult.
			if(writeText.getText().equals("问专家")){
				Intent intent = new Intent(getActivity(), AddAutoTalkingActivity.class);
				intent.putExtra("type", 2);
				getActivity().startActivityForResult(intent, 2);
			}else if(writeText.getText().equals("选车投票")){
				Intent intent = new Intent(getActivity(), AddAutoTalkingActivity.class);
				intent.putExtra("type", 1);
				getActivity().startActivityForResult(intent, 1);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.auto_talking_choice:
			// Checking a button moves the pager. onPageSelected then calls setChecked(true) on the
			// button that is already checked, which fires no change event, so the two listeners do
			// not call each other in a loop.
			if(isChecked){
				viewPager.setCurrentItem(0);
				writeText.setText("选车投票");
			}
			break;
		case R.id.auto_talking_answer:
			if(isChecked){
				viewPager.setCurrentItem(1);
				writeText.setText("问专家");
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Swiping mirrors the buttons: the page's button is checked and the label updated, so the
		// label and page match after either kind of input.
		switch (position) {
		case 0:
			choiceButton.setChecked(true);
			writeText.setText("选车投票");
			break;
		case 1:
			answerButton.setChecked(true);
			writeText.setText("问专家");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 7 carries an edited page-1 item: RESULT_OK replaces it with the returned
		// AutoTalking, and result code 5 removes it.
		case 7: // 问专家 
			if(resultCode == Activity.RESULT_OK){
				AutoTalking autoTalking = (AutoTalking) data.getSerializableExtra("auto");
				pages.get(1).replaceEditedTalking(autoTalking);
			}
			
		    if(resultCode == 5){
			  pages.get(1).removeEditedTalking();
	        }
			break;
		case 9: // 选车投票 编辑
			if(resultCode == Activity.RESULT_OK){
				AutoTalking autoTalking = (AutoTalking) data.getSerializableExtra("auto");
				// position is -1 when the extra is absent, and it is passed to page 0 unchanged.
				int position = data.getIntExtra("position", -1);
				pages.get(0).replaceTalkingAt(autoTalking, position);
			}
			break;
		}
	}

	public void refreshCurrentPage() {
		// The pager's current index picks the page, so only the visible list reloads.
		pages.get(viewPager.getCurrentItem()).refreshFromStart();
	}

	public void addTalking(AutoTalking talking) {

		// The new item goes to the visible page through the same replaceEditedTalking call used
		// for edits; an index other than 0 or 1 changes nothing.
		switch (viewPager.getCurrentItem()) {
		case 0:
			pages.get(0).replaceEditedTalking(talking);
			break;
		case 1:
			pages.get(1).replaceEditedTalking(talking);
			break;
		}
		
	}

	public void updateTalking(AutoTalking talking, int index) {
		
		// Updates target page 0 whichever page is visible, at the index the caller gives.
		pages.get(0).replaceTalkingAt(talking, index);
	}
	public void resetCurrentPage() {

		// Removes the edited item from the visible page; an index other than 0 or 1 changes
		// nothing.
		switch (viewPager.getCurrentItem()) {
		case 0:
			pages.get(0).removeEditedTalking();
			break;
		case 1:
			pages.get(1).removeEditedTalking();
			break;
		}
		
	}
}
