/*
 * Builds a four-page car filter screen (price, level, displacement and transmission) inside a
 * ViewPager, with a sliding cursor under four tab labels and one chip per chosen category in a
 * horizontal row. Tapping an option button stores its tag as the query parameter and its text as
 * the label, adds or replaces that category's chip, and sends the four current parameters to
 * AsyncHttpGetFilterTotal, whose reply the handler writes onto the result button. The fields
 * priceChoose/levelChoose/paiChoose/bianChoose, the four *Add flags and chooseCount are shared by
 * every listener and must stay in step with the chips in the row. onAttach must run before
 * onCreateView because both the cursor and the pages go through mainActivity, and the pages must
 * be built before the clear* calls, which touch their buttons. The result button passes the four
 * parameters, their labels and the last count to FindResultActivity.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.FindResultActivity;
import com.norvitix.activity.MainActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.GuideViewPagerAdapter;
import com.norvitix.http.AsyncHttpGetFilterTotal;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.util.List;

/**
 * Fragment hosted by MainActivity; all state lives in instance fields, so a new view built on the
 * same instance keeps currIndex and total but resets the chosen filters in onCreateView.
 */
public class FindFilterFragment extends Fragment {
	/****选车UI模块start****/
	private MainActivity mainActivity;
	
	/**
	 * Scroll container around the chip row, scrolled to its end after each chip is added so the
	 * newest chip is visible.
	 */
	private HorizontalScrollView fragment_find_filter_hscv_choosed;
	/**
	 * Row of chip views, each tagged with its category string ("price", "level", "pai" or "bian")
	 * so changeChoosedItem can find it again.
	 */
	private LinearLayout fragment_find_filter_llyt_choosed;
	/**
	 * Tab labels above the pager; ViewOnClickListener maps each of these to a page index from 0 to
	 * 3.
	 */
	private TextView fragment_find_filter_tv_price;
	private TextView fragment_find_filter_tv_level;
	private TextView fragment_find_filter_tv_pai;
	private TextView fragment_find_filter_tv_bian;
	private ImageView fragment_find_filter_iv_cursor;//页卡顶部游动指针图片
	private ViewPager fragment_find_filter_vp;//viewpager滑动容器
	/**
	 * Shows the query state ("正在查询中", the count, or "查询失败") and opens the result screen when
	 * clickable.
	 */
	private Button fragment_find_filter_btn_result;
	
	/**
	 * Page views in the order price, level, pai, bian; this order fixes the indices used by the
	 * tab labels and the cursor animation.
	 */
	private List<View> viewList = ListUtil.newArrayList();//存放viewpager多个内容View的list
	
	/**
	 * Read by onPageSelected as the cursor's start position before it is overwritten with the new
	 * page.
	 */
	private int currIndex = 0;//当前页卡索引
	private int bmpW;//游动指针图片宽度
	private int offset;//指针游动偏移量
	
	/**
	 * Number of chips currently in the row; addChoosedItem refuses to add once it reaches 4, one
	 * per category.
	 */
	private int chooseCount = 0;//已选择项数量
	
	/**
	 * True once a chip for that category exists; the option listeners use it to choose between
	 * adding a new chip and replacing the existing one.
	 */
	private boolean priceAdd = false;
	private boolean levelAdd = false;
	private boolean paiAdd = false;
	private boolean bianAdd = false;
	
	/**
	 * "" means no price or displacement filter, while "0" means no level or transmission filter;
	 * the removal check in addChoosedItem relies on exactly these values, and the clear* methods
	 * restore them.
	 */
	private String priceChoose = "";
	private String levelChoose = "0";
	private String paiChoose = "";
	private String bianChoose = "0";
	
	/**
	 * Chip labels kept for the result screen, reset to "" together with their parameter.
	 */
	private String priceText = "";
	private String levelText = "";
	private String paiText = "";
	private String bianText = "";
	
	/**
	 * Stays -1 until the first successful count reply; it is sent to the result screen as it
	 * stands, so it can be -1 or a count from an earlier query.
	 */
	private int total = -1;
	/****选车UI模块end****/
	
	/****获取车数量模块start****/
	private AsyncHttpGetFilterTotal getFilterTotal;//获取车数量请求
	/****获取车数量模块end****/
	
	/****车价格模块UI模块start****/
	private Button fragment_find_price_btn_price1;
	/**
	 * The nine price option buttons: getText() becomes the chip label and getTag() the query
	 * parameter, so each needs a tag in the layout; the selected one is shown by being disabled.
	 */
	private Button fragment_find_price_btn_price2;
	private Button fragment_find_price_btn_price3;
	private Button fragment_find_price_btn_price4;
	private Button fragment_find_price_btn_price5;
	private Button fragment_find_price_btn_price6;
	private Button fragment_find_price_btn_price7;
	private Button fragment_find_price_btn_price8;
	private Button fragment_find_price_btn_price9;
	/****车价格模块UI模块end****/
	
	/****汽车等级模块UI模块start****/
	private Button fragment_find_price_btn_level1;
	/**
	 * The ten level option buttons, handled the same way as the price buttons.
	 */
	private Button fragment_find_price_btn_level2;
	private Button fragment_find_price_btn_level3;
	private Button fragment_find_price_btn_level4;
	private Button fragment_find_price_btn_level5;
	private Button fragment_find_price_btn_level6;
	private Button fragment_find_price_btn_level7;
	private Button fragment_find_price_btn_level8;
	private Button fragment_find_price_btn_level9;
	private Button fragment_find_price_btn_level10;
	/****汽车等级模块UI模块end****/
	
	/****汽车排量模块UI模块start****/
	private Button fragment_find_price_btn_pai1;
	/**
	 * The six displacement option buttons, handled the same way as the price buttons.
	 */
	private Button fragment_find_price_btn_pai2;
	private Button fragment_find_price_btn_pai3;
	private Button fragment_find_price_btn_pai4;
	private Button fragment_find_price_btn_pai5;
	private Button fragment_find_price_btn_pai6;
	/****汽车排量模块UI模块end****/
	
