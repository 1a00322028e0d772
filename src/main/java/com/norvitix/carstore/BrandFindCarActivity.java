/*
 * Lets the user pick a car brand and returns it to the caller. Brand data is loaded via CarApi
 * into a pinned-header list with an A-Z side bar, and the picked brand's id is returned under
 * cppId with result code 1 before the activity finishes. The side bar shows the current letter in
 * a floating TextView, added to the WindowManager in initViews and removed in onDestroy. Taps on
 * the hot brands come back through onHotBrandClick from the adapter; other list taps are mapped by
 * position in onItemClick.
 */
package com.norvitix.carstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.BrandFindAdapter;
import com.norvitix.api.CarApi;
import com.norvitix.entity.ChooseCar;
import com.norvitix.entity.CollectCar;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.SelectCarBrandSideBar;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

/**
 * 品牌
 * 
 */
public class BrandFindCarActivity extends BaseActivity implements BrandFindAdapter.BrandFindListener {
	//控件
	private PinnedHeaderListView brandListView;

	private PinnedHeaderListView coverListView;

	private SelectCarBrandSideBar sideBar;// 侧边字母栏
	private TextView remindView;// 提醒字母栏
	private WindowManager windowManager;

	//适配器
	private BrandFindAdapter brandAdapter;

	//实体
	private ChooseCar chooseCar;

	private List<CollectCar> collectCars;// 收藏

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_find_car);
		initUIAcionBar("品牌");

		initViews();

		loadCarBrands();
		//setitem-----品牌id
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击跳转需要带上 品牌id
				Intent intent=new Intent();

				// Position 0 is the no-brand-limit row and returns "0"; position 1 returns result
				// 1 with no cppId. From position 2 onward, rows map to allList shifted by two, so
				// position 5 returns allList.get(3).
				if (position==0){//不限品牌的点击   ;同时传的cpp_id是0;
					intent.putExtra("cppId","0");
				}
				if (position>1){//position -2  跳过列表前两项
					intent.putExtra("cppId",chooseCar.allList.get(position-2).getId());
				}
				setResult(1,intent);
				finish();
			}
		});
	}

	private void initViews() {
		brandListView = (PinnedHeaderListView) findViewById(R.id.fragment_find_brand_lv);
		sideBar = (SelectCarBrandSideBar) findViewById(R.id.fragment_find_brand_sb);
		coverListView = (PinnedHeaderListView) findViewById(R.id.fragment_find_cover_lv);


		collectCars = ListUtil.newArrayList();

		// The letter overlay is inflated without a parent and starts hidden; the side bar shows
		// the current letter in it once loading succeeds.
		remindView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.fragment_find_brand_listview_remind, null);
		remindView.setVisibility(View.INVISIBLE);
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		// The overlay window is not touchable or focusable, so touches and focus pass through to
		// the list and side bar beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(remindView, lp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(windowManager != null){
			// The overlay was added directly to the WindowManager, so it has to be removed here or
			// it outlives the activity's window.
			windowManager.removeView(remindView);
		}
	}
	private void loadCarBrands() {
		showProcessDilaog();

		CarApi.getInstance().loadHotBrands(new ResponseCallback() {
			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				// allList feeds the alphabetical rows and hotlist the hot-brand part; both the
				// click handler and onHotBrandClick index into this object.
				chooseCar = (ChooseCar) response;

				brandAdapter = new BrandFindAdapter(BrandFindCarActivity.this, chooseCar.allList, chooseCar.hotlist, BrandFindCarActivity.this);
				brandListView.setAdapter(brandAdapter);
				// The adapter also acts as the scroll listener, which lets it update the pinned
				// header as the list scrolls.
				brandListView.setOnScrollListener(brandAdapter);
				brandListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.fragment_find_brand_listview_head, brandListView, false));

				brandListView.setVisibility(View.VISIBLE);

				// 设置右侧[A-Z]快速导航栏
				sideBar.setVisibility(View.VISIBLE);
				// The side bar stays hidden until data arrives, so it is only linked to the
				// overlay and the list after a successful load.
				sideBar.setTextView(remindView);
				sideBar.setListView(brandListView);
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				// On failure the list is never given an adapter; only the dialog is dismissed and
				// the error toasted.
				showToast(error);
			}
		});
	}

	@Override
	public void onHotBrandClick(int position) {
		//热门品牌点击
		Intent intent=new Intent();
		// The position indexes hotlist directly, with no offset unlike the main list's clicks.
		intent.putExtra("cppId",chooseCar.hotlist.get(position).getId());
		setResult(1,intent);
		finish();
	}
}
