/*
 * Shows a two-level car picker: a brand list indexed by an A–Z side bar, plus a sliding panel with
 * the chosen brand's models and, for some callers, each model's variants. Brands come from the
 * intent's "brandcar" extra or, when that is empty, from an async request that replies through
 * handler. Tapping a brand slides the panel in, sets isCover and requests that brand's models
 * through the same handler. The "from" extra decides what a tap in the panel does: "PkActivity"
 * fetches variants via descriptionHandler and stores the picked variant in carMapList, while
 * "TiWenActivity" stores the picked model in singleCarList; both paths then close the panel and
 * finish. A rightward fling closes the panel while it is shown.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class BrandCarListActivity extends FinalActivity {

	/** 拿到系统最顶层窗口控制类 ，他有权把任何View定义在顶层 Window */
	private WindowManager windowManager;
	/** SideBar上面显示的首字母指示图 */
	private TextView dialogText;

	private BrandCarAdapter brandCarAdapter;

	/**
	 * Brands in the left list, filled from the intent extra or from a handler message while
	 * isCover is false; the item click listener indexes it by list position.
	 */
	private List<BrandCar> carList;

	// 整个内容框架
	@ViewInject(id = R.id.fragment_find_brand_llyt_content)
	LinearLayout fragment_find_brand_llyt_content;
	// 品牌listview
	@ViewInject(id = R.id.fragment_find_brand_lv)
	PinnedHeaderListView fragment_find_brand_lv;
	// 右侧A~Z控件
	@ViewInject(id = R.id.fragment_find_brand_sb)
	SelectCarBrandSideBar fragment_find_brand_sb;
	// 加载进度提示
	@ViewInject(id = R.id.fragment_find_brand_pw)
	ProgressWheel fragment_find_brand_pw;

	// 更多车款查看listview
	@ViewInject(id = R.id.fragment_find_cover_lv)
	PinnedHeaderListView fragment_find_cover_lv;
	@ViewInject(id = R.id.fragment_find_cover_pw)
	ProgressWheel fragment_find_cover_pw;
	// 车款适配器
	private BrandCoverAdapter brandCarCoverAdapter;
	/**
	 * Models of the last tapped brand, replaced on each successful handler reply while isCover is
	 * true and indexed by position when a model is tapped.
	 */
	private List<BrandCarCover> dataList;

	@ViewInject(id = R.id.ll_list)
	LinearLayout ll_list;// 加载新车属性
	@ViewInject(id = R.id.ll_cover_pp)
	LinearLayout ll_cover_pp;// 切换按钮

	/**
	 * True while the model panel is slid in; dispatchTouchEvent feeds the gesture detector only
	 * then, and a brand tap skips the slide-in animation when it is already true.
	 */
	public boolean isShow = false;
	private GestureDetector gestureDetector;

	@ViewInject(click = "onClick", id = R.id.ll_back)
	LinearLayout ll_back;

	// 是否是车款界面
	private boolean isCover = false;

	// 汽车品牌列表
	private AsyncHttpGetBrandCar getBrandCar;
	// 汽车品牌车款型号
	private AsyncHttpGetBrandCoverCar getBrandCoverCar;
	private AsyncHttpGetCarDescription getCarDescription;// 查询描述

	/**
	 * Caller tag from the "from" extra; model and variant taps compare it with "PkActivity" and
	 * "TiWenActivity", and any other value makes a model tap only save its id.
	 */
	private String comefrom;

	private String name;// 品牌名称

	/**
	 * Alias name of the last tapped model, used as the prefix of every variant label; empty until
	 * a model is tapped.
	 */
	private String kindName = "";

	private List<CarDescriptionSale> endCarsList;

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling ending more than 150 pixels to the right of its start closes the panel: from
			// x=40 to x=220 is 180 and closes it, while leftward flings never do.
			if (e2.getX() - e1.getX() > 150) {
				closeContent();
			}
			return true;
		}
	};

	@Override
	protected void onStart() {
		// Rebuilt on every start; dispatchTouchEvent uses it only while isShow is true, which
		// first needs a brand tap after onStart.
		gestureDetector = new GestureDetector(BrandCarListActivity.this,
				onGestureListener);
		super.onStart();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// For errors on the panel, the panel is also closed so the brand list is visible
			// again.
			case 0:
				if (!isCover) {
					fragment_find_brand_pw.stopSpinning();
					fragment_find_brand_pw.setVisibility(View.GONE);
				} else {
					fragment_find_cover_pw.stopSpinning();
					fragment_find_cover_pw.setVisibility(View.GONE);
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

			case 1:// 品牌
					// 车款

				if (!isCover) {
					// A non-empty list builds the brand list; an empty one only hides the spinner,
					// so the screen stays blank apart from the toast.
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
					// An empty model list closes the panel, so the user falls back to the brand
					// list.
					dataList = (List<BrandCarCover>) msg.obj;

					if (dataList.size() > 0) {

						initCoverListView();
					} else {
						fragment_find_cover_pw.stopSpinning();
						fragment_find_cover_pw.setVisibility(View.GONE);
						closeContent();
						Toast.makeText(getApplicationContext(), "服务器暂无数据",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			}

		};
	};

	@SuppressLint("HandlerLeak")
	private Handler descriptionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();

				break;
			case 1:// 具体车款
				endCarsList = (List<CarDescriptionSale>) msg.obj;
				if (endCarsList.size() > 0) {

					ll_list.setVisibility(View.VISIBLE);
					ll_cover_pp.setVisibility(View.GONE);
					// 加载新车属性
					initEndCars();
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_brand_main);

		comefrom = getIntent().getStringExtra("from");

		dialogText = (TextView) LayoutInflater.from(BrandCarListActivity.this)
				.inflate(R.layout.fragment_find_brand_listview_remind, null);
		// 不可见状态
		dialogText.setVisibility(View.INVISIBLE);

		// 获取系统窗口最顶层的管理类
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Overlay window for the side bar's letter hint; it takes no touches or focus so the list
		// beneath still gets events, and it stays attached until onDestroy removes it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				// TYPE_APPLICATION当前窗口只对当前Activity显示
				// FLAG_NOT_TOUCHABLE：窗口区域不接受任何事件
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// 向顶层窗口中安置dialogText
		windowManager.addView(dialogText, lp);

		fragment_find_brand_pw.setText("loading");
		fragment_find_brand_pw.spin();

		// The panel spinner is only labelled here; it starts spinning when initCoverData runs.
		fragment_find_cover_pw.setText("loading");

		// A non-empty list passed by the caller skips the network request.
		carList = (List<BrandCar>) getIntent().getSerializableExtra("brandcar");
		if (ListUtil.isEmpty(carList)) {
			getBrandCar = new AsyncHttpGetBrandCar(handler);
			getBrandCar.getCar();
		} else {
			initListView();
		}
	}

	/**
	 * Bound to ll_back through the click attribute of its ViewInject annotation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 此方法内初始化 品牌汽车listview **/
	private void initListView() {
		// Needs carList to be set; binds it to the list, then links the side bar both to the list
		// and to the overlay letter view.
		fragment_find_brand_pw.stopSpinning();
		fragment_find_brand_pw.setVisibility(View.GONE);
		fragment_find_brand_lv.setVisibility(View.VISIBLE);

		brandCarAdapter = new BrandCarAdapter(BrandCarListActivity.this,
				carList, fragment_find_brand_lv);

		fragment_find_brand_lv.setAdapter(brandCarAdapter);

		fragment_find_brand_lv.setOnScrollListener(brandCarAdapter);

		fragment_find_brand_lv.setPinnedHeaderView(LayoutInflater.from(
				BrandCarListActivity.this).inflate(
				R.layout.fragment_find_brand_listview_head,
				fragment_find_brand_lv, false));

		fragment_find_brand_sb.setVisibility(View.VISIBLE);

		// 右侧焦点竖向滚动条显示
		fragment_find_brand_sb.setTextView(dialogText);

		fragment_find_brand_sb.setListView(fragment_find_brand_lv);
		// 车品牌listview设置监听
		fragment_find_brand_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Set before the request so that the reply in handler goes to the model
						// branch.
						isCover = true;

						if (!isShow) {
							// 显示界面
							showContent();
						}

						// Kept for the "TiWenActivity" label, which joins the brand name with the
						// model name.
						name = carList.get(position).getName();

						// 执行具体车款查询
						initCoverData(carList.get(position).getId());
					}
				});
	}

	private void initCoverListView() {
		// Binds dataList to the panel list; what a model tap does depends on comefrom.
		fragment_find_cover_pw.stopSpinning();
		fragment_find_cover_pw.setVisibility(View.GONE);
		fragment_find_cover_lv.setVisibility(View.VISIBLE);
		// 车款适配器
		brandCarCoverAdapter = new BrandCoverAdapter(
				BrandCarListActivity.this, dataList, fragment_find_cover_lv);
		fragment_find_cover_lv.setAdapter(brandCarCoverAdapter);
		fragment_find_cover_lv.setOnScrollListener(brandCarCoverAdapter);
		fragment_find_cover_lv.setPinnedHeaderView(LayoutInflater.from(
				BrandCarListActivity.this).inflate(
				R.layout.fragment_find_cover_listview_head,
				fragment_find_cover_lv, false));
		fragment_find_cover_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The tapped model's alias id is also committed to shared preferences
						// under "cppDetailId" before the caller check, so it is saved for every
						// caller.
						kindName = dataList.get(position).getAlias_name();

						// 保存车款id
						LocalApplication.getInstance().sharereferences.edit()
								.putInt("cppDetailId", dataList.get(position).getAlias_id()).commit();

						// 判断是pk还是提问
						if (comefrom.equals("PkActivity")) {
							// 执行具体车款查询
							getCarDescription = new AsyncHttpGetCarDescription(
									descriptionHandler);
							getCarDescription.setParams(dataList
									.get(position).getAlias_id());
							getCarDescription.getDescription();
						} else if (comefrom.equals("TiWenActivity")) {
							// Entry id is left empty; with name "B" and kindName "M" the label is
							// "B M".
							String[] sts = new String[2];
							sts[0] = "";
							sts[1] = name + " " + kindName;
							LocalApplication.getInstance().singleCarList
									.add(sts);
							// Keeps only the newest entry: adding to a one-item list makes two,
							// and index 0, the older one, is dropped.
							if (LocalApplication.getInstance().singleCarList
									.size() == 2) {
								LocalApplication.getInstance().singleCarList
										.remove(0);
							}
							closeContent();
							finish();
						}
					}
				});

	}

	/**
	 * Shows the panel spinner, hides the previous models and brings back ll_cover_pp in place of
	 * any variant rows, then requests the models whose parent id is parentId; the reply reaches
	 * handler with isCover already true.
	 */
	public void initCoverData(int parentId) {

		fragment_find_cover_pw.spin();
		fragment_find_cover_pw.setVisibility(View.VISIBLE);
		fragment_find_cover_lv.setVisibility(View.GONE);
		
		ll_list.setVisibility(View.GONE);
		ll_cover_pp.setVisibility(View.VISIBLE);

		getBrandCoverCar = new AsyncHttpGetBrandCoverCar(handler);
		getBrandCoverCar.setParams(parentId);
		getBrandCoverCar.getCoverCar();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the panel shows, each event is first delivered to the views as usual and then also
		// fed to the gesture detector so that a fling can close the panel.
		if (!isShow) {
			return super.dispatchTouchEvent(ev);
		} else {
			super.dispatchTouchEvent(ev);
			return gestureDetector.onTouchEvent(ev);
		}
	}

	/** 出现内容界面 **/
	public void showContent() {
		Animation ani = AnimationUtils.loadAnimation(BrandCarListActivity.this,
				R.anim.in_from_right);
		fragment_find_brand_llyt_content.startAnimation(ani);
		fragment_find_brand_llyt_content.setVisibility(View.VISIBLE);
		isShow = true;
	}

	/** 关闭内容界面 **/
	public void closeContent() {
		// Visibility is set to GONE right after the exit animation starts, and isShow is cleared
		// so touches stop reaching the gesture detector.
		Animation ani = AnimationUtils.loadAnimation(BrandCarListActivity.this,
				R.anim.out_to_right);
		fragment_find_brand_llyt_content.startAnimation(ani);
		fragment_find_brand_llyt_content.setVisibility(View.GONE);
		isShow = false;
	}

	@SuppressLint("InflateParams")
	public void initEndCars() {
		// Clears old rows first so that a later variant reply does not add duplicates.
		ll_list.removeAllViews();
		for (int i = 0; i < endCarsList.size(); i++) {
			// Final copy of the index so the click listener reads the row it was created for.
			final int postion = i;
			LinearLayout headItem = (LinearLayout) this.getLayoutInflater()
					.inflate(R.layout.car_self_endcar_add, null);

			TextView car_set_tv_dec = (TextView) headItem
					.findViewById(R.id.car_set_tv_dec);
			car_set_tv_dec.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] sts = new String[2];
					// Stored as the id string plus a label; with kindName "M", getNian_xian()
					// returning 5 and getPinpai_desc() returning "D", the label is "M 5款D".
					sts[0] = endCarsList.get(postion).getCar_detail_id() + "";
					sts[1] = kindName + " "
							+ endCarsList.get(postion).getNian_xian() + "款"
							+ endCarsList.get(postion).getPinpai_desc();
					if (comefrom.equals("PkActivity")) {
						LocalApplication.getInstance().carMapList.add(sts);
						// carMapList keeps the two latest picks: a third add drops index 0.
						if (LocalApplication.getInstance().carMapList.size() > 2) {
							LocalApplication.getInstance().carMapList.remove(0);
						}
					} else if (comefrom.equals("TiWenActivity")) {
						LocalApplication.getInstance().singleCarList.add(sts);
						// Same rule as the model tap: singleCarList keeps only the newest entry.
						if (LocalApplication.getInstance().singleCarList.size() == 2) {
							LocalApplication.getInstance().singleCarList
									.remove(0);
						}
					}

					// 关闭界面，返回上级界面
					closeContent();
					finish();
				}
			});
			car_set_tv_dec.setText(endCarsList.get(i).getNian_xian() + "款"
					+ endCarsList.get(i).getPinpai_desc());
			ll_list.addView(headItem);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay window added in onCreate so it does not outlive the activity.
		if (windowManager != null) {
			windowManager.removeView(dialogText);
		}
	}

}
