/*
 * Shows a paged grid of pictures for one car, filtered by a category chosen from four tabs and an
 * optional color chosen from a popup menu. Every load goes through loadPictures, which hands the
 * current category, color, page number and page size to a fresh CarPictureLoader. Its messages are
 * routed to messageHandler, which appends results to pictures, updates the adapter and the loading
 * widgets, and clears isLoading. Tab clicks and color picks reset pictures, pageNo, isLoading and
 * hasMore before loading again, while PictureScrollListener requests the next page when the grid
 * rests at its last item. Tapping a picture opens ImageScanAction with the whole list and the
 * tapped index.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.adapter.CarColorAdapter;
import com.norvitix.adapter.CarPictureAdapter;
import com.norvitix.api.CarDetailApi;
import com.norvitix.api.CarPictureLoader;
import com.norvitix.entity.CarStyleColor;
import com.norvitix.entity.CarPicture;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class CarPictureActivity extends BaseFragmentActivity {

	private Integer targetId;
	private String carName, image;
	private CarPictureLoader pictureLoader;
	private CarPictureAdapter pictureAdapter;
	/**
	 * pageNo is 1-based and drives the first-page versus later-page branches in messageHandler.
	 * lastVisibleItem is written by onScroll and read by onScrollStateChanged.
	 */
	private int pageNo = 1, pageSize = 20, lastVisibleItem;
	private boolean isLoading = false;
	/**
	 * colorId 0 is used when the first popup entry is chosen and is sent to the loader as is.
	 * category takes 1, 2, 3 or 6 from the tab handlers.
	 */
	private int category = 1, colorId = 0;
	private ArrayList<CarPicture> pictures = ListUtil.newArrayList();
	/**
	 * Becomes false once a later page returns no pictures, which stops scroll-triggered loads
	 * until a tab or color reset sets it back to true.
	 */
	private boolean hasMore = true;
	private List<CarStyleColor> colors = ListUtil.newArrayList();
	private PopupWindow colorPopup;
	/**
	 * Counter bumped by every loadPictures call. The loader callback compares its captured value
	 * against it to drop replies from superseded requests.
	 */
	private int requestId = 0;

	TextView appearanceTab, interiorTab, spaceTab, officialTab;
	ProgressWheel progressWheel;
	TextView messageText;
	GridView pictureGrid;
	LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_picture_main);

		initViews();
		// getInt returns 0 when the extra is missing. initViews has to run first because the
		// progress wheel and grid are used right after.
		targetId = getIntent().getExtras().getInt("id");
		carName = getIntent().getExtras().getString("name");
		image = getIntent().getExtras().getString("image");
		initActionBar(carName);
		progressWheel.setText("loading");
		progressWheel.startSpinning();
		// The adapter starts without items; messageHandler passes it the pictures list once the
		// first non-empty page arrives.
		pictureAdapter = new CarPictureAdapter(this, null, pictureGrid);
		pictureGrid.setAdapter(pictureAdapter);
		pictureGrid.setOnScrollListener(new PictureScrollListener());
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The whole accumulated list and the tapped position go to ImageScanAction, so it
				// can page across every picture loaded so far, not just the visible ones.
				Intent intent = new Intent();
				intent.putExtra("index", position);
				intent.putExtra("list", pictures);
				intent.putExtra("shareId", ""+targetId);
				intent.putExtra("shareType", 0);
				intent.putExtra("shareTitle", carName + "车系图集");
				intent.putExtra("image", image);
				intent.setClass(context, ImageScanAction.class);
				startActivity(intent);
			}
		});

		loadPictures();// 加载图片数据
		loadColors();// 加载颜色数据
	}

	private void initViews() {
		appearanceTab = (TextView) findViewById(R.id.car_picture_tv_appearance);
		appearanceTab.setOnClickListener(this);
		interiorTab = (TextView) findViewById(R.id.car_picture_tv_interior);
		interiorTab.setOnClickListener(this);
		spaceTab = (TextView) findViewById(R.id.car_picture_tv_space);
		spaceTab.setOnClickListener(this);
		officialTab = (TextView) findViewById(R.id.car_picture_tv_official);
		officialTab.setOnClickListener(this);

		progressWheel = (ProgressWheel) findViewById(R.id.car_picture_pw);
		messageText = (TextView) findViewById(R.id.car_picture_tv);
		pictureGrid = (GridView) findViewById(R.id.car_picture_gv);
		loadingLayout = (LinearLayout) findViewById(R.id.listview_loading_llyt);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "颜色").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The color popup opens only after loadColors has filled colors. Before that, or if
			// the color request failed, the menu item does nothing.
			if (colors.size() > 0)
				showColorMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<CarPicture> tempList = (List<CarPicture>) msg.obj;
				// The page is appended before the size check. An empty page adds nothing but still
				// decides between the no-data message on page 1 and the end-of-list toast on later
				// pages.
				pictures.addAll(tempList);
				if (tempList.size() > 0) {
					if (pageNo == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						pictureGrid.setVisibility(View.VISIBLE);
						pictureAdapter.setItems(pictures);
						pictureGrid.post(new Runnable() {

							@Override
							public void run() {
								pictureGrid.setSelection(0);// 让listview自动移到顶端
							}
						});

					} else {
						pictureAdapter.setItems(pictures);
						loadingLayout.setVisibility(View.GONE);
					}
				} else {
					if (pageNo == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						messageText.setText("服务器暂无数据");
						messageText.setVisibility(View.VISIBLE);
					} else {
						hasMore = false;
						loadingLayout.setVisibility(View.GONE);
						showToast("已没有更多图片");
					}
				}
				break;

			case -1:
				if (pageNo == 1) {
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					messageText.setText("连接服务器超时，请检查网络后重试");
					messageText.setVisibility(View.VISIBLE);
				} else {
					// Rolls back the increment made by the scroll listener, so the next trigger
					// asks for the same page again. For example, a failed page 3 leaves pageNo at
					// 2, and the next scroll requests 3.
					pageNo--;
					loadingLayout.setVisibility(View.GONE);
					showToast("连接服务器超时，请检查网络后重试");
				}
				break;
			}
			isLoading = false;
		}
	};

	/**
	 * 按条件加载图片
	 */
	@SuppressLint("HandlerLeak")
	private void loadPictures() {
		// A new loader is built for each request, carrying the current category, color and page.
		// Only the latest request's messages reach messageHandler.
		final int id = ++requestId;
		pictureLoader = new CarPictureLoader(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Example: a tab is tapped while page 2 is loading, so requestId moves from 2 to
				// 3. Page 2's late reply still carries id 2, so it is ignored and cannot append to
				// the freshly cleared list.
				if (id == requestId) {
					messageHandler.handleMessage(msg);
				}
			}
		});
		// Query values are read at call time, so callers must set category, colorId and pageNo
		// before calling.
		pictureLoader.setQuery(targetId, category, colorId, pageNo, pageSize);
		pictureLoader.load();
	}

	public void loadColors() {
		CarDetailApi.newInstance().getCarColors(targetId,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object data) {
						@SuppressWarnings("unchecked")
						ArrayList<CarStyleColor> colorsList = (ArrayList<CarStyleColor>) data;
						// A synthetic first entry is placed ahead of the server colors, and
						// showColorMenu relies on it sitting at position 0. Nothing is added when
						// the result is null, which leaves the menu inert.
						if (colorsList != null) {
							CarStyleColor c = new CarStyleColor();
							c.setName("全部");
							c.setValue("#e4e4e4");
							colors.add(c);
							colors.addAll(colorsList);
						}
					}

					@Override
					public void onFailure(String data) {

					}
				});
	}

	@SuppressLint("InflateParams")
	private void showColorMenu() {
		View layout = getLayoutInflater().inflate(R.layout.menu_pop_main, null);
		GridView gv = (GridView) layout.findViewById(R.id.menu_pop_gv);
		gv.setAdapter(new CarColorAdapter(CarPictureActivity.this, colors));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the synthetic entry from loadColors and has no server id, so it
				// maps to colorId 0. Other positions take the id of the matching color.
				if (position == 0) {
					colorId = 0;
				} else {
					colorId = colors.get(position).getId();
				}
				colorPopup.dismiss();

				progressWheel.startSpinning();
				progressWheel.setVisibility(View.VISIBLE);
				pictureGrid.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);
				// 清空图片数据缓存
				pictures.clear();
				// 重置分页参数
				pageNo = 1;
				// Cleared here so that a reset during an in-flight page load does not block later
				// scroll loads; the old reply is discarded by the requestId check.
				isLoading = false;
				hasMore = true;
				loadPictures();
			}
		});

		colorPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		colorPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_transparent_pop));
		colorPopup.setAnimationStyle(R.style.MenuAnim);
		colorPopup.setFocusable(true);
		colorPopup.update();
		// The popup is rebuilt on every menu tap, anchored under the action bar's custom view, and
		// made focusable so it takes focus while shown.
		colorPopup.showAsDropDown(getActionBar().getCustomView());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each tab case highlights its own tab, greys the other three and shows the wheel, then
		// resets list and paging state and reloads with its category. Only the category value and
		// the highlighted tab differ between cases.
		switch (v.getId()) {
		case R.id.car_picture_tv_appearance:
			appearanceTab.setBackgroundColor(getResources().getColor(R.color.red));
			interiorTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			spaceTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			officialTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			appearanceTab.setTextColor(getResources().getColor(R.color.white));
			interiorTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			spaceTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			officialTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			progressWheel.startSpinning();
			progressWheel.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			pictureGrid.setVisibility(View.GONE);
			
			pictures.clear();
			category = 1;
			pageNo = 1;
			isLoading = false;
			hasMore = true;
			loadPictures();
			break;

		case R.id.car_picture_tv_interior:
			interiorTab.setBackgroundColor(getResources().getColor(R.color.red));
			appearanceTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			spaceTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			officialTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			interiorTab.setTextColor(getResources().getColor(R.color.white));
			appearanceTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			spaceTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			officialTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			progressWheel.startSpinning();
			progressWheel.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			pictureGrid.setVisibility(View.GONE);
			
			pictures.clear();
			category = 2;
			pageNo = 1;
			isLoading = false;
			hasMore = true;
			loadPictures();
			break;

		case R.id.car_picture_tv_space:
			spaceTab.setBackgroundColor(getResources().getColor(R.color.red));
			interiorTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			appearanceTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			officialTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			spaceTab.setTextColor(getResources().getColor(R.color.white));
			interiorTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			appearanceTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			officialTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			progressWheel.startSpinning();
			progressWheel.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			pictureGrid.setVisibility(View.GONE);
			
			pictures.clear();
			category = 3;
			pageNo = 1;
			isLoading = false;
			hasMore = true;
			loadPictures();
			break;

		case R.id.car_picture_tv_official:
			officialTab.setBackgroundColor(getResources().getColor(R.color.red));
			interiorTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			spaceTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			appearanceTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			officialTab.setTextColor(getResources().getColor(R.color.white));
			interiorTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			spaceTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			appearanceTab.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			progressWheel.startSpinning();
			progressWheel.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			pictureGrid.setVisibility(View.GONE);
			
			pictures.clear();
			category = 6;
			pageNo = 1;
			isLoading = false;
			hasMore = true;
			loadPictures();
			break;
		}
	}

	/**
	 * 滚动事件监听
	 */
	private class PictureScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastVisibleItem = firstVisibleItem + visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// scrollState 0 is SCROLL_STATE_IDLE. Example: with 20 pictures loaded, first visible
			// item 12 and 8 items visible give lastVisibleItem 20, which equals the list size, so
			// page 2 is requested once the grid stops moving.
			if (lastVisibleItem == pictures.size() && scrollState == 0
					&& hasMore && !isLoading) {
				// isLoading的标志非常重要，可以防止重复加载。
				isLoading = true;
				loadingLayout.setVisibility(View.VISIBLE);
				pageNo++;
				loadPictures();
			}
		}
	}
}
