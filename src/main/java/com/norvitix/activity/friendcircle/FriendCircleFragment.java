/*
 * Hosts the friend-circle home tab: a two-page ViewPager of FriendCircleListFragment switched by
 * two header tabs, an indicator that slides with the swipe, an avatar that opens the user's own
 * circle page, and an arc menu with three post types. The avatar and the arc menu items check the
 * stored token first and send users without one to Login2Activity. currentPage, set in
 * onPageSelected, drives the indicator margin in onPageScrolled. A receiver registered in
 * onCreateView updates the avatar on login success and is unregistered in onDestroy.
 */
package com.norvitix.activity.friendcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almetor.arcmenulibrary.ArcMenu;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.circle.CirclePagerAdapter;
import com.norvitix.activity.circle.CreateCircleActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleFragment extends BaseV4Fragment {
	
	/**弧形菜单的图标*/
	private static final int[] ARC_ICONS = new int[] {R.drawable.btn_tc, R.drawable.btn_xc, R.drawable.btn_yh};
	
	/**
	 * Inflated once in onCreateView; every view lookup in initViews goes through it.
	 */
	private View rootView;
	private RelativeLayout squareLayout;
	private RelativeLayout selectedLayout;
	private TextView squareText;
	private TextView selectedText;
	private ViewPager viewPager;
	private ImageView tabIndicator;
	/**顶部右边布局*/
	private FrameLayout personalLayout;
	/**顶部右边的头像*/
	private ImageView headImage;
	/**选择哪种圈子的menu*/
	private ArcMenu writeMenu;
	
	/**viewpager的适配器*/
	private CirclePagerAdapter pagerAdapter;
	/**ViewPager所有的fragment*/
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**tabIndicator的长宽*/
	private int indicatorWidth;
	/**当前的页码*/
	private int currentPage;
	
	/**
	 * Re-reads headUrl from prefs on login success, so the header avatar changes without
	 * rebuilding the fragment.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("auth_login_status_success")){
				ImageDisplayUtils.displayTabAvatar(headImage, 
						application.prefs.getString("headUrl", ""));
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_friend_circle, null);
		initViews();
		bindClicks();
		registerLoginReceiver();
		initArcMenu(ARC_ICONS);
		// The indicator moves half of this width per page, e.g. if 200dp is 400px, each page step
		// is 200px.
		indicatorWidth = DensityUtil.dpToPx(activity, 200.0f);
		initViewPager();
		//显示头像
			ImageDisplayUtils.displayTabAvatar(headImage, application.prefs.getString("headUrl", ""));
		return rootView;
	}
	
	private void initViews() {
		squareLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_friend_circle_square_layout);
		selectedLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_friend_circle_selected_layout);
		squareText = (TextView) rootView.findViewById(R.id.fragment_friend_circle_square);
		selectedText = (TextView) rootView.findViewById(R.id.fragment_friend_circle_selected);
		viewPager = (ViewPager) rootView.findViewById(R.id.fragment_friend_circle_viewpager);
		tabIndicator = (ImageView) rootView.findViewById(R.id.fragment_friend_circle_viewpager_tab);
		personalLayout = (FrameLayout) rootView.findViewById(R.id.fragment_friend_circle_square_personal_layout);
		writeMenu = (ArcMenu) rootView.findViewById(R.id.fragment_friend_circle_write_image);
		headImage = (ImageView) rootView.findViewById(R.id.fragment_friend_circle_square_personal_head);
	}
	
	private void bindClicks() {
		squareLayout.setOnClickListener(this);
		selectedLayout.setOnClickListener(this);
		personalLayout.setOnClickListener(this);
	}
	
	private void initArcMenu(int[] icons) {
		writeMenu.setAnimations(400, 400, 3854, 3855, 3862, 3866);
		writeMenu.setMinRadius(50);
		writeMenu.setArc(155.0f, 280.0f);
		int length = icons.length;
		for (int i = 0; i < length; i++) {
			// A final copy of i lets each listener know its own slot, matching the ARC_ICONS order
			// 0, 1 and 2.
			final int index = i;
			ImageView item = new ImageView(activity);
			item.setImageResource(icons[i]);
			writeMenu.addItem(item, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(application.prefs.getString("token", ""))){
						Intent intent = new Intent(activity, Login2Activity.class);
						startActivity(intent);
					}else{
						// Slot 0 opens the post editor with type 2, slot 1 the vote editor, and
						// slot 2 the post editor with type 1.
						switch (index) {
						case 0:
						    Intent intent = new Intent(activity, CreateFriendCircleActivity.class);
						    intent.putExtra("type", 2);
						    startActivity(intent);
							break;
						case 1:
							Intent intent1 = new Intent(activity, CreateFriendCircleVoteActivity.class);
						    startActivity(intent1);
							break;
						case 2:
							Intent intent2 = new Intent(activity, CreateFriendCircleActivity.class);
						    intent2.putExtra("type", 1);
						    startActivity(intent2);
							break;
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_friend_circle_square_personal_layout:
			if(TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("token", ""))){
				startActivity(new Intent(activity, Login2Activity.class));
			}else{
				Intent mineIntent = new Intent(activity, PersonFriendCircleActivity.class);
				// The stored uid is passed on, or "0" when none is stored.
				mineIntent.putExtra("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
				startActivity(mineIntent);
			}
			break;
		case R.id.fragment_friend_circle_square_layout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.fragment_friend_circle_selected_layout:
			viewPager.setCurrentItem(1);
			break;
		case R.id.fragment_friend_circle_write_image:
			if(TextUtils.isEmpty(application.prefs.getString("token", ""))){
				startActivity(new Intent(activity, Login2Activity.class));
			}else{
				startActivity(new Intent(activity, CreateCircleActivity.class));
			}
			break;
		}
	}
	
	private void initViewPager() {
		// Cleared first so a rebuilt view does not add the two list fragments again.
		fragments.clear();
		fragments.add(FriendCircleListFragment.newInstance(0));
		fragments.add(FriendCircleListFragment.newInstance(1));
		// The cast requires the host activity to be a BaseFragmentActivity; the pages are managed
		// by its fragment manager.
		pagerAdapter = new CirclePagerAdapter(((BaseFragmentActivity) activity)
				.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				FrameLayout.LayoutParams layoutParams = 
						(FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
				// Example with indicatorWidth 400: going from page 0 at offset 0.5 gives 0.5*200 +
				// 0 = 100; going back from page 1 at offset 0.5 gives -0.5*200 + 200 = 100, so
				// both directions meet at the same margin.
				if (currentPage == 0 && position == 0) {
					//当前是第一页，从第一页向第二页移动
					//滑动的偏移量 * 滑动的距离 + 滑动的最少的距离
					layoutParams.leftMargin = (int) (positionOffset * 
							(indicatorWidth * 1.0/2) + currentPage * (indicatorWidth/2));
				}else if (currentPage == 1 && position == 0) {
					//当前是第二页，从第二页向第一页移动
					//滑动的偏移量 * 滑动的距离 + 滑动的最少的距离
					layoutParams.leftMargin = (int) (- (1 - positionOffset) * 
							(indicatorWidth * 1.0/2) + currentPage * (indicatorWidth/2));
				}
				tabIndicator.setLayoutParams(layoutParams);
			}
			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					squareText.setTextColor(activity.getResources().
							getColor(R.color.text_titile));
					squareText.getPaint().setFakeBoldText(true);
					selectedText.setTextColor(activity.getResources().
							getColor(R.color.gray_color));
					selectedText.getPaint().setFakeBoldText(false);
					break;
				case 1:
					squareText.setTextColor(activity.getResources().
							getColor(R.color.gray_color));
					squareText.getPaint().setFakeBoldText(false);
					selectedText.setTextColor(activity.getResources().
							getColor(R.color.text_titile));
					selectedText.getPaint().setFakeBoldText(true);
					break;
				}
				// Set after the colour swap; onPageScrolled reads it to know which direction the
				// swipe started from.
				currentPage = index;
			}
		});
	}
	
	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("auth_login_status_success");
		// The priority only orders delivery when the broadcast is sent as an ordered broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		activity.registerReceiver(loginReceiver, filter);
	}
	
	private void unregisterLoginReceiver() {
		if(loginReceiver != null){
			activity.unregisterReceiver(loginReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so the receiver stops holding the activity
		// once the fragment is destroyed.
		unregisterLoginReceiver();
	}
	
}
