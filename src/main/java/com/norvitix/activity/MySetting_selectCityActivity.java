/*
 * City picker: it lists the located city, six hot cities and the cities loaded from CityAdApi
 * under pinned section headers, with a letter side bar that drives a floating letter overlay.
 * loadCities fills allCities and the parallel sectionLetters, counts how many cities fall under
 * each sectionTitles entry and builds the adapter. Tapping a city asks CityIdRequest for its id.
 * switchHandler then either returns the city and id to a caller that passed type
 * MyProfileActivity_city or stores them in preferences; in both cases it broadcasts REFRESH_CITY
 * and finishes. The overlay added to the WindowManager in onCreate is removed in onDestroy.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.R;
import com.norvitix.api.CityAdApi;
import com.norvitix.api.CityIdRequest;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.SectionCityAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AllCity;
import com.norvitix.util.ListUtil;
import com.norvitix.util.PinyinUtil;
import com.norvitix.util.SectionIndexHelper;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.SideBar2;

import java.util.ArrayList;
import java.util.List;

public class MySetting_selectCityActivity extends BaseActivity {
	PinnedHeaderListView cityListView;
	SideBar2 sideBar;
	ProgressWheel loadingWheel;
	private TextView floatingLetter;
	/**
	 * Holds one count per sectionTitles entry, in the same order; SectionIndexHelper uses the
	 * counts to map sections to list positions.
	 */
	private int[] sectionCounts;

	/**
	 * Names from the server, appended after the local and hot cities in allCities.
	 */
	private List<String> onlineCities = new ArrayList<String>();
	private List<String> hotCities = ListUtil.newArrayList();
	/**
	 * The list the adapter shows: index 0 is the located city, 1 to 6 are the hot cities, then the
	 * online cities. List positions index into it directly.
	 */
	private List<String> allCities = ListUtil.newArrayList();
	private List<String> localCities = ListUtil.newArrayList();
	/**
	 * Holds one label per allCities entry, in the same order.
	 */
	private List<String> sectionLetters = ListUtil.newArrayList();

	private SectionCityAdapter cityAdapter;
	private SectionIndexHelper sectionIndexer;

	/**
	 * Twenty-eight titles: two fixed sections, then A to Z, which line up with positions 2 to 27
	 * of the lookup string used when counting.
	 */
	private String[] sectionTitles = {"定位当前城市","热门城市","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private String selectedCity;
	/**
	 * Position of the tapped row, saved under the click preference once the city id comes back.
	 */
	private int selectedPosition;
	private CityIdRequest switchTask;
	private ProgressDialog switchDialog;
	private WindowManager windowManager;
	private ArrayList<AllCity> cityEntries =new ArrayList<AllCity>();

	/**
	 * Value of the type extra; it is null when the intent has no extras.
	 */
	private String sourceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_setting_selectecity);
		bindViews();
		readSourceType();
		initUIAcionBar("城市选择");
		switchDialog = new ProgressDialog(this);
		switchDialog.setMessage("请稍候");
		switchDialog.setCancelable(false);

		loadingWheel.setText("loading");
		loadingWheel.spin();

		// Letter bubble shown by the side bar. It is added straight to the window and stays
		// invisible until the side bar uses it.
		floatingLetter = (TextView) getLayoutInflater().inflate(R.layout.fragment_find_brand_listview_remind, null);
		floatingLetter.setVisibility(View.INVISIBLE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Not focusable and not touchable, so the overlay never takes input away from the list
		// beneath it.
		android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
				android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(floatingLetter, layoutParams);
		
		/*get current city*/
		String cuCity = LocalApplication.getInstance().location.getCity();
		// A missing location becomes 定位失败, which the click handler refuses. Otherwise the 市 suffix
		// is removed, e.g. 成都市 becomes 成都.
		if(cuCity==null || cuCity.equals("")){
			cuCity = "定位失败";
		}else{
			cuCity = cuCity.replace("市", "");
		}
		localCities.add(cuCity);
		/*add hot cities*/
		hotCities.add("北京");
		hotCities.add("武汉");
		hotCities.add("深圳");		
		hotCities.add("上海");	
		hotCities.add("西安");
		hotCities.add("广州");
		
		// Loading is asynchronous; the wheel keeps spinning until the callback binds the list or
		// reports a failure.
		loadCities();
	}

	@Override
	protected void onDestroy() {
		// Removes the overlay added in onCreate, since it is attached to the WindowManager and not
		// to this activity's layout.
		if (windowManager != null && floatingLetter != null) {
			windowManager.removeView(floatingLetter);
		}
		super.onDestroy();
	}

	private void bindViews() {
		loadingWheel = (ProgressWheel) findViewById(R.id.self_setting_cityselect_pw);
		cityListView = (PinnedHeaderListView) findViewById(R.id.selectcity_pinnedheader_lv);
		sideBar = (SideBar2) findViewById(R.id.selectcity_pinnedheader_sb);
	}

	/**
	 * Builds the same lists as loadCities, starting from onlineCities, but takes each label from
	 * the pinyin of the city's first character. Rows 0 and 1 get fixed labels, so hot cities from
	 * index 2 on are also labelled by their pinyin letter.
	 */
	public void buildCityList() {

		allCities.addAll(localCities);
		allCities.addAll(hotCities);
		allCities.addAll(onlineCities);

		if (onlineCities.size() > 0) {

			for (int i = 0; i < allCities.size(); i++) {
				if(i==0){
					sectionLetters.add("当前位置");
				}else if(i==1){
					sectionLetters.add("热门城市");
				}else{
					String CharArray = allCities.get(i).substring(0, 1);
					String Pinyin = PinyinUtil.join(PinyinUtil.toPinyinArray(CharArray));

					String FirstLetter = PinyinUtil.getFirstLetter(Pinyin);
					sectionLetters.add(FirstLetter);
				}
			}

			/********************** 字母添加显示次数 **************************/
			sectionCounts = new int[sectionTitles.length];
			sectionCounts[0] = localCities.size();
			sectionCounts[1] = hotCities.size();
			for (int i = 0; i < onlineCities.size(); i++) {

				// Online labels start at index 7, after one local and six hot entries. Each
				// letter's position in the string matches sectionTitles, e.g. C is at 4 and
				// sectionTitles[4] is C.
				int targetPosition = "@#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(sectionLetters.subList(7, sectionLetters.size()).get(i));
				sectionCounts[targetPosition]++;

			}

			sectionIndexer = new SectionIndexHelper(sectionTitles, sectionCounts);
			bindListView();

		} else {
			// With no online cities the list is not bound and only a toast is shown.
			Toast.makeText(getApplicationContext(), "服务器暂无数据", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Replaces the loading wheel with the list. The adapter serves as both data source and scroll
	 * listener, then the side bar is shown and linked to the list and the floating letter.
	 */
	public void bindListView() {
		loadingWheel.stopSpinning();
		loadingWheel.setVisibility(View.GONE);
		cityListView.setVisibility(View.VISIBLE);
		cityAdapter = new SectionCityAdapter(allCities, sectionIndexer, getApplicationContext(), sectionLetters);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnScrollListener(cityAdapter);
		cityListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_self_cityselect_listview_head, cityListView,
				false));
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
				
				// position indexes allCities directly because the adapter was built from that
				// list.
				selectedCity = allCities.get(position);
				if(selectedCity.equals("定位失败")){
					showToast("定位未成功，请稍后再试");
				}else {
				selectedPosition = position;
				// The progress dialog cannot be cancelled, so it blocks further taps until
				// switchHandler dismisses it.
				switchDialog.show();
				switchTask = new CityIdRequest(switchHandler, selectedCity);
				switchTask.fetch();
				}

			}
		});
		sideBar.setVisibility(View.VISIBLE);
		sideBar.setTextView(floatingLetter);
		sideBar.setListView(cityListView);
	}

	// 读取源来源
	public void readSourceType() {
		// Without extras, sourceType stays null, and a chosen city is saved to preferences instead
		// of returned.
		if (getIntent().getExtras() != null) {
			sourceType = getIntent().getExtras().getString("type");
		}
	}

	/**
	 * what -1 (timeout) and 0 (failure) stop the wheel and show a toast; what 1 replaces
	 * onlineCities with the list in obj and builds the screen through buildCityList.
	 */
	@SuppressLint("HandlerLeak")
	private Handler cityHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case -1:
				loadingWheel.stopSpinning();
				loadingWheel.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				loadingWheel.stopSpinning();
				loadingWheel.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				onlineCities = (List<String>) msg.obj;
				buildCityList();
				break;

			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler switchHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Dismissed first so the dialog closes whatever the outcome.
			switchDialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Intent intent = new Intent();
				intent.setAction("REFRESH_CITY");
				Integer cityID = (Integer) msg.obj;
				// A caller from the profile city flow gets the city and id in the result intent,
				// and preferences keep only the clicked position. Otherwise the choice is stored
				// as selectCity and selectCityCode, which the settings screen reads.
				if (sourceType != null && sourceType.equals("MyProfileActivity_city")) {
					intent.putExtra("cityCode", cityID);
					intent.putExtra("selectCity", selectedCity);
					LocalApplication.getInstance().editor.putInt("click", selectedPosition);
					LocalApplication.getInstance().editor.commit();
					setResult(Activity.RESULT_OK, intent);

				} else {
					LocalApplication.getInstance().editor.putString("selectCity", selectedCity);
					LocalApplication.getInstance().editor.putInt("selectCityCode", cityID);
					LocalApplication.getInstance().editor.putInt("click", selectedPosition);
					LocalApplication.getInstance().editor.commit();
					setResult(Activity.RESULT_OK);
				}
				// Sent in both branches; in the profile flow it carries the city extras, otherwise
				// only the REFRESH_CITY action.
				sendBroadcast(intent);
				finish();
				break;

			}
		}
	};

	/**
	 * Requests the city list. On success the callback fills the lists and counts and binds the
	 * list; on failure it shows the error text and stops the wheel.
	 */
	private void loadCities(){
		CityAdApi.getInstance().loadCityList(new ResponseCallback() {
			
			@Override
			public void onSuccess(Object object) {
				cityEntries  = (ArrayList<AllCity>) object;
				
				// Seven fixed labels for the seven leading rows: the located city, the first hot
				// city under 热门城市, then W, S, S, X and G for 武汉, 深圳, 上海, 西安 and 广州.
				sectionLetters.add("当前位置");
				sectionLetters.add("热门城市");
				sectionLetters.add("W");
				sectionLetters.add("S");
				sectionLetters.add("S");
				sectionLetters.add("X");
				sectionLetters.add("G");
				
				allCities.addAll(localCities);
				allCities.addAll(hotCities);
				
				for(AllCity city : cityEntries){
					onlineCities.add(city.getRegion_name());
					// The label is the upper-cased first character of city_spell, e.g. a spelling
					// that starts with c gives C.
					String Pinyin = city.getCity_spell().substring(0,1).toUpperCase();
					sectionLetters.add(Pinyin);
				}
				
				allCities.addAll(onlineCities);
				if (onlineCities.size() > 0) {

					/********************** 字母添加显示次数 **************************/
					sectionCounts = new int[sectionTitles.length];
					// The local and hot sections take their list sizes, 1 and 6; each online city
					// then adds one to its letter's slot.
					sectionCounts[0] = localCities.size();
					sectionCounts[1] = hotCities.size();
					for (int i = 0; i < onlineCities.size(); i++) {

						// From index 7 on, sectionLetters holds the online labels added in the
						// loop above, in the same order as onlineCities.
						int targetPosition = "@#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(sectionLetters.subList(7, sectionLetters.size()).get(i));
						sectionCounts[targetPosition]++;

					}

					sectionIndexer = new SectionIndexHelper(sectionTitles, sectionCounts);
					bindListView();

				} else {
					Toast.makeText(getApplicationContext(), "服务器暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error) {
				showToast(error);
				loadingWheel.stopSpinning();
				loadingWheel.setVisibility(View.GONE);
			}
		});
	}
}
