/*
 * Builds a car filter screen. The user sets a price range on a two-thumb seek bar and picks at
 * most one button in each of four groups: level, displacement, country and gearbox. Each change
 * stores the chosen button's tag string in a value field and calls requestFilterCount, which sends
 * every current value to CarApi.queryCarTotal and writes the returned count on the result button.
 * Tapping that button starts FindResultActivity with the same values and the last count. Two tab
 * buttons inside the gearbox group switch between two option layouts and slide an indicator image.
 * onCreateView must run bindViews before initListeners, because the listeners are attached by
 * walking the lists that bindViews fills.
 */
package com.norvitix.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.api.CarApi;
import com.norvitix.activity.FindResultActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.SeekBarPressure;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 筛选找车fragment
 */
public class FilterFindCarFragment extends BaseV4Fragment implements View.OnClickListener {
	// 左右滚动条
	private SeekBarPressure priceSeekBar;
	/**
	 * Slid horizontally between indicatorStartX and indicatorEndX when a gearbox tab is tapped.
	 */
	private ImageView imgIndicator;
	// 速比变速 | 档位变速
	private Button gearTabButton1;
	/**
	 * Both tab buttons are also in gearboxButtons, so tapping a tab selects a gearbox value as
	 * well as switching layouts.
	 */
	private Button gearTabButton2;
	// 档位变速 | 档位变速 容器
	private LinearLayout gearTabLayout1;
	private LinearLayout gearTabLayout2;
	// 滑块移动开始
	private int indicatorStartX;
	// 滑块移动结束
	private int indicatorEndX;
	// 车型类别
	private Button levelButton1, levelButton2, levelButton3, levelButton4;
	private Button levelButton5, levelButton6, levelButton7, levelButton8;
	private Button levelButton9, levelButton10;
	/**
	 * Null while no level is chosen; compared by reference in onLevelSelected to detect a second
	 * tap on the same button.
	 */
	private Button selectedLevelButton;
	// 排量按钮
	private Button displacementButton1, displacementButton2, displacementButton3;
	private Button displacementButton4, displacementButton5, displacementButton6;
	/**
	 * Null while no displacement is chosen; a second tap on this button clears the choice.
	 */
	private Button selectedDisplacementButton;
	// 国别按钮
	private Button countryButton1, countryButton2, countryButton3, countryButton4;
	private Button countryButton5, countryButton6, countryButton7, countryButton8;
	/**
	 * Null while no country is chosen; a second tap on this button clears the choice.
	 */
	private Button selectedCountryButton;
	// 变速按钮
	private Button gearboxButton1, gearboxButton2, gearboxButton3, gearboxButton4;
	private Button gearboxButton5, gearboxButton6;
	/**
	 * May hold a tab button as well as an option button, because both share the gearbox group.
	 */
	private Button selectedGearboxButton;
	// 车型总数
	private Button resultButton;
	// 车型类别按钮
	private List<Button> levelButtons = new ArrayList<Button>();
	// 排量按钮
	private List<Button> displacementButtons = new ArrayList<Button>();
	// 国别按钮
	private List<Button> countryButtons = new ArrayList<Button>();
	// 变速按钮
	private List<Button> gearboxButtons = new ArrayList<Button>();
	// 选择的价格提示
	private TextView priceText;
	// 选择的车型级别提示
	private TextView levelText;
	// 排量提示
	private TextView displacementText;
	// 国别提示
	private TextView countryText;
	// 变速提示
	private TextView gearboxText;

	// 选择的价格范围
	private String priceRange = "5-8";
	// 选择的车型级别
	private String levelValue = "0";
	// 选择的排量
	private String displacementValue = "";
	// 选择的国别
	private String countryValue = "0";
	// 选择的变速
	private String gearboxValue = "0";

