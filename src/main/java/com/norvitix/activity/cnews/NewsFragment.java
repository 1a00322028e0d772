/*
 * Hosts the eight-page news area: a horizontal strip of tappable tab labels above a ViewPager
 * whose pages are built on demand by a FragmentStatePagerAdapter. Tab taps, page swipes and a
 * com.jump_novice.refresh broadcast all go through onClick, which records the 1-based selectedTab,
 * moves the pager and recolors the labels. When the page changes, onPageSelected turns selectedTab
 * into a pixel offset with getTabOffset and scrolls the strip. onCreateView must run bindViews
 * before setListeners, and onDestroy unregisters the receiver registered there. StatService
 * page-timing calls follow the fragment's creation, destruction and hidden state.
 */
package com.norvitix.activity.cnews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.SearchSomethingActivity;
import com.norvitix.activity.talkcar.TalkCarFragment;
import com.norvitix.entity.AutoTalking;
import com.norvitix.fragment.BaseV4Fragment;

/**
 * 新闻/资讯Fragment
 */
public class NewsFragment extends BaseV4Fragment implements OnClickListener {

	/**
	 * Tab labels in pager order: index i must match case i in getItem and in onPageSelected, and
	 * the array length sets the page count, so adding a title means adding a page in both
	 * switches.
	 */
	private static final String[] tabTitles = new String[] { "推荐", "小白买车","视频","导购","车讯","行业","图解","侃客" };

	private View rootView;

	/**
	 * Horizontal scroll target in pixels, recomputed from selectedTab by getTabOffset after each
	 * page change.
	 */
	private float scrollOffset;; // tab的偏移量
	/**
	 * 1-based tab number, always the pager position plus one (page 0 sets 1, page 7 sets 8);
	 * getTabOffset reads it, and its start value 1 matches the opening page 0.
	 */
	private int selectedTab = 1; // 选中的tab项
	private TextView recommendText; // 推荐文字
	private TextView noviceText; // 小白文字
	private TextView videoText; // 视频文字
	private TextView newsText; // 车讯文字
	private TextView shoppingText; // 导购文字
	private TextView industryText; // 行业文字
	private TextView kankeText; // 侃客文字
	private TextView pictureText; // 图解文字
	private ImageView searchButton; // 搜索按钮
	private RelativeLayout recommendLayout; // 推荐按钮
	private RelativeLayout noviceLayout; // 小白按钮
	private RelativeLayout videoLayout; // 视频按钮
	private RelativeLayout newsLayout; // 车讯按钮
	private RelativeLayout shoppingLayout; // 导购按钮
	private RelativeLayout industryLayout; // 行业按钮
	private RelativeLayout kankeLayout; // 侃客按钮
	private RelativeLayout pictureLayout; // 图解按钮
	private HorizontalScrollView tabScroller; // tab的水平滚动视图
	private ViewPager viewPager;

	/**
	 * Read only in onActivityResult, where every branch checks it for null before use.
	 */
	private TalkCarFragment talkFragment;

	/**
	 * Looks up the search icon, the scroll strip and each tab's layout and label in the inflated
	 * view; it must run before setListeners, which dereferences these fields.
	 */
	private void bindViews(View v) {
		searchButton = (ImageView) v.findViewById(R.id.news_main_recommend_search);
		tabScroller = (HorizontalScrollView) v.findViewById(R.id.news_main_horizontalscrollview);
		recommendLayout = (RelativeLayout) v.findViewById(R.id.news_main_recommend_layout);
		noviceLayout = (RelativeLayout) v.findViewById(R.id.news_main_novice_layout);
		videoLayout = (RelativeLayout) v.findViewById(R.id.news_main_video_layout);
		shoppingLayout = (RelativeLayout) v.findViewById(R.id.news_main_shopping_layout);
		newsLayout = (RelativeLayout) v.findViewById(R.id.news_main_news_layout);
		industryLayout = (RelativeLayout) v.findViewById(R.id.news_main_industry_layout);
		kankeLayout = (RelativeLayout) v.findViewById(R.id.news_main_kanke_layout);
		pictureLayout = (RelativeLayout) v.findViewById(R.id.news_main_picture_layout);
		recommendText = (TextView) v.findViewById(R.id.news_main_recommend);
		noviceText = (TextView) v.findViewById(R.id.news_main_novice);
		videoText = (TextView) v.findViewById(R.id.news_main_video);
		shoppingText = (TextView) v.findViewById(R.id.news_main_shopping);
		newsText = (TextView) v.findViewById(R.id.news_main_news);
		industryText = (TextView) v.findViewById(R.id.news_main_industry);
		kankeText = (TextView) v.findViewById(R.id.news_main_kanke);
		pictureText = (TextView) v.findViewById(R.id.news_main_picture);
	}

