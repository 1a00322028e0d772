/*
 * Runs the main screen: a bottom bar of five tabs whose clicks go through onClick, which recolours
 * the bar with tabBgChange and swaps the matching fragment into the content frame. Each start may
 * launch location, whose listener sends the city to a code lookup answered on handler, and that
 * handler stores the result in shared preferences. Each start also asks for the server version,
 * answered on check, which may offer a download. Saved state records the chosen tab so onResume
 * can select it again after the activity is recreated. Touch events can be forwarded to one
 * registered listener while isShow is true.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.BrandCar;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.entity.FilterCar;
import com.norvitix.entity.NewsListItem;
import com.norvitix.entity.Version;
import com.norvitix.fragment.FindFragment;
import com.norvitix.activity.cnews.NewsFragment;
import com.norvitix.fragment.PriceFragment;
import com.norvitix.fragment.QuestionFragment;
import com.norvitix.fragment.SelfFragment;
import com.norvitix.http.AsyncHttpGetCityCode;
import com.norvitix.http.AsyncHttpGetVersion;
import com.norvitix.service.DownloadService;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.util.List;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Hosts the five bottom tabs (0 find, 1 news, 2 price, 3 question, 4 self) in
 * norvitix_flyt_content. The public lists and page counters live here, so they outlive the tab
 * fragments, which except for findFragment are new objects on each switch.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends FinalFragmentActivity {

	/**
	 * afinal binds each ViewInject field to its layout id once setContentView runs, and fields
	 * whose annotation names click send their clicks to the public onClick(View) below.
	 */
	@ViewInject(id = R.id.norvitix_iv_find)
	ImageView norvitix_iv_find;
	@ViewInject(id = R.id.norvitix_tv_find)
	TextView norvitix_tv_find;
	@ViewInject(click = "onClick", id = R.id.norvitix_llyt_find)
	LinearLayout norvitix_llyt_find;
	@ViewInject(id = R.id.norvitix_iv_news)
	ImageView norvitix_iv_news;
	@ViewInject(id = R.id.norvitix_tv_news)
	TextView norvitix_tv_news;
	@ViewInject(click = "onClick", id = R.id.norvitix_llyt_news)
	LinearLayout norvitix_llyt_news;
	@ViewInject(id = R.id.norvitix_iv_price)
	ImageView norvitix_iv_price;
	@ViewInject(id = R.id.norvitix_tv_price)
	TextView norvitix_tv_price;
	@ViewInject(click = "onClick", id = R.id.norvitix_llyt_price)
	LinearLayout norvitix_llyt_price;
	@ViewInject(id = R.id.norvitix_iv_question)
	ImageView norvitix_iv_question;
	@ViewInject(id = R.id.norvitix_tv_question)
	TextView norvitix_tv_question;
	@ViewInject(click = "onClick", id = R.id.norvitix_llyt_question)
	LinearLayout norvitix_llyt_question;
	@ViewInject(id = R.id.norvitix_iv_self)
	ImageView norvitix_iv_self;
	@ViewInject(id = R.id.norvitix_tv_self)
	TextView norvitix_tv_self;
	@ViewInject(click = "onClick", id = R.id.norvitix_llyt_self)
	LinearLayout norvitix_llyt_self;

	/**
	 * Reassigned on every tab switch and committed at once, so it only ever holds the last
	 * transaction.
	 */
	private FragmentTransaction ft;
	/**
	 * Starting at -1 lets the first onClick(find) from onCreate pass the chooseIndex != 0 test and
	 * attach the find fragment.
	 */
	private int chooseIndex = -1;// 当前选中的tab
	/**
	 * The same instance is passed to every replace for tab 0, so any state held in its fields
	 * survives switching away and back.
	 */
	private FindFragment findFragment;
	/**
	 * Started in onStart only while notLocation is true, and stopped in every onStop.
	 */
	public LocationClient mLocationClient;// 百度定位相关
	public MyLocationListener mMyLocationListener;
	/**
	 * Set only from the saved state and cleared once onResume has restored the saved tab, so only
	 * that first restore replaces the fragment of an already selected tab.
	 */
	private boolean isRecycle = false;// 是否从被回收的状态恢复

	/**
	 * Starts at 0, so the first back press is always more than 1000 ms later and only shows the
	 * toast.
	 */
	private long firstTime = 0;// 用于记录用户点击返回键第一次时刻(主要用于双击退出程序)
	public boolean isShow = false;// 为true时将触摸事件分发给已注册的监听
	/**
	 * Set in the listener before the code lookup is issued, and read by handler when the code
	 * arrives, which stores the two together.
	 */
	private String saveCity;// 当前定位城市
	private AsyncHttpGetCityCode getCity;// 获取城市编码
	private Integer cityCode;
	private AsyncHttpGetVersion getVersion;// 检测版本更新
	private PackageManager mPackageManager;
	private PackageInfo packageInfo;// 当前全局包信息
	private String localVersion;// 当前应用版本
	/**
	 * Cleared after the first fix that carries a city, so later onStart calls on this activity
	 * instance no longer start location.
	 */
	private Boolean notLocation = true; // 控制重新运行程序时是否进行定位
	public List<FilterCar> priceList = ListUtil.newArrayList();// 全局保存车型配置信息
	public List<List<CarSetPirce>> priceSetList = ListUtil.newArrayList();

	public List<BrandCar> dataList;
	public String currentPrice;

	/**
	 * Each page counter starts at 1 and lives here with its list, so a newly created fragment can
	 * continue from the same page.
	 */
	public int importantPageIndex = 1;// 重要新闻当前页码
	public List<NewsListItem> newsHeadList = ListUtil.newArrayList();// 头部滚动新闻
	public List<NewsListItem> newsList = ListUtil.newArrayList();// 全局保存重要新闻列表

	public int carPageIndex = 1;// 新车推荐当前页码
	public List<NewsListItem> carList = ListUtil.newArrayList();// 全局保存新车推荐列表

	public int buyPageIndex = 1;// 购车指南当前页码
	public List<NewsListItem> buyList = ListUtil.newArrayList();// 全局保存购车指南列表

	public int tryPageIndex = 1;// 试驾评测当前页码
	public List<NewsListItem> tryList = ListUtil.newArrayList();// 全局保存试驾评测列表

	public int picturePageIndex = 1;// 车展图片当前页码
	public List<NewsListItem> pictureList = ListUtil.newArrayList();// 全局保存车展图片列表

	public int marketPageIndex = 1;// 市场车讯当前页码
	public List<NewsListItem> marketList = ListUtil.newArrayList();// 全局保存市场车讯列表

	/********************************************************** 生命周期 ****************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything touches the injected views, because the onClick at the end of
		// onCreate calls tabBgChange on them.
		setContentView(R.layout.norvitix_main);

		/**************************************************** 初始化百度定位 *******************************************************/
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		InitLocation();
		/**************************************************** 发现模块 ****************************************************/
		findFragment = new FindFragment();// 提前初始化findFragment

		/**
		 * 读取当前应用版本
		 */
		mPackageManager = this.getApplicationContext().getPackageManager();
		// If the package lookup fails, the stack trace is printed and localVersion stays null.
		try {
			packageInfo = mPackageManager.getPackageInfo(this.getPackageName(),
					0);
			localVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Shows tab 0 first; with chooseIndex still -1 the second branch of the find case runs.
		onClick(norvitix_llyt_find);
	}

	/********************************************************** 按钮响应 ****************************************************************/
	public void onClick(View v) {
		// Every tab case keeps one rule: while isRecycle is set the fragment is replaced even if
		// that tab is already chosen, otherwise a click on the chosen tab does nothing. Example:
		// with chooseIndex 2, clicking price changes nothing; clicking news sets chooseIndex to 1,
		// recolours the bar and puts a new NewsFragment in the frame.
		switch (v.getId()) {
		case R.id.norvitix_llyt_find:
			if (isRecycle) {
				chooseIndex = 0;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, findFragment);
				ft.commit();
				
			} else if (chooseIndex != 0) {
				chooseIndex = 0;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, findFragment);
				ft.commit();
			}
			break;
		case R.id.norvitix_llyt_price:
			if (isRecycle) {
				chooseIndex = 2;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				// A new PriceFragment on each switch, so it starts from fresh fragment state; data
				// meant to outlast switches sits in this activity's public fields.
				ft.replace(R.id.norvitix_flyt_content, new PriceFragment());
				ft.commit();
				
			} else if (chooseIndex != 2) {
				chooseIndex = 2;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, new PriceFragment());
				ft.commit();
			}
			break;
		case R.id.norvitix_llyt_news:
			if (isRecycle) {
				chooseIndex = 1;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, new NewsFragment());
				ft.commit();
				
			} else if (chooseIndex != 1) {
				chooseIndex = 1;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, new NewsFragment());
				ft.commit();
			}
			break;
		case R.id.norvitix_llyt_question:
			if (isRecycle) {
				chooseIndex = 3;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, new QuestionFragment());
				ft.commit();
			} else if (chooseIndex != 3) {
				chooseIndex = 3;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, new QuestionFragment());
				ft.commit();
			}
			break;
		case R.id.norvitix_llyt_self:
			if (isRecycle) {
				chooseIndex = 4;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, new SelfFragment());
				ft.commit();
			} else if (chooseIndex != 4) {
				chooseIndex = 4;
				tabBgChange(chooseIndex);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.norvitix_flyt_content, new SelfFragment());
				ft.commit();
			}
			break;
		}
	}
	
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 改变Tab图标颜色
	 */
	private void tabBgChange(int chooseIndex) {
		// Each case marks one tab as chosen and resets the other four to the unchosen icon and
		// colour; an index outside 0 to 4 changes nothing.
		switch (chooseIndex) {
		case 0:
			norvitix_iv_find.setImageResource(R.drawable.norvitix_ic_find_selected);
			norvitix_tv_find.setTextColor(getResources().getColor(R.color.norvitix_cl_choose));

			norvitix_iv_news.setImageResource(R.drawable.norvitix_ic_news);
			norvitix_tv_news.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_price.setImageResource(R.drawable.norvitix_ic_price);
			norvitix_tv_price.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_question.setImageResource(R.drawable.norvitix_ic_question);
			norvitix_tv_question.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_self.setImageResource(R.drawable.norvitix_ic_self);
			norvitix_tv_self.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			break;
		case 1:
			norvitix_iv_news.setImageResource(R.drawable.norvitix_ic_news_selected);
			norvitix_tv_news.setTextColor(getResources().getColor(R.color.norvitix_cl_choose));

			norvitix_iv_find.setImageResource(R.drawable.norvitix_ic_find);
			norvitix_tv_find.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_price.setImageResource(R.drawable.norvitix_ic_price);
			norvitix_tv_price.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_question.setImageResource(R.drawable.norvitix_ic_question);
			norvitix_tv_question.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_self.setImageResource(R.drawable.norvitix_ic_self);
			norvitix_tv_self.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			break;
		case 2:
			norvitix_iv_price.setImageResource(R.drawable.norvitix_ic_price_selected);
			norvitix_tv_price.setTextColor(getResources().getColor(R.color.norvitix_cl_choose));

			norvitix_iv_find.setImageResource(R.drawable.norvitix_ic_find);
			norvitix_tv_find.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_news.setImageResource(R.drawable.norvitix_ic_news);
			norvitix_tv_news.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_question.setImageResource(R.drawable.norvitix_ic_question);
			norvitix_tv_question.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_self.setImageResource(R.drawable.norvitix_ic_self);
			norvitix_tv_self.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));
			break;
		case 3:
			norvitix_iv_question.setImageResource(R.drawable.norvitix_ic_question_selected);
			norvitix_tv_question.setTextColor(getResources().getColor(R.color.norvitix_cl_choose));

			norvitix_iv_find.setImageResource(R.drawable.norvitix_ic_find);
			norvitix_tv_find.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_news.setImageResource(R.drawable.norvitix_ic_news);
			norvitix_tv_news.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_price.setImageResource(R.drawable.norvitix_ic_price);
			norvitix_tv_price.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_self.setImageResource(R.drawable.norvitix_ic_self);
			norvitix_tv_self.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));
			break;
		case 4:
			norvitix_iv_self.setImageResource(R.drawable.norvitix_ic_self_selected);
			norvitix_tv_self.setTextColor(getResources().getColor(R.color.norvitix_cl_choose));

			norvitix_iv_find.setImageResource(R.drawable.norvitix_ic_find);
			norvitix_tv_find.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_news.setImageResource(R.drawable.norvitix_ic_news);
			norvitix_tv_news.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_price.setImageResource(R.drawable.norvitix_ic_price);
			norvitix_tv_price.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));

			norvitix_iv_question.setImageResource(R.drawable.norvitix_ic_question);
			norvitix_tv_question.setTextColor(getResources().getColor(R.color.norvitix_cl_unchoose));
			break;
		default:
			break;
		}
	}

	/**
	 * Fragment接收Activity触摸事件的回调
	 */
	public interface FragmentOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	/**
	 * Only one listener is kept; registering another replaces the previous one.
	 */
	private FragmentOnTouchListener onTouchListener;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees the event first but cannot consume it: its return value is ignored and
		// the event always reaches super.
		if (onTouchListener != null && isShow == true) {
			onTouchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerFragmentOnTouchListener(
			FragmentOnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		// Two presses within 1000 ms finish the activity. Example: a press at 5000 shows the toast
		// and sets firstTime to 5000; a press at 5600 gives 600 and finishes; a press at 6200
		// instead gives 1200, shows the toast again and resets firstTime.
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 1000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			firstTime = secondTime;// 更新firstTime
		} else {
			finish();
		}
	}

	/********************************************************** 状态保存与恢复 ****************************************************************/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// isRecycle is written as true on every save, so any recreation from this bundle takes the
		// forced-replace path in onClick.
		outState.putBoolean("isRecycle", true);
		outState.putInt("index", chooseIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart and before onResume, so both values are in place when onResume checks
		// them; it overwrites the 0 that onCreate's first click left in chooseIndex.
		isRecycle = savedInstanceState.getBoolean("isRecycle");
		chooseIndex = savedInstanceState.getInt("index");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already shown the find tab; here the saved tab is chosen again through
		// onClick's isRecycle branch, which replaces even though chooseIndex already equals that
		// tab. The flag is then cleared so later resumes do nothing.
		if (isRecycle) {
			if (chooseIndex == 0) {
				onClick(norvitix_llyt_find);
			} else if (chooseIndex == 1) {
				onClick(norvitix_llyt_news);
			} else if (chooseIndex == 2) {
				onClick(norvitix_llyt_price);
			} else if (chooseIndex == 3) {
				onClick(norvitix_llyt_question);
			} else if (chooseIndex == 4) {
				onClick(norvitix_llyt_self);
			}
			isRecycle = false;
		}

	}

	/********************************************************** 百度定位 ****************************************************************/
	/**
	 * 定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			double latitude = location.getLatitude(); // 获取纬度信息
			double longitude = location.getLongitude(); // 获取经度信息
			String city = location.getCity(); // 获取当前定位城市

			// A fix without a city triggers nothing and leaves notLocation true, so the next
			// onStart tries again. The last character of the name is dropped before the lookup, so
			// a four-character name is sent as its first three.
			if (city != null) {
				saveCity = city.substring(0, city.length() - 1);
				getCity = new AsyncHttpGetCityCode(handler, saveCity);
				getCity.getCity();
				notLocation = false;
			}
		}
	}

	/**
	 * 设置相关参数
	 */
	private void InitLocation() {
		// Address output is requested because the listener relies on getCity; coordinates come
		// back in gcj02.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("gcj02"); // 返回国测局经纬度坐标
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * 处理当前定位城市编码的获取结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			// what 1 carries the city code as an Integer in msg.obj; 0 and -1 only show a toast
			// and store nothing.
			switch (msg.what) {
			case 0:// 获取信息失败
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:// 连接服务器超时
				Toast.makeText(getApplicationContext(),
						"连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 获取信息成功
				cityCode = (Integer) msg.obj;

				// 将当前定位城市保存在本地缓存中
				LocalApplication.getInstance().sharereferences.edit().putString("currentcity", saveCity).commit();
				// Each preference write is a separate edit and commit, and commit writes
				// synchronously on this thread.
				LocalApplication.getInstance().sharereferences.edit().putInt("currentcityCode", cityCode).commit();

				// 未选择城市时，默认为定位城市
				if (StringUtil.isBlank(LocalApplication.getInstance().sharereferences.getString("selectCity", ""))) {
					LocalApplication.getInstance().sharereferences.edit().putString("selectCity", saveCity).commit();
					LocalApplication.getInstance().sharereferences.edit().putInt("selectCityCode", cityCode).commit();
				}

				break;
			default:
				break;
			}
		}
	};
	
	/********************************************************** 版本更新 ****************************************************************/
	/**
	 * 版本号不一致时提示用户更新
	 */
	@SuppressLint("HandlerLeak")
	private Handler check = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case -1:// 连接服务器超时
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:// 获取版本信息成功
				final Version serviceVersion = (Version) msg.obj;

				String text = "<p><font color='#FF6000'><strong>发现新版本！</strong></font></p>";
				// The dialog appears when the server version string differs from localVersion in
				// any way, not only when it is newer, and only while isDownload has not been set.
				if (!localVersion.equals(serviceVersion.getVersion())
						&& !LocalApplication.getInstance().sharereferences
								.getBoolean("isDownload", false)) {
					new AlertDialog.Builder(MainActivity.this)
							.setMessage(
									Html.fromHtml(text
											+ serviceVersion.getUpdate_content()))
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													MainActivity.this,
													DownloadService.class);
											// The service starts before isDownload is set, and
											// from then on every check skips the dialog for as
											// long as that flag stays true.
											startService(intent);
											LocalApplication
													.getInstance().sharereferences
													.edit()
													.putBoolean("isDownload",
															true).commit();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										// Cancelling changes nothing, so the next onStart check
										// offers the update again.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		// Location restarts only until a city has been found; the version check runs on every
		// start, and both answers come back through the handlers above.
		if (notLocation) {
			mLocationClient.start();// 开启定位SDK
		}

		// 每次启动时获取一次版本号
		getVersion = new AsyncHttpGetVersion(check);
		getVersion.setParams(1);
		getVersion.getVersion();

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops the client on every stop, balancing the start in onStart; stopping a client that
		// was never started here is also reached when notLocation is false.
		mLocationClient.stop();// 停止定位SDK
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The image loader cache is flushed each time the activity leaves the foreground.
		AsyncImageLoader.getInstance(MainActivity.this).fluchCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Outstanding image tasks are cancelled and isExit is recorded as true in the preferences.
		AsyncImageLoader.getInstance(MainActivity.this).cancelAllTasks();
		// 记录程序已退出
		LocalApplication.getInstance().sharereferences.edit()
				.putBoolean("isExit", true).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