	/****汽车变速器模块UI模块start****/
	private Button fragment_find_price_btn_bian1;
	/**
	 * The six transmission option buttons, split between two groups that the bian page toggles.
	 */
	private Button fragment_find_price_btn_bian2;
	private Button fragment_find_price_btn_bian3;
	private Button fragment_find_price_btn_bian4;
	private Button fragment_find_price_btn_bian5;
	private Button fragment_find_price_btn_bian6;
	/****汽车变速器模块UI模块end****/
				
	@Override
	public void onAttach(Activity activity) {
		// Calls super first, then casts the host; a host that is not MainActivity fails here with
		// ClassCastException.
		super.onAttach(activity);
		// Kept for inflating pages and chips, reading display metrics, showing toasts and building
		// the result intent.
		this.mainActivity = (MainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.fragment_find_filter_main, container, false);
		fragment_find_filter_hscv_choosed = (HorizontalScrollView) view.findViewById(R.id.fragment_find_filter_hscv_choosed);
		fragment_find_filter_llyt_choosed = (LinearLayout) view.findViewById(R.id.fragment_find_filter_llyt_choosed);
		fragment_find_filter_tv_price = (TextView) view.findViewById(R.id.fragment_find_filter_tv_price);
		fragment_find_filter_tv_level = (TextView) view.findViewById(R.id.fragment_find_filter_tv_level);
		fragment_find_filter_tv_pai = (TextView) view.findViewById(R.id.fragment_find_filter_tv_pai);
		fragment_find_filter_tv_bian = (TextView) view.findViewById(R.id.fragment_find_filter_tv_bian);
		fragment_find_filter_iv_cursor = (ImageView) view.findViewById(R.id.fragment_find_filter_iv_cursor);
		fragment_find_filter_vp = (ViewPager) view.findViewById(R.id.fragment_find_filter_vp);
		fragment_find_filter_btn_result = (Button) view.findViewById(R.id.fragment_find_filter_btn_result);
		
		// Each label gets its own instance of the same stateless listener, which dispatches on the
		// clicked view's id.
		fragment_find_filter_tv_price.setOnClickListener(new ViewOnClickListener());
		fragment_find_filter_tv_level.setOnClickListener(new ViewOnClickListener());
		fragment_find_filter_tv_pai.setOnClickListener(new ViewOnClickListener());
		fragment_find_filter_tv_bian.setOnClickListener(new ViewOnClickListener());
		fragment_find_filter_btn_result.setOnClickListener(new ViewOnClickListener());
		
		// The result button starts unclickable and becomes clickable only once addChoosedItem adds
		// a chip.
		fragment_find_filter_btn_result.setClickable(false);
		
		// Must run before InitViewPager, because DefineOnPageChangeListener computes its step
		// sizes from offset and bmpW when it is constructed there.
		initCursor();
		
		// Binds the option buttons to fields, which the clear* calls below then re-enable.
		InitViewPager();
		
		// The chip row and the page buttons are new here, so the chosen state starts empty too.
		priceAdd = false;
		levelAdd = false;
		paiAdd = false;
		bianAdd = false;
		chooseCount = 0;
		// Also puts the four parameters back to their "none" values ("" or "0") and empties the
		// labels.
		clearPrice();
		clearLevel();
		clearPai();
		clearBian();
		
		return view;
	}
	
	/**
	 * 初始化指针
	 */
	private void initCursor(){
		// Width of the cursor drawable in pixels, decoded once, used for centring and for the step
		// sizes.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.fragment_find_filter_ic_select).getWidth();
	 	DisplayMetrics dm = new DisplayMetrics();
	 	// Reads the full display width from the host activity's window, which is why mainActivity
	 	// must already be set.
	 	mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	 	int screenW = dm.widthPixels;
	 	// Centres the cursor under the first of four equal tabs; for example, with a screen 1080
	 	// px wide and a bitmap 60 px wide, (270 - 60) / 2 = 105.
	 	offset = (screenW/4 - bmpW)/2;
	 	Matrix matrix = new Matrix();
	 	// Shifts the drawn image right by offset, so the cursor rests under tab 0 before any
	 	// animation runs.
	 	matrix.postTranslate(offset, 0);
	 	fragment_find_filter_iv_cursor.setImageMatrix(matrix);
	}
	
	/**
	 * viewpager滑动监听器
	 */
	public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * One tab's width, as the cursor's distance between neighbouring tabs; with the numbers
		 * above, 105 * 2 + 60 = 270, and two and three become 540 and 810.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		int three = one *3;
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
	
