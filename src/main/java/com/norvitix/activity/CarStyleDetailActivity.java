/*
 * Shows a car style's detail screen as three pages: description, map and set fragments held in a
 * NoScrollViewPager. The header text views switch pages through onClick, and the page-change
 * listener restyles those headers and starts per-page work. Opening the map page adds a saler
 * overlay once, provided salerList has entries by then; the set page reloads its data each time it
 * is opened. onCreate must initialise the Baidu map SDK before inflating the layout. The pager's
 * adapter keeps the fragment fields pointing at the instances actually shown, including after
 * recreation.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarPirce;
import com.norvitix.entity.CarStyleLocation;
import com.norvitix.fragment.CarStyleDescriptionFragment;
import com.norvitix.fragment.CarStyleMapFragment;
import com.norvitix.fragment.CarStyleSetFragment;
import com.norvitix.util.ListUtil;
import com.norvitix.view.NoScrollViewPager;

import java.util.List;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CarStyleDetailActivity extends FinalFragmentActivity {
	@ViewInject(click = "onClick", id = R.id.car_style_llyt_back)
	LinearLayout car_style_llyt_back;
	@ViewInject(click = "onClick", id = R.id.car_style_tv_location)
	TextView car_style_tv_location;

	@ViewInject(id = R.id.car_style_tv_title)
	TextView car_style_tv_title;

	@ViewInject(click = "onClick", id = R.id.car_style_tv_zs)
	TextView car_style_tv_zs;
	@ViewInject(click = "onClick", id = R.id.car_style_tv_map)
	TextView car_style_tv_map;
	@ViewInject(click = "onClick", id = R.id.car_style_tv_set)
	TextView car_style_tv_set;

	@ViewInject(id = R.id.car_style_vp)
	NoScrollViewPager car_style_vp;

	private CarStyleDescriptionFragment descriptionFragment;
	private CarStyleMapFragment mapFragment;
	private CarStyleSetFragment setFragment;

	/**
	 * Order matters: index 0 is description, 1 is map, 2 is set, and both onPageSelected and
	 * onClick rely on these positions.
	 */
	private List<Fragment> fragmentList = ListUtil.newArrayList();

	/**
	 * Read when the map page is selected; the overlay is only requested if this list is non-empty
	 * at that moment.
	 */
	public List<CarPirce> salerList = ListUtil.newArrayList();

	public Integer carid;
	public String name;

	public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 页面滚动状态改变事件
		public void onPageScrollStateChanged(int position) {
		}

		// 页面滚动事件
		public void onPageScrolled(int position, float positionOffset,
				int positionOffSetPixels) {
		}

		// 页面切换事件
		public void onPageSelected(int position) {
			// Each case highlights one header with the selected drawable and choose colour and
			// resets the other two to transparent with the unchoose colour.
			switch (position) {

			case 0:
				// 第一个页面
				car_style_tv_zs
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_style_tv_map.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_style_tv_set.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_style_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_style_tv_map.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_style_tv_set.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				break;
			case 1:
				// 第二个页面
				car_style_tv_map
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_style_tv_zs.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_style_tv_set.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_style_tv_map.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_style_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_style_tv_set.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				// If salerList is empty on the first visit, isAdd stays false, so a later visit
				// retries once the list has been filled.
				if (ListUtil.isNotEmpty(salerList) && !isAdd) {
					mapFragment.addSalerOverlay();
					isAdd = true;
				}
				break;
			case 2:
				// 第三个页面
				car_style_tv_set
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_style_tv_map.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_style_tv_zs.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_style_tv_set.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_style_tv_map.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_style_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				// Runs on every selection of page 2, not just the first, so the set fragment
				// reloads each time.
				setFragment.initData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set once the map overlay has been added, so repeated visits to page 1 do not add it again.
	 */
	private boolean isAdd = false;

	public CarStyleLocation carStyleLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.car_style_detail_main);
		// Bundle.getInt yields 0 when the "carid" extra is absent.
		carid = getIntent().getExtras().getInt("carid");
		name = getIntent().getExtras().getString("name");
		car_style_tv_title.setText(name);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so returning from the city picker shows the
		// newly stored city; "成都" is used when none is saved.
		car_style_tv_location.setText(LocalApplication.getInstance().sharereferences.getString("selectCity", "成都"));
	}

	private void initView() {
		descriptionFragment = new CarStyleDescriptionFragment();
		mapFragment = new CarStyleMapFragment();
		setFragment = new CarStyleSetFragment();
		fragmentList.add(descriptionFragment);
		fragmentList.add(mapFragment);
		fragmentList.add(setFragment);

		car_style_vp.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After recreation the pager restores its own instances, so keep the fields on them.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				// Without this, a restored pager would show fragments that differ from the ones
				// created in initView, and calls such as mapFragment.addSalerOverlay would reach
				// an instance that is not on screen.
				fragmentList.set(position, fragment);
				if (position == 0) {
					descriptionFragment = (CarStyleDescriptionFragment) fragment;
				} else if (position == 1) {
					mapFragment = (CarStyleMapFragment) fragment;
				} else if (position == 2) {
					setFragment = (CarStyleSetFragment) fragment;
				}
				return fragment;
			}

		});

		// The listener is attached after this call, so selecting page 0 here does not run
		// onPageSelected; the initial header styling comes from the layout.
		car_style_vp.setCurrentItem(0);

		car_style_vp.setOnPageChangeListener(new DefineOnPageChangeListener());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_style_llyt_back:
			finish();
			break;

		case R.id.car_style_tv_location:
			// 去选择城市
			Intent location = new Intent(this,
					MySetting_selectCityActivity.class);
			startActivity(location);
			break;

		// Only the page changes here; the header restyling follows through onPageSelected.
		case R.id.car_style_tv_zs:
			car_style_vp.setCurrentItem(0);
			break;
		case R.id.car_style_tv_map:
			car_style_vp.setCurrentItem(1);
			break;
		case R.id.car_style_tv_set:
			car_style_vp.setCurrentItem(2);
			break;
		}
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