	/**
	 * Routes the search icon and every tab layout to onClick, and page changes to TabPageListener;
	 * viewPager must already be assigned, which is why onCreateView calls this only after setting
	 * the adapter.
	 */
	private void setListeners() {
		searchButton.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		noviceLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		shoppingLayout.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		industryLayout.setOnClickListener(this);
		kankeLayout.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new TabPageListener());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_news_main, null);

		bindViews(rootView);

		// Registers the broadcast receiver with the host activity; onDestroy undoes it.
		registerRefreshReceiver();

		viewPager = (ViewPager) rootView.findViewById(R.id.fragment_news_vp);
		// The adapter asks getItem for a page only when it holds no fragment for that position, so
		// page fragments are created lazily and can be rebuilt later.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return tabTitles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// The modulo leaves positions unchanged here because getCount keeps them within
				// 0..7.
				return tabTitles[position % tabTitles.length];
			}

			@Override
			public Fragment getItem(int position) {
				// Positions 0 to 7 map to tabTitles in order; the default branch is unreachable
				// under getCount and would return null.
				BaseV4Fragment fragment = null;
				switch (position) {
				case 0:
					fragment = new RecommendFragment();
					// The event is logged when a page fragment is built, not each time it is
					// shown, so a rebuilt page logs again; pages 6 and 7 log nothing.
					StatService.onEvent(activity, "Huntcar_Recommend", "淘车-推荐");
					break;
				case 1:
					fragment = new NoviceFragment();
					StatService.onEvent(activity, "Huntcar_Beginner", "淘车-小白买车");
					break;
				case 2:
					fragment = new VideoFragment();
					StatService.onEvent(activity, "Huntcar_Video", "淘车-视频");
					break;
				case 3:
					// The three article-list tabs share one fragment class and differ only in the
					// endpoint name passed to newInstance.
					fragment = NewCarsFragment.newInstance("zsmc3_daogou.x");
					StatService.onEvent(activity, "Huntcar_Guide", "淘车-导购");
					break;
				case 4:
					fragment = NewCarsFragment.newInstance("zsmc3_chexun.x");
					StatService.onEvent(activity, "Huntcar_News", "淘车-车讯");
					break;
				case 5:
					fragment = NewCarsFragment.newInstance("zsmc3_hangye.x");
					StatService.onEvent(activity, "Huntcar_Industry", "淘车-行业");
					break;
				case 6:
					fragment = new NewsPictureListFragment();
					break;
				case 7:
					fragment = new KankeFragment();
					break;
				default:
					break;
				}

				return fragment;
			}
		});

		setListeners();
		// Opens on the first page; selectedTab already starts at 1, so the offset computed next
		// belongs to that tab.
		viewPager.setCurrentItem(0);

		scrollOffset = getTabOffset();

		return rootView;
	}

	/**
	 * Keeps the tab strip in step with swipes; only onPageSelected acts, and the other two
	 * callbacks are empty.
	 */
	private class TabPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Reuses onClick with the matching tab layout, so a swipe updates selectedTab and the
			// label colors exactly as a tap would; the setCurrentItem inside onClick then targets
			// the page that is already selected.
			switch (position) {
			case 0:
				onClick(recommendLayout);
				break;
			case 1:
				onClick(noviceLayout);
				break;
			case 2:
				onClick(videoLayout);
				break;
			case 3:
				onClick(shoppingLayout);
				break;
			case 4:
				onClick(newsLayout);
				break;
			case 5:
				onClick(industryLayout);
				break;
			case 6:
				onClick(pictureLayout);
				break;
			case 7:
				onClick(kankeLayout);
				break;
			default:
				break;
			}

			// Example: landing on page 3 makes onClick set selectedTab to 4, so the strip scrolls
			// to the rdo4 dimension minus the rdo2 dimension, both read in pixels.
			scrollOffset = getTabOffset();
			tabScroller.smoothScrollTo(((int) scrollOffset) - (int) getResources().getDimension(R.dimen.rdo2), 0);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Forwards results from child screens to talkFragment, but only while page 4 is current and
	 * talkFragment is set; request codes 1001 and 1002 only refresh it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			if (viewPager.getCurrentItem() == 4 && talkFragment != null) {
				talkFragment.onRefresh();
			}
		} else if (requestCode == 1002) {
			if (viewPager.getCurrentItem() == 4 && talkFragment != null) {
				talkFragment.onRefresh();
			}
		} else if (requestCode == 5) {
			// For request codes 5 and 8, RESULT_OK replaces the edited item with the AutoTalking
			// serialized under "auto", and result code 5 removes it; any other result code changes
			// nothing.
			if (viewPager.getCurrentItem() == 4 && talkFragment != null) {
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking auto = (AutoTalking) data.getSerializableExtra("auto");
					talkFragment.replaceEditedTalking(auto);
				}
				if (resultCode == 5) {
					talkFragment.removeEditedTalking();
				}
			}
		} else if (requestCode == 8) {
			if (viewPager.getCurrentItem() == 4 && talkFragment != null) {
				if (resultCode == Activity.RESULT_OK) {
					AutoTalking auto = (AutoTalking) data.getSerializableExtra("auto");
					talkFragment.replaceEditedTalking(auto);
				}
				if (resultCode == 5) {
					talkFragment.removeEditedTalking();
				}
			}
		}
	}

	/**
	 * Each tab case sets selectedTab to its page index plus one, moves the pager, paints its own
	 * label text_red and the other seven text_color, so exactly one label stands out at a time.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		/* 点击搜索图标 */
		case R.id.news_main_recommend_search:
			// Started with startActivity and no request code, so the search screen returns nothing
			// to onActivityResult.
			Intent search = new Intent(activity, SearchSomethingActivity.class);
			startActivity(search);

			break;
		/* 点击推荐图标 */
		case R.id.news_main_recommend_layout:
			selectedTab = 1;
			viewPager.setCurrentItem(0);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_red));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_color));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_color));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_color));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_color));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_color));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_color));
			break;
		/* 点击小白买车图标 */
		case R.id.news_main_novice_layout:
			selectedTab = 2;
			viewPager.setCurrentItem(1);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_color));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_red));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_color));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_color));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_color));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_color));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_color));
			break;
		/* 点击视频图标 */
		case R.id.news_main_video_layout:
			selectedTab = 3;
			viewPager.setCurrentItem(2);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_color));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_color));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_red));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_color));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_color));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_color));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_color));
			break;
		/* 点击导购图标 */
		case R.id.news_main_shopping_layout:
			selectedTab = 4;
			viewPager.setCurrentItem(3);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_color));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_color));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_red));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_color));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_color));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_color));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_color));
			break;
		/* 点击车讯图标 */
		case R.id.news_main_news_layout:
			selectedTab = 5;
			viewPager.setCurrentItem(4);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_color));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_color));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_color));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_red));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_color));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_color));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_color));
			break;
		/* 点击行业图标 */
		case R.id.news_main_industry_layout:
			selectedTab = 6;
			viewPager.setCurrentItem(5);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_color));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_color));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_color));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_color));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_red));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_color));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_color));
			break;
		/* 点击图解图标 */
		case R.id.news_main_picture_layout:
			selectedTab = 7;
			viewPager.setCurrentItem(6);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_color));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_color));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_color));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_color));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_color));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_color));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_red));
			break;
		/* 点击侃客图标 */
		case R.id.news_main_kanke_layout:
			// The strip's last two tabs are 图解 then 侃客, so kanke is tab 8 and page 7 even though
			// its fields are declared before the picture ones.
			selectedTab = 8;
			viewPager.setCurrentItem(7);
			recommendText.setTextColor(activity.getResources().getColor(R.color.text_color));
			noviceText.setTextColor(activity.getResources().getColor(R.color.text_color));
			videoText.setTextColor(activity.getResources().getColor(R.color.text_color));
			shoppingText.setTextColor(activity.getResources().getColor(R.color.text_color));
			newsText.setTextColor(activity.getResources().getColor(R.color.text_color));
			industryText.setTextColor(activity.getResources().getColor(R.color.text_color));
			kankeText.setTextColor(activity.getResources().getColor(R.color.text_red));
			pictureText.setTextColor(activity.getResources().getColor(R.color.text_color));
			break;
		}
	}

	/**
	 * 得到切换tab时的偏移量
	 */
	private float getTabOffset() {
		// Maps the 1-based selectedTab to the matching rdo1 to rdo8 dimension in pixels; any value
		// outside 1..8 yields 0.
		float offset = 0;

		switch (selectedTab) {
		case 1:
			offset = getResources().getDimension(R.dimen.rdo1);
			break;
		case 2:
			offset = getResources().getDimension(R.dimen.rdo2);
			break;
		case 3:
			offset = getResources().getDimension(R.dimen.rdo3);
			break;
		case 4:
			offset = getResources().getDimension(R.dimen.rdo4);
			break;
		case 5:
			offset = getResources().getDimension(R.dimen.rdo5);
			break;
		case 6:
			offset = getResources().getDimension(R.dimen.rdo6);
			break;
		case 7:
			offset = getResources().getDimension(R.dimen.rdo7);
			break;
		case 8:
			offset = getResources().getDimension(R.dimen.rdo8);
			break;
		default:
			break;
		}
		return offset;
	}

	/**
	 * A com.jump_novice.refresh broadcast jumps to the 小白买车 tab by simulating a tap on its layout,
	 * which sets selectedTab to 2 and moves the pager to page 1.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.jump_novice.refresh".equals(intent.getAction())) {
				onClick(rootView.findViewById(R.id.news_main_novice_layout));
			}

		}
	};

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jump_novice.refresh");

		// Registered on the activity, so delivery does not depend on the fragment being visible;
		// rootView already exists by then because onCreateView inflates it first.
		activity.registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		if (refreshReceiver != null) {
			activity.unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onDestroy() {
		// Closes the statistics page opened in onCreate or onHiddenChanged, using the same page
		// name so the start and end calls pair up.
		unregisterRefreshReceiver();
		StatService.onPageEnd(activity, "买车帮");
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onPageStart(activity, "买车帮");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding ends the statistics page and showing starts it again, so hidden time is not
		// counted.
		if (hidden) {
			StatService.onPageEnd(activity, "买车帮");
		} else {
			StatService.onPageStart(activity, "买车帮");
		}
	}
}
