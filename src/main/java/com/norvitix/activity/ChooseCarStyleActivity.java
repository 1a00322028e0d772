/*
 * Runs a three-step car picker: it loads a brand list over HTTP, then on a brand tap slides in a
 * panel and loads that brand's series, then on a series tap loads its sale versions. Tapping a
 * version returns its name and price through setResult(1) and finishes the activity. One `handler`
 * serves both the brand and the series responses, and the isCover flag picks which one a message
 * belongs to. While the panel is shown (isShow), dispatchTouchEvent also feeds a fling detector
 * that closes it. The side bar's letter hint is a window overlay added in onCreate and removed in
 * onDestroy.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.R;
import com.norvitix.adapter.BrandCarAdapter;
import com.norvitix.adapter.BrandCoverAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCar;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.http.AsyncHttpGetBrandCar;
import com.norvitix.http.AsyncHttpGetBrandCoverCar;
import com.norvitix.http.AsyncHttpGetCarDescription;
import com.norvitix.util.ListUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.SelectCarBrandSideBar;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChooseCarStyleActivity extends FinalActivity {

	/**
	 * ll_back's click is routed to onClick below, which finishes the activity.
	 */
	@ViewInject(id = R.id.ll_back, click = "onClick")
	LinearLayout ll_back;
	@ViewInject(id = R.id.fragment_find_brand_llyt_content)
	LinearLayout fragment_find_brand_llyt_content;
	@ViewInject(id = R.id.ll_list)
	LinearLayout ll_list;
	@ViewInject(id = R.id.ll_cover_pp)
	LinearLayout ll_cover_pp;

	private AsyncHttpGetBrandCar getBrandCar;
	private AsyncHttpGetCarDescription getCarDescription;
	private List<BrandCar> carList;

	private AsyncHttpGetBrandCoverCar getBrandCoverCar;

	/**
	 * Routes handler messages: false means the brand list, true means the series list. Once a
	 * brand is tapped it is set true and no shown code resets it.
	 */
	private boolean isCover = false;
	private WindowManager windowManager;
	private TextView dialogText;
	private BrandCarAdapter brandCarAdapter;
	private BrandCoverAdapter brandCarCoverAdapter;
	private List<BrandCarCover> dataList;
	private List<CarDescriptionSale> endCarsList;
	private String kindName = "";
	private GestureDetector gestureDetector;
	/**
	 * True while fragment_find_brand_llyt_content is visible; dispatchTouchEvent and the brand
	 * item click read it.
	 */
	public boolean isShow = false;

	@Override
	protected void onStart() {
		// The detector is only used while isShow is true, and that can only happen after the list
		// is shown, so it already exists by then.
		gestureDetector = new GestureDetector(this, onGestureListener);
		super.onStart();
	}

	

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calculator_choose_main);

		// Inflated with no parent because it is attached straight to the WindowManager as its own
		// window, not to the layout.
		dialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.fragment_find_brand_listview_remind, null);
		dialogText.setVisibility(View.INVISIBLE);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Overlay for the side bar letter hint; it never takes focus or touches
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// This overlay must be removed in onDestroy, or the window is leaked when the activity
		// goes away.
		windowManager.addView(dialogText, lp);

		fragment_find_brand_pw.setText("loading");
		fragment_find_brand_pw.spin();

		// The series wheel only gets its text here; it starts spinning in initCoverData.
		fragment_find_cover_pw.setText("loading");

		// carList is only assigned by handler, so a fresh instance requests the brands; a success
		// reply arrives at handler with what == 1.
		if (ListUtil.isEmpty(carList)) {
			getBrandCar = new AsyncHttpGetBrandCar(handler);
			getBrandCar.getCar();
		} else {
			initListView();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}

	@ViewInject(id = R.id.fragment_find_brand_pw)
	ProgressWheel fragment_find_brand_pw;

	@ViewInject(id = R.id.fragment_find_brand_lv)
	PinnedHeaderListView fragment_find_brand_lv;

	@ViewInject(id = R.id.fragment_find_brand_sb)
	SelectCarBrandSideBar fragment_find_brand_sb;

	/**
	 * Called only with a non-empty carList. The adapter is also the scroll listener, so it can
	 * update the pinned header while the list scrolls.
	 */
	private void initListView() {
		fragment_find_brand_pw.stopSpinning();
		fragment_find_brand_pw.setVisibility(View.GONE);

		fragment_find_brand_lv.setVisibility(View.VISIBLE);
		brandCarAdapter = new BrandCarAdapter(this, carList,
				fragment_find_brand_lv);
		fragment_find_brand_lv.setAdapter(brandCarAdapter);
		fragment_find_brand_lv.setOnScrollListener(brandCarAdapter);
		fragment_find_brand_lv.setPinnedHeaderView(LayoutInflater
				.from(this)
				.inflate(R.layout.fragment_find_brand_listview_head,
						fragment_find_brand_lv, false));

		fragment_find_brand_sb.setVisibility(View.VISIBLE);
		// The side bar shows its touched letter in the overlay and moves fragment_find_brand_lv to
		// match.
		fragment_find_brand_sb.setTextView(dialogText);
		fragment_find_brand_sb.setListView(fragment_find_brand_lv);

		fragment_find_brand_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, android.view.View view,
							int position, long id) {
						// Set before the request so that the reply on the shared handler goes to
						// the series branch.
						isCover = true;
						if (!isShow) {
							showContent();
						}
						// position is used directly as the index into carList.
						initCoverData(carList.get(position).getId());
					}
				});
	}

	@ViewInject(id = R.id.fragment_find_cover_pw)
	ProgressWheel fragment_find_cover_pw;

	@ViewInject(id = R.id.fragment_find_cover_lv)
	PinnedHeaderListView fragment_find_cover_lv;

	private void initCoverListView() {
		fragment_find_cover_pw.stopSpinning();
		fragment_find_cover_pw.setVisibility(View.GONE);

		fragment_find_cover_lv.setVisibility(View.VISIBLE);
		brandCarCoverAdapter = new BrandCoverAdapter(this, dataList,
				fragment_find_cover_lv);
		fragment_find_cover_lv.setAdapter(brandCarCoverAdapter);
		fragment_find_cover_lv.setOnScrollListener(brandCarCoverAdapter);
		fragment_find_cover_lv.setPinnedHeaderView(LayoutInflater
				.from(this)
				.inflate(R.layout.fragment_find_cover_listview_head,
						fragment_find_cover_lv, false));

		fragment_find_cover_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, android.view.View view,
							int position, long id) {
						// Kept for the carName result built in initEndCars.
						kindName=dataList.get(position).getAlias_name();
						// commit() writes the series id synchronously under "cppDetailId" before
						// the version request starts.
						LocalApplication.getInstance().sharereferences.edit()
						.putInt("cppDetailId", dataList.get(position).getId())
						.commit(); 
						// Each tap builds a new request whose reply goes to descriptionHandler,
						// not the shared handler.
						getCarDescription = new AsyncHttpGetCarDescription(descriptionHandler);
						getCarDescription.setParams(dataList.get(position).getAlias_id());
						getCarDescription.getDescription();
					}

				});
	}
	
	/**
	 * Resets the panel to its series view: the wheel is shown, the old list is hidden, and ll_list
	 * with any earlier versions gives way to ll_cover_pp.
	 */
	public void initCoverData(int parentId){
		fragment_find_cover_pw.spin();
		fragment_find_cover_pw.setVisibility(View.VISIBLE);
		fragment_find_cover_lv.setVisibility(View.GONE);
		
		ll_list.setVisibility(View.GONE);
		ll_cover_pp.setVisibility(View.VISIBLE);
		
		// Uses the same handler as the brand request; isCover, already true, routes the reply.
		getBrandCoverCar = new AsyncHttpGetBrandCoverCar(handler);
		getBrandCoverCar.setParams(parentId);
		getBrandCoverCar.getCoverCar();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is a failed fetch, -1 a timeout and 1 a success carrying a list in obj; each
			// failure stops the wheel of the current stage.
			switch (msg.what) {
			case 0:
				if (!isCover) {
					fragment_find_brand_pw.stopSpinning();
					fragment_find_brand_pw.setVisibility(View.GONE);
				} else {
					fragment_find_cover_pw.stopSpinning();
					fragment_find_cover_pw.setVisibility(View.GONE);
					// A failed series load also slides the panel away, back to the brand list.
					closeContent();
				}
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				if (!isCover) {
					fragment_find_brand_pw.stopSpinning();
					fragment_find_brand_pw.setVisibility(View.GONE);
				} else {
					fragment_find_cover_pw.stopSpinning();
					fragment_find_cover_pw.setVisibility(View.GONE);
					closeContent();
				}
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:

				if (!isCover) {
					carList = (List<BrandCar>) msg.obj;
					if (carList.size() > 0) {
						initListView();
					} else {
						fragment_find_brand_pw.stopSpinning();
						fragment_find_brand_pw.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "服务器暂无数据",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// An empty series list leaves the panel open with no list and shows only a
					// toast.
					dataList = (List<BrandCarCover>) msg.obj;
					if (dataList.size() > 0) {
						initCoverListView();
					} else {
						fragment_find_cover_pw.stopSpinning();
						fragment_find_cover_pw.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "服务器暂无数据",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private android.view.GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(android.view.MotionEvent e1,
				android.view.MotionEvent e2, float velocityX, float velocityY) {
			// Only a rightward fling counts. For example, a press at x=100 and release at x=300
			// gives 200 > 150 and closes the panel, while a leftward fling gives a negative
			// difference.
			if (e2.getX() - e1.getX() > 150) {
				closeContent();
			}
			return true;
		};
	};

	// While the content panel is shown, touches also feed the swipe-to-close detector
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isShow) {
			return super.dispatchTouchEvent(ev);
		} else {
			// The event still reaches the views, so lists stay usable, but the detector's result
			// becomes the return value.
			super.dispatchTouchEvent(ev);
			return gestureDetector.onTouchEvent(ev);
		}
	}

	public void showContent() {
		fragment_find_brand_llyt_content.startAnimation(AnimationUtils
				.loadAnimation(this, R.anim.in_from_right));
		fragment_find_brand_llyt_content.setVisibility(View.VISIBLE);
		isShow = true;
	}

	public void closeContent() {
		// The exit animation starts first, then the view is set GONE so it is not drawn after the
		// animation ends.
		fragment_find_brand_llyt_content.startAnimation(AnimationUtils
				.loadAnimation(this, R.anim.out_to_right));
		fragment_find_brand_llyt_content.setVisibility(View.GONE);
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// windowManager is only set in onCreate just before the overlay is added, so non-null
		// means the overlay is attached.
		if (windowManager != null) {
			windowManager.removeView(dialogText);
		}
	}

	/**
	 * Rebuilds ll_list from endCarsList on each call; removeAllViews stops rows from an earlier
	 * series from piling up.
	 */
	@SuppressLint("InflateParams")
	public void initEndCars() {
		ll_list.removeAllViews();
		for (int i = 0; i < endCarsList.size(); i++) {
			// The anonymous listener can only capture a final copy of the loop index.
			final int postion=i;
			LinearLayout headItem = (LinearLayout) this.getLayoutInflater()
					.inflate(R.layout.car_self_endcar_add, null);
			TextView car_set_tv_dec = (TextView) headItem.findViewById(R.id.car_set_tv_dec);
			car_set_tv_dec.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeContent();
					Intent data = new Intent();
					// For example, with kindName "S", nian_xian "N" and pinpai_desc "D" the extra
					// is "S N款D".
					data.putExtra("carName",kindName + " " + endCarsList.get(postion).getNian_xian() + "款"+ endCarsList.get(postion).getPinpai_desc());
					data.putExtra("carPrice",endCarsList.get(postion).getJia_ge());
					// The caller receives result code 1 with the carName and carPrice extras.
					setResult(1, data);
					finish();
				}
			});
			car_set_tv_dec.setText(endCarsList.get(i).getNian_xian()+ "款"+ endCarsList.get(i).getPinpai_desc());
			ll_list.addView(headItem);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler descriptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only -1 and 1 are handled; what 0 and an empty list change nothing, so the series
			// list stays visible.
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				endCarsList = (List<CarDescriptionSale>) msg.obj;
				if (endCarsList.size() > 0) {
					ll_list.setVisibility(View.VISIBLE);
					ll_cover_pp.setVisibility(View.GONE);
					initEndCars();
				}
				break;
			default:
				break;
			}
		}
	};
}