		@Override
		public void onPageSelected(int position) {
			// The start is taken from the old page and the end from the new one, both measured
			// from the cursor's resting place under tab 0.
			Animation animation = null;
			switch (position) {
			case 0:
				if(currIndex == 1){
					// TranslateAnimation(fromX, toX, fromY, toY): moving from page 1 to page 0
					// slides from 270 back to 0 in the example above.
					animation = new TranslateAnimation(one, 0, 0, 0);
				}else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				if(currIndex == 0){
					// From page 0 to page 1: slides from 0 to one tab width (0 to 270 in the
					// example).
					animation = new TranslateAnimation(0, one, 0, 0);
				}else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				if(currIndex == 0){
					// Any jump of two or more tabs, such as 0 to 2 (0 to 540), runs as a single
					// slide over the whole distance.
					animation = new TranslateAnimation(0, two, 0, 0);
				}else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;
			case 3:
				if(currIndex == 0){
					animation = new TranslateAnimation(0, three, 0, 0);
				}else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				}else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			default:
				break;
			}
			// Updated after the animation is chosen, so the next selection starts from this page.
			currIndex = position;
			// The animation moves only the drawing and not the view's layout position, which is
			// why each start and end is an absolute multiple of the tab width from 0.
			animation.setFillAfter(true);//true:图片停在动画结束位置
			// Duration in milliseconds for every tab change.
			animation.setDuration(300);
			fragment_find_filter_iv_cursor.startAnimation(animation);
		}
	
	}
	
	/**
	 * 初始化viewpager
	 */
	@SuppressLint("InflateParams")
	private void InitViewPager() {
		// Pages are inflated without a parent (hence the lint suppression); the ViewPager adapter
		// attaches them later.
		LinearLayout price_layout = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.fragment_find_filter_price_main, null);
		LinearLayout level_layout = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.fragment_find_filter_level_main, null);
		LinearLayout pai_layout = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.fragment_find_filter_pai_main, null);
		LinearLayout bian_layout = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.fragment_find_filter_bian_main, null);
		
		// Each init*Layout stores its option buttons in fields and wires their listeners; the
		// clear* methods need these fields to be set.
		initPriceLayout(price_layout);
		initLevelLayout(level_layout);
		initPaiLayout(pai_layout);
		initBianLayout(bian_layout);
		
		// Emptied first so that a second onCreateView on the same instance does not append
		// duplicate pages.
		viewList.clear();
		viewList.add(price_layout);
		viewList.add(level_layout);
		viewList.add(pai_layout);
		viewList.add(bian_layout);
		
		// A new adapter over the freshly inflated pages each time the view is built.
		fragment_find_filter_vp.setAdapter(new GuideViewPagerAdapter(viewList));
		// Restores the page last shown on this fragment instance; 0 the first time.
		fragment_find_filter_vp.setCurrentItem(currIndex);
		// Built after initCursor so its tab-width fields see the real offset and bmpW.
		fragment_find_filter_vp.setOnPageChangeListener(new DefineOnPageChangeListener());
	}
	
	/**
	 * 向总服务器发出删选请求，获得已筛选条件的总车数量
	 */
	private void getFilterTotal(){
		// Placeholder shown until the handler receives a reply.
		fragment_find_filter_btn_result.setText("正在查询中");
		// A new request object for each query, bound to the handler that receives its result.
		getFilterTotal = new AsyncHttpGetFilterTotal(handler);
		// Argument order is level, price, pai, bian; empty values are sent as "" for price and pai
		// and "0" for level and bian.
		getFilterTotal.setParams(levelChoose, priceChoose, paiChoose, bianChoose);
		// Starts the request; the result arrives through the handler with what = 1 or -1.
		getFilterTotal.getTotal();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 carries the count as an Integer in obj; -1 signals a connection timeout; any other
			// code is ignored.
			switch (msg.what) {
			case 1://查询成功
				// The cast requires obj to be an Integer; the value is kept in total for the
				// result screen.
				total = (Integer)msg.obj;
				fragment_find_filter_btn_result.setText("共有"+total+"款车型符合条件");
				break;
			case -1://连接服务器超时
				// On timeout the button also becomes unclickable, and total keeps whatever value
				// it already had.
				fragment_find_filter_btn_result.setText("查询失败");
				fragment_find_filter_btn_result.setClickable(false);
				mainActivity.showToast("连接服务器超时，请检查网络后重试");
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 添加已选元素
	 * @param text
	 * @param param
	 */
	@SuppressLint("InflateParams")
	private void addChoosedItem(final String tag, CharSequence text, String param){
		// One chip per category gives at most 4; changeChoosedItem lowers chooseCount before
		// calling, so a replacement still passes when all four categories are chosen.
		if(chooseCount < 4){
			// A fresh chip view inflated without a parent; it is added to the chip row below.
			final LinearLayout choosedItem = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.fragment_find_filter_add_main, null);
			final LinearLayout fragment_find_filter_add_llyt = (LinearLayout) choosedItem.findViewById(R.id.fragment_find_filter_add_llyt);
			final TextView fragment_find_filter_add_txt = (TextView) choosedItem.findViewById(R.id.fragment_find_filter_add_txt);
			// Tapping a chip undoes that category: it resets its flag and buttons, removes the
			// chip, lowers the count and then either re-queries or disables the result button.
			fragment_find_filter_add_llyt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag captured at creation decides which category this chip clears.
					if(tag.equals("price")){
						priceAdd = false;
						clearPrice();
					}else if(tag.equals("level")){
						levelAdd = false;
						clearLevel();
					}else if(tag.equals("pai")){
						paiAdd = false;
						clearPai();
					}else if(tag.equals("bian")){
						bianAdd = false;
						clearBian();
					}
					fragment_find_filter_llyt_choosed.removeView(choosedItem);
					// Keeps the count from going below zero.
					if(chooseCount > 0){
						chooseCount -= 1;
					}
					// All four parameters are back at their "none" values, so there is nothing to
					// query; for example, removing the only chip, a level chip, resets levelChoose
					// to "0" and lands here.
					if(levelChoose.equals("0") && priceChoose.equals("") && paiChoose.equals("") && bianChoose.equals("0")){
						fragment_find_filter_btn_result.setText("请选择筛选条件");
						fragment_find_filter_btn_result.setClickable(false);
					}else{
						getFilterTotal();
					}
				}
			});
			// Records the parameter and label for the chip's category; an unknown tag still adds a
			// chip but records nothing.
			if(tag.equals("price")){
				priceChoose = param;
				priceText = text.toString();
			}else if(tag.equals("level")){
				levelChoose = param;
				levelText = text.toString();
			}else if(tag.equals("pai")){
				paiChoose = param;
				paiText = text.toString();
			}else if(tag.equals("bian")){
				bianChoose = param;
				bianText = text.toString();
			}
			fragment_find_filter_add_txt.setText(text);
			// The category tag lets changeChoosedItem find this chip later.
			choosedItem.setTag(tag);
			// Appended to the end of the row, so a replaced chip moves to the end.
			fragment_find_filter_llyt_choosed.addView(choosedItem);
			chooseCount++;
			// Posted so the scroll runs after layout has measured the new chip; scrolling by the
			// full width reaches the end of the row.
			fragment_find_filter_hscv_choosed.post(new Runnable() {           
			    public void run() {          
			         fragment_find_filter_hscv_choosed.smoothScrollTo(fragment_find_filter_hscv_choosed.getWidth(), 0);         
			    }           
			}); 
			// Every add, including each replacement, sends a new count query with all four current
			// parameters.
			getFilterTotal();
			// Made clickable straight away, before the count arrives.
			fragment_find_filter_btn_result.setClickable(true);
		}
	}
	
	/**
	 * 修改已选元素
	 * @param text
	 * @param param
	 */
	private void changeChoosedItem(String tag, CharSequence text, String param){
		// Looks for the chip whose tag matches the category; if there is none, nothing is changed.
		for(int i=0; i<fragment_find_filter_llyt_choosed.getChildCount(); i++){
			LinearLayout tmp = (LinearLayout) fragment_find_filter_llyt_choosed.getChildAt(i);
			String tmpTag = (String) tmp.getTag();
			if(tag.equals(tmpTag)){
				// The old chip is removed and a new one appended, instead of editing the label in
				// place.
				fragment_find_filter_llyt_choosed.removeView(tmp);
				if(chooseCount > 0){
					chooseCount -= 1;
				}
				addChoosedItem(tag, text, param);
				// Stops after the first match, since removal shifts the indices and each category
				// has at most one chip.
				break;
			}
		}
	}
	
	/****初始化车辆价格筛选页面start****/
	private void initPriceLayout(final LinearLayout layout){
		fragment_find_price_btn_price1 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price1);
		fragment_find_price_btn_price2 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price2);
		fragment_find_price_btn_price3 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price3);
		fragment_find_price_btn_price4 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price4);
		fragment_find_price_btn_price5 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price5);
		fragment_find_price_btn_price6 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price6);
		fragment_find_price_btn_price7 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price7);
		fragment_find_price_btn_price8 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price8);
		fragment_find_price_btn_price9 = (Button) layout.findViewById(R.id.fragment_find_price_btn_price9);
		
		// The "handle" area holds the button that switches the page to the custom range inputs in
		// the "define" area.
		final LinearLayout fragment_find_price_llyt_handle = (LinearLayout) layout.findViewById(R.id.fragment_find_price_llyt_handle);
		Button fragment_find_price_btn_handle = (Button) layout.findViewById(R.id.fragment_find_price_btn_handle);
		final LinearLayout fragment_find_price_llyt_define = (LinearLayout) layout.findViewById(R.id.fragment_find_price_llyt_define);
		final EditText fragment_find_price_et_front = (EditText) layout.findViewById(R.id.fragment_find_price_et_front);
		final EditText fragment_find_price_et_back = (EditText) layout.findViewById(R.id.fragment_find_price_et_back);
		Button fragment_find_price_btn_sure = (Button) layout.findViewById(R.id.fragment_find_price_btn_sure);
		
		fragment_find_price_btn_handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the button area and shows the two inputs; nothing in this listener
				// switches back.
				fragment_find_price_llyt_handle.setVisibility(android.view.View.GONE);
				fragment_find_price_llyt_define.setVisibility(android.view.View.VISIBLE);
			}
		});
		
		fragment_find_price_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both bounds blank: focuses the lower bound and shows a toast, without touching
				// the current filter.
				if(StringUtil.isBlank(fragment_find_price_et_front.getText()) && StringUtil.isBlank(fragment_find_price_et_back.getText())){
					fragment_find_price_et_front.requestFocus();
					Toast.makeText(mainActivity, "请先输入自定义价格区间", Toast.LENGTH_SHORT).show();
				}else{
					// Re-enables every preset price button and empties priceChoose before the
					// custom range is recorded.
					clearPrice();
					// Lower bound only: input 20 gives the label "20万以上" and the parameter
					// "20--1".
					if(StringUtil.isNotBlank(fragment_find_price_et_front.getText()) && StringUtil.isBlank(fragment_find_price_et_back.getText())){//前面有值后面没有
						if(!priceAdd){
							priceAdd = true;
							addChoosedItem("price", fragment_find_price_et_front.getText().toString().trim()+"万以上", fragment_find_price_et_front.getText().toString().trim()+"--1");
						}else{
							changeChoosedItem("price", fragment_find_price_et_front.getText().toString().trim()+"万以上", fragment_find_price_et_front.getText().toString().trim()+"--1");
						}
					}else if(StringUtil.isBlank(fragment_find_price_et_front.getText()) && StringUtil.isNotBlank(fragment_find_price_et_back.getText())){//前面没值后面有
						if(!priceAdd){
							priceAdd = true;
							addChoosedItem("price", fragment_find_price_et_back.getText().toString().trim()+"万以下", 0+"-"+fragment_find_price_et_back.getText().toString().trim());
						}else{
							changeChoosedItem("price", fragment_find_price_et_back.getText().toString().trim()+"万以下", 0+"-"+fragment_find_price_et_back.getText().toString().trim());
						}
					}else{//前后都有值
						if(!priceAdd){
							priceAdd = true;
							addChoosedItem("price", fragment_find_price_et_front.getText().toString().trim()+"-"+fragment_find_price_et_back.getText().toString().trim()+"万", fragment_find_price_et_front.getText().toString().trim()+"-"+fragment_find_price_et_back.getText().toString().trim());
						}else{
							changeChoosedItem("price", fragment_find_price_et_front.getText().toString().trim()+"-"+fragment_find_price_et_back.getText().toString().trim()+"万", fragment_find_price_et_front.getText().toString().trim()+"-"+fragment_find_price_et_back.getText().toString().trim());
						}
					}
				}
			}
		});
		
		fragment_find_price_btn_price1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first price choice adds a chip; later choices replace the existing one
				// through changeChoosedItem.
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price1.getText(), fragment_find_price_btn_price1.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price1.getText(), fragment_find_price_btn_price1.getTag().toString());
				}
				// Disabling the tapped button marks it as selected; the other eight are
				// re-enabled, so only one stays disabled.
				fragment_find_price_btn_price1.setEnabled(false);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		// The same add-or-replace step as price1, with this button disabled and the rest enabled;
		// price3 to price9 repeat it.
		fragment_find_price_btn_price2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price2.getText(), fragment_find_price_btn_price2.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price2.getText(), fragment_find_price_btn_price2.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(false);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_price3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price3.getText(), fragment_find_price_btn_price3.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price3.getText(), fragment_find_price_btn_price3.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(false);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_price4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price4.getText(), fragment_find_price_btn_price4.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price4.getText(), fragment_find_price_btn_price4.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(false);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_price5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price5.getText(), fragment_find_price_btn_price5.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price5.getText(), fragment_find_price_btn_price5.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(false);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_price6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price6.getText(), fragment_find_price_btn_price6.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price6.getText(), fragment_find_price_btn_price6.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(false);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_price7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price7.getText(), fragment_find_price_btn_price7.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price7.getText(), fragment_find_price_btn_price7.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(false);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_price8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price8.getText(), fragment_find_price_btn_price8.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price8.getText(), fragment_find_price_btn_price8.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(false);
				fragment_find_price_btn_price9.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_price9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!priceAdd){
					priceAdd = true;
					addChoosedItem("price", fragment_find_price_btn_price9.getText(), fragment_find_price_btn_price9.getTag().toString());
				}else{
					changeChoosedItem("price", fragment_find_price_btn_price9.getText(), fragment_find_price_btn_price9.getTag().toString());
				}
				fragment_find_price_btn_price1.setEnabled(true);
				fragment_find_price_btn_price2.setEnabled(true);
				fragment_find_price_btn_price3.setEnabled(true);
				fragment_find_price_btn_price4.setEnabled(true);
				fragment_find_price_btn_price5.setEnabled(true);
				fragment_find_price_btn_price6.setEnabled(true);
				fragment_find_price_btn_price7.setEnabled(true);
				fragment_find_price_btn_price8.setEnabled(true);
				fragment_find_price_btn_price9.setEnabled(false);
			}
		});
	}
	
	/**
	 * 清除车辆价格相关控件的选择项状态
	 */
	private void clearPrice(){
		// Resets only the value, the label and the buttons; callers clear priceAdd and remove the
		// chip themselves when needed.
		priceChoose = "";
		priceText = "";
		fragment_find_price_btn_price1.setEnabled(true);
		fragment_find_price_btn_price2.setEnabled(true);
		fragment_find_price_btn_price3.setEnabled(true);
		fragment_find_price_btn_price4.setEnabled(true);
		fragment_find_price_btn_price5.setEnabled(true);
		fragment_find_price_btn_price6.setEnabled(true);
		fragment_find_price_btn_price7.setEnabled(true);
		fragment_find_price_btn_price8.setEnabled(true);
		fragment_find_price_btn_price9.setEnabled(true);
	}
	/****初始化车辆价格筛选页面end****/
	
	/**
	 * 初始化汽车等级筛选页面
	 */
	private void initLevelLayout(LinearLayout layout){
		// Binds the ten level buttons; their listeners follow the same add-or-replace and
		// disable-the-selected pattern as the price buttons.
		fragment_find_price_btn_level1 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level1);
		fragment_find_price_btn_level2 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level2);
		fragment_find_price_btn_level3 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level3);
		fragment_find_price_btn_level4 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level4);
		fragment_find_price_btn_level5 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level5);
		fragment_find_price_btn_level6 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level6);
		fragment_find_price_btn_level7 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level7);
		fragment_find_price_btn_level8 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level8);
		fragment_find_price_btn_level9 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level9);
		fragment_find_price_btn_level10 = (Button) layout.findViewById(R.id.fragment_find_price_btn_level10);
		fragment_find_price_btn_level1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first level choice adds a chip; later ones replace it.
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level1.getText(), fragment_find_price_btn_level1.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level1.getText(), fragment_find_price_btn_level1.getTag().toString());
				}
				// Marks level1 as selected by disabling it and re-enables the other nine.
				fragment_find_price_btn_level1.setEnabled(false);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		// Same as level1, with level2 as the disabled one; level3 to level10 repeat it.
		fragment_find_price_btn_level2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level2.getText(), fragment_find_price_btn_level2.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level2.getText(), fragment_find_price_btn_level2.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(false);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level3.getText(), fragment_find_price_btn_level3.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level3.getText(), fragment_find_price_btn_level3.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(false);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level4.getText(), fragment_find_price_btn_level4.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level4.getText(), fragment_find_price_btn_level4.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(false);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level5.getText(), fragment_find_price_btn_level5.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level5.getText(), fragment_find_price_btn_level5.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(false);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level6.getText(), fragment_find_price_btn_level6.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level6.getText(), fragment_find_price_btn_level6.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(false);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level7.getText(), fragment_find_price_btn_level7.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level7.getText(), fragment_find_price_btn_level7.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(false);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level8.getText(), fragment_find_price_btn_level8.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level8.getText(), fragment_find_price_btn_level8.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(false);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level9.getText(), fragment_find_price_btn_level9.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level9.getText(), fragment_find_price_btn_level9.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(false);
				fragment_find_price_btn_level10.setEnabled(true);
			}
		});
		fragment_find_price_btn_level10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!levelAdd){
					levelAdd = true;
					addChoosedItem("level", fragment_find_price_btn_level10.getText(), fragment_find_price_btn_level10.getTag().toString());
				}else{
					changeChoosedItem("level", fragment_find_price_btn_level10.getText(), fragment_find_price_btn_level10.getTag().toString());
				}
				fragment_find_price_btn_level1.setEnabled(true);
				fragment_find_price_btn_level2.setEnabled(true);
				fragment_find_price_btn_level3.setEnabled(true);
				fragment_find_price_btn_level4.setEnabled(true);
				fragment_find_price_btn_level5.setEnabled(true);
				fragment_find_price_btn_level6.setEnabled(true);
				fragment_find_price_btn_level7.setEnabled(true);
				fragment_find_price_btn_level8.setEnabled(true);
				fragment_find_price_btn_level9.setEnabled(true);
				fragment_find_price_btn_level10.setEnabled(false);
			}
		});
	}
	
	/**
	 * 清除汽车等级筛选相关控件的选择状态
	 */
	private void clearLevel(){
		// "0" is the "no level" value that the removal check in addChoosedItem compares against.
		levelChoose = "0";
		levelText = "";
		fragment_find_price_btn_level1.setEnabled(true);
		fragment_find_price_btn_level2.setEnabled(true);
		fragment_find_price_btn_level3.setEnabled(true);
		fragment_find_price_btn_level4.setEnabled(true);
		fragment_find_price_btn_level5.setEnabled(true);
		fragment_find_price_btn_level6.setEnabled(true);
		fragment_find_price_btn_level7.setEnabled(true);
		fragment_find_price_btn_level8.setEnabled(true);
		fragment_find_price_btn_level9.setEnabled(true);
		fragment_find_price_btn_level10.setEnabled(true);
	}
	
	/**
	 * 初始化汽车排量筛选页面
	 */
	private void initPaiLayout(LinearLayout layout){
		// Binds the six displacement buttons, wired the same way as the price and level buttons.
		fragment_find_price_btn_pai1 = (Button) layout.findViewById(R.id.fragment_find_price_btn_pai1);
		fragment_find_price_btn_pai2 = (Button) layout.findViewById(R.id.fragment_find_price_btn_pai2);
		fragment_find_price_btn_pai3 = (Button) layout.findViewById(R.id.fragment_find_price_btn_pai3);
		fragment_find_price_btn_pai4 = (Button) layout.findViewById(R.id.fragment_find_price_btn_pai4);
		fragment_find_price_btn_pai5 = (Button) layout.findViewById(R.id.fragment_find_price_btn_pai5);
		fragment_find_price_btn_pai6 = (Button) layout.findViewById(R.id.fragment_find_price_btn_pai6);
		fragment_find_price_btn_pai1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first displacement choice adds a chip; later ones replace it.
				if(!paiAdd){
					paiAdd = true;
					addChoosedItem("pai", fragment_find_price_btn_pai1.getText(), fragment_find_price_btn_pai1.getTag().toString());
				}else{
					changeChoosedItem("pai", fragment_find_price_btn_pai1.getText(), fragment_find_price_btn_pai1.getTag().toString());
				}
				// Marks pai1 as selected by disabling it and re-enables the other five.
				fragment_find_price_btn_pai1.setEnabled(false);
				fragment_find_price_btn_pai2.setEnabled(true);
				fragment_find_price_btn_pai3.setEnabled(true);
				fragment_find_price_btn_pai4.setEnabled(true);
				fragment_find_price_btn_pai5.setEnabled(true);
				fragment_find_price_btn_pai6.setEnabled(true);
			}
		});
		// Same as pai1 with pai2 disabled; pai3 to pai6 repeat it.
		fragment_find_price_btn_pai2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!paiAdd){
					paiAdd = true;
					addChoosedItem("pai", fragment_find_price_btn_pai2.getText(), fragment_find_price_btn_pai2.getTag().toString());
				}else{
					changeChoosedItem("pai", fragment_find_price_btn_pai2.getText(), fragment_find_price_btn_pai2.getTag().toString());
				}
				fragment_find_price_btn_pai1.setEnabled(true);
				fragment_find_price_btn_pai2.setEnabled(false);
				fragment_find_price_btn_pai3.setEnabled(true);
				fragment_find_price_btn_pai4.setEnabled(true);
				fragment_find_price_btn_pai5.setEnabled(true);
				fragment_find_price_btn_pai6.setEnabled(true);
			}
		});
		fragment_find_price_btn_pai3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!paiAdd){
					paiAdd = true;
					addChoosedItem("pai", fragment_find_price_btn_pai3.getText(), fragment_find_price_btn_pai3.getTag().toString());
				}else{
					changeChoosedItem("pai", fragment_find_price_btn_pai3.getText(), fragment_find_price_btn_pai3.getTag().toString());
				}
				fragment_find_price_btn_pai1.setEnabled(true);
				fragment_find_price_btn_pai2.setEnabled(true);
				fragment_find_price_btn_pai3.setEnabled(false);
				fragment_find_price_btn_pai4.setEnabled(true);
				fragment_find_price_btn_pai5.setEnabled(true);
				fragment_find_price_btn_pai6.setEnabled(true);
			}
		});
		fragment_find_price_btn_pai4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!paiAdd){
					paiAdd = true;
					addChoosedItem("pai", fragment_find_price_btn_pai4.getText(), fragment_find_price_btn_pai4.getTag().toString());
				}else{
					changeChoosedItem("pai", fragment_find_price_btn_pai4.getText(), fragment_find_price_btn_pai4.getTag().toString());
				}
				fragment_find_price_btn_pai1.setEnabled(true);
				fragment_find_price_btn_pai2.setEnabled(true);
				fragment_find_price_btn_pai3.setEnabled(true);
				fragment_find_price_btn_pai4.setEnabled(false);
				fragment_find_price_btn_pai5.setEnabled(true);
				fragment_find_price_btn_pai6.setEnabled(true);
			}
		});
		fragment_find_price_btn_pai5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!paiAdd){
					paiAdd = true;
					addChoosedItem("pai", fragment_find_price_btn_pai5.getText(), fragment_find_price_btn_pai5.getTag().toString());
				}else{
					changeChoosedItem("pai", fragment_find_price_btn_pai5.getText(), fragment_find_price_btn_pai5.getTag().toString());
				}
				fragment_find_price_btn_pai1.setEnabled(true);
				fragment_find_price_btn_pai2.setEnabled(true);
				fragment_find_price_btn_pai3.setEnabled(true);
				fragment_find_price_btn_pai4.setEnabled(true);
				fragment_find_price_btn_pai5.setEnabled(false);
				fragment_find_price_btn_pai6.setEnabled(true);
			}
		});
		fragment_find_price_btn_pai6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!paiAdd){
					paiAdd = true;
					addChoosedItem("pai", fragment_find_price_btn_pai6.getText(), fragment_find_price_btn_pai6.getTag().toString());
				}else{
					changeChoosedItem("pai", fragment_find_price_btn_pai6.getText(), fragment_find_price_btn_pai6.getTag().toString());
				}
				fragment_find_price_btn_pai1.setEnabled(true);
				fragment_find_price_btn_pai2.setEnabled(true);
				fragment_find_price_btn_pai3.setEnabled(true);
				fragment_find_price_btn_pai4.setEnabled(true);
				fragment_find_price_btn_pai5.setEnabled(true);
				fragment_find_price_btn_pai6.setEnabled(false);
			}
		});
	}
	
	/**
	 * 清除排量筛选相关控件的选择状态
	 */
	private void clearPai(){
		// "" is the "no displacement" value, like price.
		paiChoose = "";
		paiText = "";
		fragment_find_price_btn_pai1.setEnabled(true);
		fragment_find_price_btn_pai2.setEnabled(true);
		fragment_find_price_btn_pai3.setEnabled(true);
		fragment_find_price_btn_pai4.setEnabled(true);
		fragment_find_price_btn_pai5.setEnabled(true);
		fragment_find_price_btn_pai6.setEnabled(true);
	}
	
	/**
	 * 初始化汽车变速器筛选页面
	 */
	private void initBianLayout(LinearLayout layout){
		// Two text tabs on this page switch between two button groups; the selected tab gets the
		// "choose" colour and only its group is visible.
		final TextView fragment_find_price_tv_bian1 = (TextView) layout.findViewById(R.id.fragment_find_price_tv_bian1);
		final TextView fragment_find_price_tv_bian2 = (TextView) layout.findViewById(R.id.fragment_find_price_tv_bian2);
		final LinearLayout fragment_find_price_llyt_bian1 = (LinearLayout) layout.findViewById(R.id.fragment_find_price_llyt_bian1);
		final LinearLayout fragment_find_price_llyt_bian2 = (LinearLayout) layout.findViewById(R.id.fragment_find_price_llyt_bian2);
		fragment_find_price_btn_bian1 = (Button) layout.findViewById(R.id.fragment_find_price_btn_bian1);
		fragment_find_price_btn_bian2 = (Button) layout.findViewById(R.id.fragment_find_price_btn_bian2);
		fragment_find_price_btn_bian3 = (Button) layout.findViewById(R.id.fragment_find_price_btn_bian3);
		fragment_find_price_btn_bian4 = (Button) layout.findViewById(R.id.fragment_find_price_btn_bian4);
		fragment_find_price_btn_bian5 = (Button) layout.findViewById(R.id.fragment_find_price_btn_bian5);
		fragment_find_price_btn_bian6 = (Button) layout.findViewById(R.id.fragment_find_price_btn_bian6);
		
		fragment_find_price_tv_bian1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selecting group 1 colours this tab, greys the other and shows only llyt_bian1;
				// the choice itself is unchanged.
				fragment_find_price_tv_bian1.setTextColor(getResources().getColor(R.color.fragment_find_filter_cl_choose));
				fragment_find_price_tv_bian2.setTextColor(getResources().getColor(R.color.fragment_find_filter_cl_unchoose));
				fragment_find_price_llyt_bian1.setVisibility(View.VISIBLE);
				fragment_find_price_llyt_bian2.setVisibility(View.GONE);
			}
		});
		
		fragment_find_price_tv_bian2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mirror of the tab above, for group 2.
				fragment_find_price_tv_bian2.setTextColor(getResources().getColor(R.color.fragment_find_filter_cl_choose));
				fragment_find_price_tv_bian1.setTextColor(getResources().getColor(R.color.fragment_find_filter_cl_unchoose));
				fragment_find_price_llyt_bian2.setVisibility(View.VISIBLE);
				fragment_find_price_llyt_bian1.setVisibility(View.GONE);
			}
		});
		
		// The six transmission buttons work like the other pages; the selected one stays disabled
		// even while its group is hidden.
		fragment_find_price_btn_bian1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first transmission choice adds a chip; later ones replace it.
				if(!bianAdd){
					bianAdd = true;
					addChoosedItem("bian", fragment_find_price_btn_bian1.getText(), fragment_find_price_btn_bian1.getTag().toString());
				}else{
					changeChoosedItem("bian", fragment_find_price_btn_bian1.getText(), fragment_find_price_btn_bian1.getTag().toString());
				}
				fragment_find_price_btn_bian1.setEnabled(false);
				fragment_find_price_btn_bian2.setEnabled(true);
				fragment_find_price_btn_bian3.setEnabled(true);
				fragment_find_price_btn_bian4.setEnabled(true);
				fragment_find_price_btn_bian5.setEnabled(true);
				fragment_find_price_btn_bian6.setEnabled(true);
			}
		});
		
		// Same as bian1 with bian2 disabled; bian3 to bian6 repeat it.
		fragment_find_price_btn_bian2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bianAdd){
					bianAdd = true;
					addChoosedItem("bian", fragment_find_price_btn_bian2.getText(), fragment_find_price_btn_bian2.getTag().toString());
				}else{
					changeChoosedItem("bian", fragment_find_price_btn_bian2.getText(), fragment_find_price_btn_bian2.getTag().toString());
				}
				fragment_find_price_btn_bian1.setEnabled(true);
				fragment_find_price_btn_bian2.setEnabled(false);
				fragment_find_price_btn_bian3.setEnabled(true);
				fragment_find_price_btn_bian4.setEnabled(true);
				fragment_find_price_btn_bian5.setEnabled(true);
				fragment_find_price_btn_bian6.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_bian3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bianAdd){
					bianAdd = true;
					addChoosedItem("bian", fragment_find_price_btn_bian3.getText(), fragment_find_price_btn_bian3.getTag().toString());
				}else{
					changeChoosedItem("bian", fragment_find_price_btn_bian3.getText(), fragment_find_price_btn_bian3.getTag().toString());
				}
				fragment_find_price_btn_bian1.setEnabled(true);
				fragment_find_price_btn_bian2.setEnabled(true);
				fragment_find_price_btn_bian3.setEnabled(false);
				fragment_find_price_btn_bian4.setEnabled(true);
				fragment_find_price_btn_bian5.setEnabled(true);
				fragment_find_price_btn_bian6.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_bian4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bianAdd){
					bianAdd = true;
					addChoosedItem("bian", fragment_find_price_btn_bian4.getText(), fragment_find_price_btn_bian4.getTag().toString());
				}else{
					changeChoosedItem("bian", fragment_find_price_btn_bian4.getText(), fragment_find_price_btn_bian4.getTag().toString());
				}
				fragment_find_price_btn_bian1.setEnabled(true);
				fragment_find_price_btn_bian2.setEnabled(true);
				fragment_find_price_btn_bian3.setEnabled(true);
				fragment_find_price_btn_bian4.setEnabled(false);
				fragment_find_price_btn_bian5.setEnabled(true);
				fragment_find_price_btn_bian6.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_bian5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bianAdd){
					bianAdd = true;
					addChoosedItem("bian", fragment_find_price_btn_bian5.getText(), fragment_find_price_btn_bian5.getTag().toString());
				}else{
					changeChoosedItem("bian", fragment_find_price_btn_bian5.getText(), fragment_find_price_btn_bian5.getTag().toString());
				}
				fragment_find_price_btn_bian1.setEnabled(true);
				fragment_find_price_btn_bian2.setEnabled(true);
				fragment_find_price_btn_bian3.setEnabled(true);
				fragment_find_price_btn_bian4.setEnabled(true);
				fragment_find_price_btn_bian5.setEnabled(false);
				fragment_find_price_btn_bian6.setEnabled(true);
			}
		});
		
		fragment_find_price_btn_bian6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bianAdd){
					bianAdd = true;
					addChoosedItem("bian", fragment_find_price_btn_bian6.getText(), fragment_find_price_btn_bian6.getTag().toString());
				}else{
					changeChoosedItem("bian", fragment_find_price_btn_bian6.getText(), fragment_find_price_btn_bian6.getTag().toString());
				}
				fragment_find_price_btn_bian1.setEnabled(true);
				fragment_find_price_btn_bian2.setEnabled(true);
				fragment_find_price_btn_bian3.setEnabled(true);
				fragment_find_price_btn_bian4.setEnabled(true);
				fragment_find_price_btn_bian5.setEnabled(true);
				fragment_find_price_btn_bian6.setEnabled(false);
			}
		});
	}
	
	/**
	 * 清除变速箱筛选相关控件的选择状态
	 */
	private void clearBian(){
		// "0" is the "no transmission" value, like level.
		bianChoose = "0";
		bianText = "";
		fragment_find_price_btn_bian1.setEnabled(true);
		fragment_find_price_btn_bian2.setEnabled(true);
		fragment_find_price_btn_bian3.setEnabled(true);
		fragment_find_price_btn_bian4.setEnabled(true);
		fragment_find_price_btn_bian5.setEnabled(true);
		fragment_find_price_btn_bian6.setEnabled(true);
	}
	
	/**
	 * Shared handler for the four tab labels and the result button; it keeps no state of its own.
	 */
	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Page indices 0 to 3 match the order in which InitViewPager fills viewList.
			switch (v.getId()) {
			case R.id.fragment_find_filter_tv_price://车辆价格
				// setCurrentItem triggers onPageSelected, which moves the cursor.
				fragment_find_filter_vp.setCurrentItem(0);
				break;
			case R.id.fragment_find_filter_tv_level://汽车等级
				fragment_find_filter_vp.setCurrentItem(1);
				break;
			case R.id.fragment_find_filter_tv_pai://汽车排量
				fragment_find_filter_vp.setCurrentItem(2);
				break;
			case R.id.fragment_find_filter_tv_bian://汽车变速箱
				fragment_find_filter_vp.setCurrentItem(3);
				break;
			case R.id.fragment_find_filter_btn_result://查看结果
				// Sends the four parameters, their labels and the last count; total may still be
				// -1 if no query has succeeded.
				Intent intent = new Intent(mainActivity, FindResultActivity.class);
				intent.putExtra("priceChoose", priceChoose);
				intent.putExtra("levelChoose", levelChoose);
				intent.putExtra("paiChoose", paiChoose);
				intent.putExtra("bianChoose", bianChoose);
				intent.putExtra("priceText", priceText);
				intent.putExtra("levelText", levelText);
				intent.putExtra("paiText", paiText);
				intent.putExtra("bianText", bianText);
				intent.putExtra("total", total);
				// Started from the fragment, so it runs in the host activity's context.
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
