/*
 * Shows a list of car brands with a letter side bar, and a panel that slides in from the right
 * with the covers of the tapped brand; tapping a cover saves it to history and opens
 * CarDetailActivity. A hand icon toggles a drop-down of followed cars. When logged in, that list
 * comes from a Base64-wrapped server request; otherwise it comes from the local store, with one
 * description request per shown car. Background results arrive on Handlers keyed by msg.what. The
 * isCover flag decides whether a result on the shared handler is brands or covers, and
 * mainActivity.isShow tracks the panel. Touch events forwarded by MainActivity let the user drag
 * the panel right to close it.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.CarDetailActivity;
import com.norvitix.activity.MainActivity;
import com.norvitix.activity.MyLoginActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.BrandCarAdapter;
import com.norvitix.adapter.BrandCoverAdapter;
import com.norvitix.adapter.CollectCarAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.CollectCar;
import com.norvitix.http.AsyncHttpGetBrandCar;
import com.norvitix.http.AsyncHttpGetBrandCoverCar;
import com.norvitix.http.AsyncHttpGetLocalCarDescription;
import com.norvitix.http.AsyncHttpPostCheckCollect;
import com.norvitix.service.CarHistoryService;
import com.norvitix.service.CollectCarService;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.SelectCarBrandSideBar;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAttach must run before onCreateView, because every view callback uses mainActivity; the cast
 * fails if the host activity is not a MainActivity.
 */
public class FindBrandFragment extends Fragment {
	private MainActivity mainActivity;// 上下文

	private PinnedHeaderListView fragment_find_brand_lv;// 汽车品牌
	private SelectCarBrandSideBar fragment_find_brand_sb;// 滑动条
	private ProgressWheel fragment_find_brand_pw;// 加载
	private LinearLayout fragment_find_brand_llyt_content;// 汽车品牌界面顶层

	private PinnedHeaderListView fragment_find_cover_lv;// 汽车品牌封面
	private ProgressWheel fragment_find_cover_pw;// 加载

	private LinearLayout fragment_find_brand_llyt_collect;// 收藏内容
	private ImageView fragment_find_brand_iv_hand;// 小手
	private ProgressWheel collect_pw;// 加载
	private LinearLayout collect_llyt_content;// 收藏内容
	private ListView collect_lv;// 收藏

	private AsyncHttpGetBrandCar getBrandCar;// 车款车型品牌列表
	private AsyncHttpGetLocalCarDescription getLocalCarDescription;// 获取本地车描述
	private AsyncHttpPostCheckCollect postCheckCollect;// 获取车列表
	private BrandCarAdapter brandCarAdapter;// 汽车品牌适配器
	private AsyncHttpGetBrandCoverCar getBrandCoverCar;// 车款车型品牌封面列表
	private BrandCoverAdapter brandCarCoverAdapter;// 车款车型品牌封面适配器
	private CollectCarAdapter collectCarAdapter;// 我关注的车适配器

	private TextView dialogText;// 字母提示
	private WindowManager windowManager;// 布局设置

	/**
	 * Routes results on the shared handler. It is set true on the first brand tap and reset only
	 * in onDestroy, so every later result goes to the cover branch.
	 */
	private boolean isCover = false;// 是否是封面
	/**
	 * Flipped by each tap on the hand icon. It is also reset to false whenever a collect load
	 * times out, fails or returns nothing, so the next tap opens the drop-down again.
	 */
	private boolean isCollect = false;// 收藏栏是否展开
	/**
	 * startLeft and middle are measured once, from the panel's position at the first forwarded
	 * touch, and are never recomputed.
	 */
	private boolean isTouch = false;// 是否已记录顶层初始位置

	/**
	 * Holds at most two cars, the ones bound to collect_lv; item clicks index into it with the
	 * adapter position.
	 */
	private List<CollectCar> collectList;// 收藏
	private List<CollectCar> collectTmpList;// 收藏缓存
	private List<CollectCar> list;// 本地全部收藏
	private List<BrandCarCover> dataList;// 封面

	private Animation downAnimation;// 下降动画
	private Animation upAnimation;// 上升动画

	/**
	 * Index into collectList of the car whose description is being fetched; it is reset to 0
	 * before each local load.
	 */
	private int requestPostion = 0;// 本地车请求位置

	private int startLeft;// 顶层左坐标开始的位置
	/**
	 * The close threshold lies one third of the way from startLeft to the screen width, e.g.
	 * startLeft 200 and screenW 1080 give 200 + 880 / 3 = 493.
	 */
	private int middle;// 界面中间