	// 车型总数
	private int totalCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filter_find_car, container, false);
		// The indicator travels a quarter of the screen width either side of its layout position;
		// with screenWidth 1080 the range is -270 to 270.
		indicatorStartX = -LocalApplication.getInstance().screenWidth / 4;
		indicatorEndX = LocalApplication.getInstance().screenWidth / 4;

		// 绑定
		bindViews(view);
		// 初始化监听
		initListeners();
		// 初始化指示标签
		initIndicator();

		return view;
	}

	@Override
	public boolean isNetworkListening() {
		return true;
	}

	/**
	 * A network change re-requests the count with whatever filter values are currently stored.
	 */
	@Override
	public void onNetworkChanged() {
		requestFilterCount();
	}

	/**
	 * Finds every view and tags each option button with the string sent to the server, then
	 * collects the buttons into one list per group.
	 */
	private void bindViews(View view) {
		priceSeekBar = (SeekBarPressure) view.findViewById(R.id.filter_find_car_price_seekBar);
		imgIndicator = (ImageView) view.findViewById(R.id.filter_find_car_image_flag);

		// 车型级别
		levelButton1 = (Button) view.findViewById(R.id.filter_find_car_level1);
		levelButton2 = (Button) view.findViewById(R.id.filter_find_car_level2);
		levelButton3 = (Button) view.findViewById(R.id.filter_find_car_level3);
		levelButton4 = (Button) view.findViewById(R.id.filter_find_car_level4);
		levelButton5 = (Button) view.findViewById(R.id.filter_find_car_level5);
		levelButton6 = (Button) view.findViewById(R.id.filter_find_car_level6);
		levelButton7 = (Button) view.findViewById(R.id.filter_find_car_level7);
		levelButton8 = (Button) view.findViewById(R.id.filter_find_car_level8);
		levelButton9 = (Button) view.findViewById(R.id.filter_find_car_level9);
		levelButton10 = (Button) view.findViewById(R.id.filter_find_car_level10);

		// Tags do not follow button order: levelButton4 carries "5" and levelButton8 carries "4".
		// Map options by tag, never by position in the list.
		levelButton1.setTag("1");
		levelButton2.setTag("2");
		levelButton3.setTag("3");
		levelButton4.setTag("5");
		levelButton5.setTag("6");
		levelButton6.setTag("7");
		levelButton7.setTag("8");
		levelButton8.setTag("4");
		levelButton9.setTag("9");
		levelButton10.setTag("10");

		// 选择的排量
		displacementButton1 = (Button) view.findViewById(R.id.filter_find_car_pai1);
		displacementButton2 = (Button) view.findViewById(R.id.filter_find_car_pai2);
		displacementButton3 = (Button) view.findViewById(R.id.filter_find_car_pai3);
		displacementButton4 = (Button) view.findViewById(R.id.filter_find_car_pai4);
		displacementButton5 = (Button) view.findViewById(R.id.filter_find_car_pai5);
		displacementButton6 = (Button) view.findViewById(R.id.filter_find_car_pai6);

		// Each tag has the form "min-max". The last one, "5.0--1", has -1 as its upper bound, the
		// same form the price handler uses for an open top.
		displacementButton1.setTag("0-1.3");
		displacementButton2.setTag("1.3-1.6");
		displacementButton3.setTag("1.6-2.0");
		displacementButton4.setTag("2.0-3.0");
		displacementButton5.setTag("3.0-5.0");
		displacementButton6.setTag("5.0--1");

		// 国别
		countryButton1 = (Button) view.findViewById(R.id.filter_find_car_guo1);
		countryButton2 = (Button) view.findViewById(R.id.filter_find_car_guo2);
		countryButton3 = (Button) view.findViewById(R.id.filter_find_car_guo3);
		countryButton4 = (Button) view.findViewById(R.id.filter_find_car_guo4);
		countryButton5 = (Button) view.findViewById(R.id.filter_find_car_guo5);
		countryButton6 = (Button) view.findViewById(R.id.filter_find_car_guo6);
		countryButton7 = (Button) view.findViewById(R.id.filter_find_car_guo7);
		countryButton8 = (Button) view.findViewById(R.id.filter_find_car_guo8);

		// These country tags are passed unchanged as countryValue and as the "c" request
		// parameter.
		countryButton1.setTag("2");
		countryButton2.setTag("3");
		countryButton3.setTag("1");
		countryButton4.setTag("10");
		countryButton5.setTag("9");
		countryButton6.setTag("12");
		countryButton7.setTag("11");
		countryButton8.setTag("1000");

		// 速比变速 档位变速
		gearboxButton1 = (Button) view.findViewById(R.id.filter_find_car_btn_bian1);
		gearboxButton2 = (Button) view.findViewById(R.id.filter_find_car_btn_bian2);
		gearboxButton3 = (Button) view.findViewById(R.id.filter_find_car_btn_bian3);
		gearboxButton4 = (Button) view.findViewById(R.id.filter_find_car_btn_bian4);
		gearboxButton5 = (Button) view.findViewById(R.id.filter_find_car_btn_bian5);
		gearboxButton6 = (Button) view.findViewById(R.id.filter_find_car_btn_bian6);

		// Tags "2" and "3" are swapped relative to button order, matching the tag order of the
		// first two tabs' layouts.
		gearboxButton1.setTag("1");
		gearboxButton2.setTag("3");
		gearboxButton3.setTag("2");
		gearboxButton4.setTag("4");
		gearboxButton5.setTag("5");
		gearboxButton6.setTag("6");

		// 结果
		resultButton = (Button) view.findViewById(R.id.filter_find_car_result);

		// 提示
		priceText = (TextView) view.findViewById(R.id.filter_find_car_price);
		levelText = (TextView) view.findViewById(R.id.filter_find_car_level);
		displacementText = (TextView) view.findViewById(R.id.filter_find_car_pai);
		countryText = (TextView) view.findViewById(R.id.filter_find_car_guo);
		gearboxText = (TextView) view.findViewById(R.id.filter_find_car_bian);

		// tab
		gearTabButton1 = (Button) view.findViewById(R.id.filter_find_car_bian1);
		gearTabButton2 = (Button) view.findViewById(R.id.filter_find_car_bian2);

		gearTabLayout1 = (LinearLayout) view.findViewById(R.id.filter_find_car_llyt_bian1);
		gearTabLayout2 = (LinearLayout) view.findViewById(R.id.filter_find_car_llyt_bian2);

		// Tab tags become gearboxValue when a tab is selected through onGearboxSelected, so a tab
		// tap alone sends "1" or "100".
		gearTabButton1.setTag("1");
		gearTabButton2.setTag("100");

		// 添加
		levelButtons.add(levelButton1);
		levelButtons.add(levelButton2);
		levelButtons.add(levelButton3);
		levelButtons.add(levelButton4);
		levelButtons.add(levelButton5);
		levelButtons.add(levelButton6);
		levelButtons.add(levelButton7);
		levelButtons.add(levelButton8);
		levelButtons.add(levelButton9);
		levelButtons.add(levelButton10);

		displacementButtons.add(displacementButton1);
		displacementButtons.add(displacementButton2);
		displacementButtons.add(displacementButton3);
		displacementButtons.add(displacementButton4);
		displacementButtons.add(displacementButton5);
		displacementButtons.add(displacementButton6);

		countryButtons.add(countryButton1);
		countryButtons.add(countryButton2);
		countryButtons.add(countryButton3);
		countryButtons.add(countryButton4);
		countryButtons.add(countryButton5);
		countryButtons.add(countryButton6);
		countryButtons.add(countryButton7);
		countryButtons.add(countryButton8);

		// Because the tabs share this list, selecting a tab clears the highlight on every gearbox
		// option, and selecting an option clears the tab highlight.
		gearboxButtons.add(gearTabButton1);
		gearboxButtons.add(gearTabButton2);
		gearboxButtons.add(gearboxButton1);
		gearboxButtons.add(gearboxButton2);
		gearboxButtons.add(gearboxButton3);
		gearboxButtons.add(gearboxButton4);
		gearboxButtons.add(gearboxButton5);
		gearboxButtons.add(gearboxButton6);
	}

	// 初始化
	private void initIndicator() {
		// Starts at indicatorEndX, the position the second tab animates to, while the first tab
		// animates from there back to indicatorStartX.
		imgIndicator.setTranslationX(indicatorEndX);
	}

	// 车型级别被点击
	private void onLevelSelected(Button button) {
		// The group acts as a toggle. A second tap on the selected button restores its normal look
		// and resets levelValue to "0". Tapping a different button restyles every button in the
		// group, highlighting only the tapped one and copying its tag into levelValue.
		if (selectedLevelButton != null && selectedLevelButton == button) {
			button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
			button.setTextColor(getResources().getColor(R.color.text_color));
			levelText.setText("");
			levelValue = "0";
			selectedLevelButton = null;
		} else {
			selectedLevelButton = button;

			// Every button is restyled, so the previous highlight is cleared without keeping a
			// reference to it.
			for (Button button1 : levelButtons) {
				if (button1 == button) {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal_red);
					button1.setTextColor(getResources().getColor(android.R.color.white));
					levelValue = (String) button1.getTag();
				} else {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
					button1.setTextColor(getResources().getColor(R.color.text_color));
				}
			}
		}

		// The count is requested after both the select and the clear branches, so the result
		// button always reflects the new state.
		requestFilterCount();
	}

	// 排量被点击
	private void onDisplacementSelected(Button button) {
		// Same toggle rule as the level group, except that clearing resets displacementValue to an
		// empty string rather than "0".
		if (selectedDisplacementButton != null && selectedDisplacementButton == button) {
			button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
			button.setTextColor(getResources().getColor(R.color.text_color));
			displacementText.setText("");
			displacementValue = "";
			selectedDisplacementButton = null;
		} else {
			selectedDisplacementButton = button;

			for (Button button1 : displacementButtons) {
				if (button1 == button) {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal_red);
					button1.setTextColor(getResources().getColor(android.R.color.white));
					displacementValue = (String) button1.getTag();
				} else {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
					button1.setTextColor(getResources().getColor(R.color.text_color));
				}
			}
		}

		requestFilterCount();
	}

	// 国别被点击
	private void onCountrySelected(Button button) {
		// Same toggle rule as the level group; clearing resets countryValue to "0".
		if (selectedCountryButton != null && selectedCountryButton == button) {
			button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
			button.setTextColor(getResources().getColor(R.color.text_color));
			countryText.setText("");
			countryValue = "0";
			selectedCountryButton = null;
		} else {
			selectedCountryButton = button;

			for (Button button1 : countryButtons) {
				if (button1 == button) {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal_red);
					button1.setTextColor(getResources().getColor(android.R.color.white));
					countryValue = (String) button1.getTag();
				} else {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
					button1.setTextColor(getResources().getColor(R.color.text_color));
				}
			}
		}

		requestFilterCount();
	}

	// 变速被点击
	private void onGearboxSelected(Button button) {
		// Same toggle rule, applied over the tabs and the six options together. Tapping the
		// selected tab a second time resets gearboxValue to "0" and leaves no gearbox button
		// highlighted.
		if (selectedGearboxButton != null && selectedGearboxButton == button) {
			button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
			button.setTextColor(getResources().getColor(R.color.text_color));
			gearboxText.setText("");
			gearboxValue = "0";
			selectedGearboxButton = null;
		} else {
			selectedGearboxButton = button;

			for (Button button1 : gearboxButtons) {
				if (button1 == button) {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal_red);
					button1.setTextColor(getResources().getColor(android.R.color.white));
					gearboxValue = (String) button1.getTag();
				} else {
					button1.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
					button1.setTextColor(getResources().getColor(R.color.text_color));
				}
			}
		}

		requestFilterCount();
	}

	/**
	 * One shared listener serves each group, and the clicked view is cast to Button because only
	 * buttons are registered with it.
	 */
	private void initListeners() {
		// 车型
		levelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				onLevelSelected(button);
			}
		};
		for (Button button : levelButtons) {
			button.setOnClickListener(levelClickListener);
		}
		// 排量
		displacementClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				onDisplacementSelected(button);
			}
		};
		for (Button button : displacementButtons) {
			button.setOnClickListener(displacementClickListener);
		}
		// 国别
		countryClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				onCountrySelected(button);
			}
		};
		for (Button button : countryButtons) {
			button.setOnClickListener(countryClickListener);
		}
		// 变速
		gearboxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				onGearboxSelected(button);
				// Also forwards to the fragment's onClick so that tab taps switch layouts. The six
				// option buttons have ids with no case there, so for them this does nothing more.
				FilterFindCarFragment.this.onClick(v);
			}
		};
		for (Button button : gearboxButtons) {
			button.setOnClickListener(gearboxClickListener);
		}

		resultButton.setOnClickListener(this);

		// Maps the two thumb labels to display text and priceRange, with "100+" marking the open
		// top encoded as -1. For example, min "10" and max "100+" give "10万以上" and "10--1", while
		// min "0" and max "20" give "20万以下" and "0-20".
		priceSeekBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			@Override
			public void onRangeChanged(SeekBarPressure view, double startValue, double endValue,
									   int startPostion, int endPosion, double startRatio, double endRatio, String currentMinValue, String currentMaxValue) {
				if (currentMinValue.equals("0") && currentMaxValue.equals("100+")) {
					priceText.setText("不限");
					priceRange = "0--1";
				} else if (currentMinValue.equals("0")) {
					priceText.setText(currentMaxValue + "万以下");
					priceRange = "0-" + currentMaxValue;
				} else if (currentMinValue.equals("100+")) {
					priceText.setText("100万以上");
					priceRange = "100--1";
				} else if (currentMaxValue.equals("100+")) {
					priceText.setText(currentMinValue + "万以上");
					priceRange = currentMinValue + "--1";
				} else {
					priceText.setText(currentMinValue + "-" + currentMaxValue + "万");
					priceRange = currentMinValue + "-" + currentMaxValue;
				}
			}

			@Override
			public void onRangeReleased() {
				// The count is requested only when a thumb is released, not on every change during
				// a drag.
				requestFilterCount();
			}
		});

		// Thumb positions are set before refresh so that the bar draws them.
		priceSeekBar.setProgressLowInt(1);
		priceSeekBar.setProgressHighInt(2);
		priceSeekBar.refresh();
	}

	/**
	 * Handles the two tabs and the result button. A tab tap disables the tapped tab, shows its
	 * layout, hides the other layout and animates the indicator between the two positions over 500
	 * ms.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.filter_find_car_bian1:
				gearTabButton1.setEnabled(false);
				gearTabButton2.setEnabled(true);

				gearTabLayout1.setVisibility(View.VISIBLE);
				gearTabLayout2.setVisibility(View.GONE);
				ObjectAnimator.ofFloat(imgIndicator, "translationX", indicatorEndX, indicatorStartX).setDuration(500).start();
				break;
			case R.id.filter_find_car_bian2:
				gearTabButton1.setEnabled(true);
				gearTabButton2.setEnabled(false);
				gearTabLayout1.setVisibility(View.GONE);
				gearTabLayout2.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(imgIndicator, "translationX", indicatorStartX, indicatorEndX).setDuration(500).start();
				break;
			// totalCount is the value stored by the last successful count request, or 0 if none
			// has succeeded yet.
			case R.id.filter_find_car_result:
				// 跳转
				Intent intent = new Intent(getActivity(), FindResultActivity.class);
				intent.putExtra("priceChoose", priceRange);
				intent.putExtra("levelChoose", levelValue);
				intent.putExtra("paiChoose", displacementValue);
				intent.putExtra("bianChoose", gearboxValue);
				intent.putExtra("guoChoose", countryValue);
				intent.putExtra("total", totalCount);
				startActivity(intent);
				break;
		}
	}

	/**
	 * These are assigned in initListeners and only read while the listeners are being registered.
	 */
	private View.OnClickListener levelClickListener;
	private View.OnClickListener displacementClickListener;
	private View.OnClickListener countryClickListener;
	private View.OnClickListener gearboxClickListener;

	// 请求
	private void requestFilterCount() {
		// Sends all five stored filter values to CarApi.queryCarTotal, along with fixed "ok" and
		// "ot" parameters.
		CarApi carApi = CarApi.getInstance();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("l", levelValue);
		// A "0-0" range is widened to "0-1" and written back, so the result intent also carries
		// "0-1".
		if ("0-0".equals(priceRange)) {
			priceRange = "0-1";
		}
		ajaxParams.put("p", priceRange);
		ajaxParams.put("pl", displacementValue);
		ajaxParams.put("bsx", gearboxValue);
		ajaxParams.put("c", countryValue);
		ajaxParams.put("ok", "0");
		ajaxParams.put("ot", "1");
		carApi.queryCarTotal(ajaxParams, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				// The result is converted through its string form, so both an Integer and a
				// numeric String work. A non-numeric value throws NumberFormatException.
				totalCount = Integer.valueOf("" + t);
				resultButton.setText("有" + totalCount + "款车型符合当前搜索条件");
			}

			// On failure, totalCount and the result button text keep their previous values.
			@Override
			public void onFailure(String message) {
			}
		});
	}

	/**
	 * Starting the page here pairs with the end event in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onPageStart(activity, "条件选车");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StatService.onPageEnd(activity, "条件选车");
	}

	/**
	 * Hiding ends the stat page and showing starts it again, so switches between sibling fragments
	 * are counted as page changes.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 统计
		if (hidden) {
			StatService.onPageEnd(activity, "条件选车");
		} else {
			StatService.onPageStart(activity, "条件选车");
		}
	}
}
