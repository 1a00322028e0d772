/*
 * Hosts two order lists, the buy-car orders and the seckill orders, in a two-page ViewPager under
 * a pair of tabs. Tab clicks set the pager's page. The pager in turn reports scrolls and
 * selections, which slide an indicator image under the tabs and restyle the tab labels.
 * currentPage is written in onPageSelected and tells onPageScrolled which page a scroll started
 * from.
 */
package com.norvitix.activity.special;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.circle.CirclePagerAdapter;
import com.norvitix.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户订单列表
 */
public class OrderListActivity extends BaseFragmentActivity {

	private LinearLayout backLayout;
	private RelativeLayout buyCarTab;
	private RelativeLayout seckillTab;
	private TextView buyCarText;
	private TextView seckillText;
	private ViewPager viewPager;
	private CirclePagerAdapter pagerAdapter;
	private ImageView tabIndicator;
	/**
	 * Starts at 0, the first page, and changes only when a page is selected, so during a drag it
	 * still holds the starting page.
	 */
	private int currentPage;
	/**
	 * The indicator's travel, converted from 160dp to pixels. Each page step moves the indicator
	 * by half of it.
	 */
	private int indicatorWidth;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		hideActionBar();
		initViews();
		bindListeners();
		indicatorWidth = DensityUtil.dpToPx(context, 160.0F);
		setupPager();
		// Runs after setupPager, so this limit of 2 replaces the 3 set there.
		viewPager.setOffscreenPageLimit(2);

	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.order_list_back_ll);
		buyCarTab = (RelativeLayout) findViewById(R.id.order_list_buy_car_rl);
		seckillTab = (RelativeLayout) findViewById(R.id.order_list_seckill_rl);
		buyCarText = (TextView) findViewById(R.id.order_list_buy_car);
		seckillText = (TextView) findViewById(R.id.order_list_seckill);
		tabIndicator = (ImageView) findViewById(R.id.order_list_tab);
		viewPager = (ViewPager) findViewById(R.id.order_list_viewpager);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		buyCarTab.setOnClickListener(this);
		seckillTab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_list_back_ll:
			finish();
			break;
		case R.id.order_list_buy_car_rl:// 买车订单
			// Changing the page leads to onPageSelected, which restyles the tabs and updates
			// currentPage.
			viewPager.setCurrentItem(0);
			break;
		case R.id.order_list_seckill_rl:// 秒杀订单
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private void setupPager() {

		// Page order matters: index 0 must be the buy-car list and index 1 the seckill list, to
		// match the tab clicks and the label colors in onPageSelected.
		fragments.add(new OrderListFragment());
		fragments.add(new SeckillListFragment());
		pagerAdapter = new CirclePagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
				// With two pages, position is 0 while scrolling in either direction. Both
				// branches give offset × half width. For example, width 320 at offset 0.5 gives 80
				// from either start page.
				if (currentPage == 0 && position == 0) {
					params.leftMargin = (int) (positionOffset * (indicatorWidth * 1.0 / 2)
							+ currentPage * (indicatorWidth / 2));
				} else if (currentPage == 1 && position == 0) {
					params.leftMargin = (int) (-(1 - positionOffset) * (indicatorWidth * 1.0 / 2)
							+ currentPage * (indicatorWidth / 2));
				}
				// A position other than 0 matches neither branch. In that case the margin is
				// unchanged, but the params are still reapplied.
				tabIndicator.setLayoutParams(params);
			}

			@Override
			public void onPageSelected(int position) {
				// The selected tab's label turns red and bold and the other turns gray and plain.
				// A position outside 0 and 1 changes neither label but still updates currentPage.
				switch (position) {
				case 0:
					buyCarText.setTextColor(context.getResources().getColor(R.color.red));
					buyCarText.getPaint().setFakeBoldText(true);
					seckillText.setTextColor(context.getResources().getColor(R.color.gray_color));
					seckillText.getPaint().setFakeBoldText(false);
					break;
				case 1:
					buyCarText.setTextColor(context.getResources().getColor(R.color.gray_color));
					buyCarText.getPaint().setFakeBoldText(false);
					seckillText.setTextColor(context.getResources().getColor(R.color.red));
					seckillText.getPaint().setFakeBoldText(true);
					break;

				default:
					break;
				}
				// Stored last, so each scroll that follows measures from the newly selected page.
				currentPage = position;
			}
		});
	}
}
