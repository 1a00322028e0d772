/*
 * Shows a swipeable full-screen gallery of car pictures handed over by the launching intent, along
 * with a start position and share fields. Each page is a PictureStoriesFragment built on demand by
 * the inner FragmentPagerAdapter, which reads the shared pictures list for both the page count and
 * each page's URL. A caption in the form "position/total  description" is written once for the
 * start page and then rewritten by onPageSelected on every swipe. The fragments call back into
 * onPictureClick, which shows or hides the header bar and caption together, and leaving by either
 * back route plays a fade animation.
 */
package com.norvitix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.fragment.PictureStoriesFragment;

import java.util.List;

/**
 * The activity is its own page-change listener and is also handed to every fragment as its image
 * click listener.
 */
public class PictureStoriesAction extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, PictureStoriesFragment.ImageClickListener {
	/**
	 * Set only in initViews and never replaced, so adapter positions and page indexes from the
	 * pager index straight into this list.
	 */
	private List<CarStylePicture> pictures;
	private PictureStoriesPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Zero-based start page from the intent, defaulting to 0; the caption code calls
	 * pictures.get(index), so the launcher must pass a value below the list size.
	 */
	private int index;
	private TextView descText;
	private RelativeLayout backLayout;
	private View actionBarView;
	private TextView titleText;
	private String title;
	/**
	 * shareId, shareTitle and image are not used here, only forwarded unchanged to each page
	 * fragment.
	 */
	private String shareId;
	private String shareTitle;
	private String image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_stories_action);
		hideActionBar();
		initViews();
	}

	private void initViews() {
		// Unchecked cast: the caller must put a serializable List of CarStylePicture under "list".
		pictures = (List<CarStylePicture>) getIntent().getSerializableExtra(
				"list");
		// 调用方没有图片时不传 list：无图可看，直接关闭
		if (pictures == null) {
			finish();
			return;
		}
		index = getIntent().getIntExtra("index", 0);
		shareId = getIntent().getStringExtra("shareId");
		shareTitle = getIntent().getStringExtra("shareTitle");
		image = getIntent().getStringExtra("image");
		title = getIntent().getStringExtra("title");
		actionBarView = findViewById(R.id.picture_stories_actionbar);
		backLayout = (RelativeLayout) findViewById(R.id.picture_stories_back_layout);
		titleText = (TextView) findViewById(R.id.picture_stories_title);
		descText = (TextView) findViewById(R.id.picture_stories_desc);
		viewPager = (ViewPager) findViewById(R.id.picture_stories_viewpager);
		pagerAdapter = new PictureStoriesPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The jump happens before this activity is registered as listener, so onPageSelected does
		// not report it and the caption below is built by hand.
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(this);
		titleText.setText(title);
		// Example: index 2 in a list of 5 whose picture has an empty description gives "3/5  "; a
		// null description is treated the same way by TextUtils.isEmpty.
		descText.setText((index + 1) + "/" + pictures.size() + "  "
				+ (TextUtils.isEmpty(pictures.get(index).getDesc()) ? "" :
					pictures.get(index).getDesc()));
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Must follow finish() so the fade replaces the default exit animation.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// arg0 is the zero-based selected page, so it is shown as arg0 + 1, in the same format as
		// the initial caption.
		descText.setText((arg0 + 1) + "/" + pictures.size() + "  "
				+ (TextUtils.isEmpty(pictures.get(arg0).getDesc()) ? "" :
					pictures.get(arg0).getDesc()));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPictureClick() {
		// Only the header bar's state is checked; the caption is set to match it, so the two
		// toggle as a pair.
		if (actionBarView.getVisibility() == View.VISIBLE) {
			actionBarView.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
		} else {
			actionBarView.setVisibility(View.VISIBLE);
			descText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
	 * when a page has no fragment yet.
	 */
	private class PictureStoriesPagerAdapter extends FragmentPagerAdapter {
		@Override
		public Fragment getItem(int arg0) {
			return createFragment(arg0);
		}

		public PictureStoriesPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public PictureStoriesFragment createFragment(int position) {
			// Passing the outer activity wires every page's taps to onPictureClick.
			return PictureStoriesFragment.newInstance(pictures.get(position).getUrl(), 
					position, shareId, shareTitle, image, PictureStoriesAction.this);
		}

		@Override
		public int getCount() {
			return pictures.size();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the fade applies to the finishing transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