	/**
	 * lastX moves on only when a horizontal drag step is applied, while lastY is set only on
	 * ACTION_DOWN, so dy is always measured from the press point.
	 */
	private int lastX;// 上次移动的横坐标
	private int lastY;// 上次移动的纵坐标

	private MainActivity.FragmentOnTouchListener onTouchListener;// activity拦截touch事件层

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_brand_main,
				container, false);

		fragment_find_brand_lv = (PinnedHeaderListView) view
				.findViewById(R.id.fragment_find_brand_lv);
		fragment_find_brand_sb = (SelectCarBrandSideBar) view
				.findViewById(R.id.fragment_find_brand_sb);
		fragment_find_brand_pw = (ProgressWheel) view
				.findViewById(R.id.fragment_find_brand_pw);
		fragment_find_brand_llyt_content = (LinearLayout) view
				.findViewById(R.id.fragment_find_brand_llyt_content);

		fragment_find_cover_lv = (PinnedHeaderListView) view
				.findViewById(R.id.fragment_find_cover_lv);
		fragment_find_cover_pw = (ProgressWheel) view
				.findViewById(R.id.fragment_find_cover_pw);

		fragment_find_brand_llyt_collect = (LinearLayout) view
				.findViewById(R.id.fragment_find_brand_llyt_collect);
		fragment_find_brand_iv_hand = (ImageView) view
				.findViewById(R.id.fragment_find_brand_iv_hand);
		collect_pw = (ProgressWheel) view.findViewById(R.id.collect_pw);
		collect_llyt_content = (LinearLayout) view
				.findViewById(R.id.collect_llyt_content);
		collect_lv = (ListView) view.findViewById(R.id.collect_lv);

		// 监听touch事件
		onTouchListener = new MainActivity.FragmentOnTouchListener() {

			// Every path returns false, so this listener only watches and moves the panel; it
			// never reports the event as consumed.
			@Override
			public boolean onTouch(MotionEvent ev) {
				if (!isTouch) {
					startLeft = fragment_find_brand_llyt_content.getLeft();

					isTouch = true;
					middle = startLeft
							+ (LocalApplication.getInstance().screenW - startLeft)
							/ 3;
				}

				// Only touches to the right of the panel's start and more than 85 dp below the top
				// of the screen move the panel.
				if (ev.getRawX() > startLeft
						&& ev.getRawY() > DensityUtil.dip2px(mainActivity, 85)) {
					int action = ev.getAction();

					switch (action) {
					case MotionEvent.ACTION_DOWN:// down事件

						// 记录当前x,y坐标
						lastX = (int) ev.getRawX();
						lastY = (int) ev.getRawY();

						break;
					case MotionEvent.ACTION_MOVE:// move事件

						int dx = (int) ev.getRawX() - lastX;
						int dy = (int) ev.getRawY() - lastY;

						// 如果左右滑动距离大于10，上下小于20
						if (Math.abs(dx) > 10 && Math.abs(dy) < 20) {
							int l = fragment_find_brand_llyt_content.getLeft()
									+ dx;
							int t = fragment_find_brand_llyt_content.getTop();
							int r = fragment_find_brand_llyt_content.getRight()
									+ dx;
							int b = fragment_find_brand_llyt_content
									.getBottom();

							// 重新绘制拖拽后的坐标布局
							if (startLeft <= l) {
								fragment_find_brand_llyt_content.layout(l, t, r,
										b);
							}

							// 重新记录上一次的x坐标
							lastX = (int) ev.getRawX();

							// Once the dragged left edge passes the one-third mark, the panel
							// closes at once instead of following the finger.
							if (l > middle) {
								closeContent();
							}
						}

						break;
					}
				}

				return false;
			}
		};

		// Touches reach this fragment only through MainActivity, which calls the registered
		// listener.
		mainActivity.registerFragmentOnTouchListener(onTouchListener);
		// 选中监听
		collect_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mainActivity, CarDetailActivity.class);
				intent.putExtra("id", collectList.get(position).getId());
				intent.putExtra("name", collectList.get(position)
						.getAlias_name());
				startActivity(intent);
			}
		});

		downAnimation = AnimationUtils.loadAnimation(mainActivity,
				R.anim.in_from_top);
		downAnimation.setAnimationListener(new Animation.AnimationListener() {

			// The side bar is hidden and the drop-down made visible as the slide-down starts, so
			// the drop-down is drawn during the animation.
			@Override
			public void onAnimationStart(Animation animation) {
				fragment_find_brand_sb.setVisibility(View.GONE);
				fragment_find_brand_llyt_collect.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		upAnimation = AnimationUtils.loadAnimation(mainActivity,
				R.anim.out_to_top);
		upAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The drop-down is hidden only after the slide-up ends, so it stays visible while it
			// moves out; then the side bar returns.
			@Override
			public void onAnimationEnd(Animation animation) {
				fragment_find_brand_llyt_collect.setVisibility(View.GONE);
				fragment_find_brand_sb.setVisibility(View.VISIBLE);
			}
		});

		fragment_find_brand_iv_hand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored loginState picks the data source. Either way, isCollect decides
				// whether this tap opens or closes the drop-down.
				if (LocalApplication.getInstance().sharereferences.getBoolean(
						"loginState", false)) {
					if (!isCollect) {
						fragment_find_brand_llyt_collect
								.startAnimation(downAnimation);
						isCollect = true;
						initCollect();
					} else {
						fragment_find_brand_llyt_collect
								.startAnimation(upAnimation);
						isCollect = false;
					}
				} else {
					if (!isCollect) {
						fragment_find_brand_llyt_collect
								.startAnimation(downAnimation);
						isCollect = true;
						// Restarts the description chain from the first local car.
						requestPostion = 0;
						initLocalCollect();
					} else {
						fragment_find_brand_llyt_collect
								.startAnimation(upAnimation);
						isCollect = false;
					}
				}
			}
		});

		// The brand spinner runs at once for the first load. The cover spinner only gets its text
		// here and starts spinning in initCoverData.
		fragment_find_brand_pw.setText("loading");
		fragment_find_brand_pw.spin();
		fragment_find_cover_pw.setText("loading");

		collectList = ListUtil.newArrayList();
		// The letter hint is added as its own window that cannot take focus or touches, so it
		// never blocks the list under it; the side bar drives it, and onDestroy removes it.
		dialogText = (TextView) LayoutInflater.from(mainActivity).inflate(
				R.layout.fragment_find_brand_listview_remind, null);
		dialogText.setVisibility(View.INVISIBLE);
		// 初始化windows参数
		windowManager = (WindowManager) mainActivity
				.getSystemService(Context.WINDOW_SERVICE);
		// 设置布局参数
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(dialogText, lp);// 添加窗口

		// Brand data cached in MainActivity is reused, so a recreated fragment skips the network
		// request.
		if (ListUtil.isEmpty(mainActivity.dataList)) {
			getBrandCar = new AsyncHttpGetBrandCar(handler);
			getBrandCar.getCar();
		} else {
			initListView();
		}
		return view;
	}

	// 初始化收藏
	private void initCollect() {
		collect_pw.setVisibility(View.VISIBLE);
		collect_pw.spin();
		collect_llyt_content.setVisibility(View.GONE);
		collectList.clear();

		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid = LocalApplication.getInstance().sharereferences
						.getString("uid", "");
				String session = LocalApplication.getInstance().sharereferences
						.getString("session", "");

				JSONObject json = new JSONObject();
				try {
					json.put("uid", uid);
					json.put("type", 0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The envelope quotes the session but not the uid. The whole string is passed
				// through Base64Util.base64Encode before it is sent.
				String param = "{msgType:" + 113 + ",session:'" + session
						+ "',uid:" + uid + ",clientType:1,param:"
						+ json.toString() + "}";
				// getBytes uses the platform default charset before encoding.
				String codeParam = Base64Util.base64Encode(param.getBytes());

				postCheckCollect = new AsyncHttpPostCheckCollect(collectHandler);
				postCheckCollect.setParams(codeParam);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler collectHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				collect_pw.stopSpinning();
				collect_pw.setVisibility(View.GONE);
				mainActivity.showToast("连接服务器超时，请检查网络后重试");
				fragment_find_brand_llyt_collect.startAnimation(upAnimation);
				isCollect = false;
				break;
			case 1:
				collectTmpList = (List<CollectCar>) msg.obj;

				collect_pw.stopSpinning();
				collect_pw.setVisibility(View.GONE);
				if (collectTmpList.size() > 0) {
					collect_llyt_content.setVisibility(View.VISIBLE);
					// The server path keeps the last two entries, e.g. with 5 results it takes
					// indices 3 and 4, whereas the local path keeps the first two.
					if (collectTmpList.size() > 2) {
						collectList
								.add(collectTmpList.get(collectTmpList.size() - 2));
						collectList
								.add(collectTmpList.get(collectTmpList.size() - 1));
					} else {
						collectList.addAll(collectTmpList);
					}

					// The adapter is built once and then refilled through replaceItems on later
					// loads.
					if (collectCarAdapter == null) {
						collectCarAdapter = new CollectCarAdapter(mainActivity,
								collectList, collect_lv);
						collect_lv.setAdapter(collectCarAdapter);
					} else {
						collectCarAdapter.replaceItems(collectList);
					}
				} else {
					fragment_find_brand_llyt_collect.startAnimation(upAnimation);
					isCollect = false;
					Toast.makeText(mainActivity, "你还没有关注车辆",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				String info = (String) msg.obj;
				collect_pw.stopSpinning();
				collect_pw.setVisibility(View.GONE);
				mainActivity.showToast(info);
				fragment_find_brand_llyt_collect.startAnimation(upAnimation);
				isCollect = false;

				// Code 2 clears each stored login field with its own commit, then opens the login
				// screen.
				LocalApplication.getInstance().sharereferences.edit()
						.putBoolean("loginState", false).commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("uid", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("session", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("sex", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("nick", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("headUrl", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("phone", "").commit();

				Intent intent = new Intent(mainActivity, MyLoginActivity.class);
				startActivity(intent);
				break;
			}
		};
	};

	// 初始化本地收藏
	private void initLocalCollect() {
		collect_pw.setVisibility(View.VISIBLE);
		collect_pw.spin();
		collect_llyt_content.setVisibility(View.GONE);
		collectList.clear();

		list = CollectCarService.getInstance().queryByAll();

		if (list.size() > 0) {
			if (list.size() > 2) {
				collectList.add(list.get(0));
				collectList.add(list.get(1));
			} else {
				collectList.addAll(list);
			}

			loadLocalCollect();
		} else {
			fragment_find_brand_llyt_collect.startAnimation(upAnimation);
			isCollect = false;
			Toast.makeText(mainActivity, "你还没有关注车辆", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 加载本地收藏
	private void loadLocalCollect() {
		getLocalCarDescription = new AsyncHttpGetLocalCarDescription(
				localCollectHandler, collectList.get(requestPostion));
		getLocalCarDescription.setParams(collectList.get(requestPostion)
				.getId());
		getLocalCarDescription.getDescription();
	}

	@SuppressLint("HandlerLeak")
	private Handler localCollectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				collect_pw.stopSpinning();
				collect_pw.setVisibility(View.GONE);
				mainActivity.showToast("连接服务器超时，请检查网络后重试");
				fragment_find_brand_llyt_collect.startAnimation(upAnimation);
				isCollect = false;
				break;
			case 1:
				requestPostion += 1;
				if (requestPostion < collectList.size()) {
					loadLocalCollect();
				} else {
					collect_pw.stopSpinning();
					collect_pw.setVisibility(View.GONE);
					collect_llyt_content.setVisibility(View.VISIBLE);

					if (collectCarAdapter == null) {
						collectCarAdapter = new CollectCarAdapter(mainActivity,
								collectList, collect_lv);
						collect_lv.setAdapter(collectCarAdapter);
					} else {
						collectCarAdapter.replaceItems(collectList);
					}
				}
				break;
			}
		};
	};

	// 初始化数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				if (!isCover) {
					fragment_find_brand_pw.stopSpinning();
					fragment_find_brand_pw.setVisibility(View.GONE);
				} else {
					fragment_find_cover_pw.stopSpinning();
					fragment_find_cover_pw.setVisibility(View.GONE);
					closeContent();
				}
				mainActivity.showToast("连接服务器超时，请检查网络后重试");
				break;
			case 0:
				if (!isCover) {
					fragment_find_brand_pw.stopSpinning();
					fragment_find_brand_pw.setVisibility(View.GONE);
				} else {
					fragment_find_cover_pw.stopSpinning();
					fragment_find_cover_pw.setVisibility(View.GONE);
					closeContent();
				}
				mainActivity.showToast("获取数据失败");
				break;
			case 1:
				if (!isCover) {
					// Stored on the activity, so onCreateView can reuse it later.
					mainActivity.dataList = (List) msg.obj;
					if (mainActivity.dataList.size() > 0) {
						initListView();
					} else {
						fragment_find_brand_pw.stopSpinning();
						fragment_find_brand_pw.setVisibility(View.GONE);
						mainActivity.showToast("服务器暂无数据");
					}
				} else {
					dataList = (List<BrandCarCover>) msg.obj;
					if (dataList.size() > 0) {
						initCoverListView();
					} else {
						fragment_find_cover_pw.stopSpinning();
						fragment_find_cover_pw.setVisibility(View.GONE);
						closeContent();
						mainActivity.showToast("服务器暂无数据");
					}
				}
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (windowManager != null) {
			windowManager.removeView(dialogText);// 移除布局
		}
		isCover = false;
		mainActivity.isShow = false;
	}

	/**
	 * The adapter also serves as scroll listener, which the pinned header list uses to update its
	 * header; the side bar gets the hint view and the list it scrolls.
	 */
	private void initListView() {
		fragment_find_brand_pw.stopSpinning();
		fragment_find_brand_pw.setVisibility(View.GONE);
		fragment_find_brand_lv.setVisibility(View.VISIBLE);
		fragment_find_brand_iv_hand.setVisibility(View.VISIBLE);
		brandCarAdapter = new BrandCarAdapter(mainActivity,
				mainActivity.dataList, fragment_find_brand_lv);
		fragment_find_brand_lv.setAdapter(brandCarAdapter);
		fragment_find_brand_lv.setOnScrollListener(brandCarAdapter);
		fragment_find_brand_lv
				.setPinnedHeaderView(LayoutInflater.from(mainActivity).inflate(
						R.layout.fragment_find_brand_listview_head,
						fragment_find_brand_lv, false));
		fragment_find_brand_sb.setVisibility(View.VISIBLE);
		fragment_find_brand_sb.setTextView(dialogText);
		fragment_find_brand_sb.setListView(fragment_find_brand_lv);
		// 选中监听
		fragment_find_brand_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before the request so its result on the shared handler is taken as covers.
				isCover = true;
				// The panel animates in only if it is not already shown; otherwise only its
				// content is reloaded.
				if (!mainActivity.isShow) {
					showContent();
				}
				initCoverData(mainActivity.dataList.get(position).getId());
			}
		});
	}

	/**
	 * Hides the old cover list behind the spinner, then asks for the covers under parentId;
	 * initCoverListView binds the result.
	 */
	public void initCoverData(int parentId) {
		fragment_find_cover_pw.spin();
		fragment_find_cover_pw.setVisibility(View.VISIBLE);
		fragment_find_cover_lv.setVisibility(View.GONE);
		getBrandCoverCar = new AsyncHttpGetBrandCoverCar(handler);
		getBrandCoverCar.setParams(parentId);
		getBrandCoverCar.getCoverCar();
	}

	private void initCoverListView() {
		fragment_find_cover_pw.stopSpinning();
		fragment_find_cover_pw.setVisibility(View.GONE);
		fragment_find_cover_lv.setVisibility(View.VISIBLE);
		brandCarCoverAdapter = new BrandCoverAdapter(mainActivity, dataList,
				fragment_find_cover_lv);
		fragment_find_cover_lv.setAdapter(brandCarCoverAdapter);
		fragment_find_cover_lv.setOnScrollListener(brandCarCoverAdapter);
		fragment_find_cover_lv
				.setPinnedHeaderView(LayoutInflater.from(mainActivity).inflate(
						R.layout.fragment_find_cover_listview_head,
						fragment_find_cover_lv, false));
		// 选中监听
		fragment_find_cover_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stamps the current time on the cover and saves it to history before opening
				// details, which are keyed by alias id, not by id.
				BrandCarCover carCover = dataList.get(position);
				carCover.setCreate_time(new Date());
				// 保存到历史记录数据库
				CarHistoryService.getInstance().insertCarHistory(carCover);
				Intent intent = new Intent(mainActivity, CarDetailActivity.class);
				intent.putExtra("id", dataList.get(position).getAlias_id());
				intent.putExtra("name", dataList.get(position).getAlias_name());
				startActivity(intent);
			}
		});
	}

	// 显示界面
	public void showContent() {
		fragment_find_brand_llyt_content.setVisibility(View.VISIBLE);
		fragment_find_brand_llyt_content.startAnimation(AnimationUtils
				.loadAnimation(mainActivity, R.anim.in_from_right));
		mainActivity.isShow = true;
		fragment_find_brand_sb.setVisibility(View.GONE);
	}

	// 关闭界面
	public void closeContent() {
		fragment_find_brand_llyt_content.startAnimation(AnimationUtils
				.loadAnimation(mainActivity, R.anim.out_to_right));
		fragment_find_brand_llyt_content.setVisibility(View.GONE);
		mainActivity.isShow = false;
		fragment_find_brand_sb.setVisibility(View.VISIBLE);
	}
}
