/*
 * Shows car-series price listings in two modes and loads more of them as the user scrolls. In
 * price-band mode (current 0), eight band buttons set MainActivity.currentPrice. Pages of series
 * groups are then appended to MainActivity.priceList, with a parallel list of child rows in
 * priceSetList, and expanding a group fetches that group's children. In series mode (current 1),
 * entered from the picker's result, a flat list of rows for one carId is loaded by record range
 * into pirceBrandList. Every reply comes back through the single handler, keyed by msg.what, which
 * fills the lists, builds or refreshes the adapters and clears the loading flags the scroll
 * listeners check. Because the price lists live on MainActivity, a recreated view rebuilds from
 * them instead of fetching again.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.CarPriceDetailActivity;
import com.norvitix.activity.MainActivity;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.PriceBrandActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarSetPirceAdapter;
import com.norvitix.adapter.PricePriceAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.entity.FilterCar;
import com.norvitix.http.AsyncHttpGetCarSetPrice;
import com.norvitix.http.AsyncHttpGetPrice;
import com.norvitix.http.AsyncHttpGetPriceSet;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.PinnedHeaderExpandableListView;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * 降价排行
 */
public class PriceFragment extends Fragment {
	/**
	 * Host activity, cast in onAttach, so attaching to any other activity throws
	 * ClassCastException. It owns currentPrice, priceList and priceSetList, which therefore
	 * outlast this fragment's views and let onCreateView rebuild the price list without a new
	 * request.
	 */
	private MainActivity mainActivity;
	/**
	 * Mode toggle. In series mode a tap returns to the price bands; in price mode it opens the
	 * series picker.
	 */
	private LinearLayout price_llyt_change;
	private TextView price_tv_unchoose;
	/**
	 * Second mode label. In series mode it shows the picked carName, and tapping it reopens the
	 * picker.
	 */
	private TextView price_tv_choose;
	/**
	 * Icon shown only while series mode is active.
	 */
	private ImageView price_iv_choose;
	/**
	 * City label. It is read from shared preferences in onStart and after the city picker returns,
	 * and tapping it opens that picker.
	 */
	private TextView price_tv_location;
	/**
	 * Holds the eight band buttons. It is visible in price mode and hidden once a series is
	 * picked. Each button's tag supplies the band string sent to the server.
	 */
	private LinearLayout price_llyt_price;
	private TextView price_tv_price1;
	private TextView price_tv_price2;
	private TextView price_tv_price3;
	private TextView price_tv_price4;
	private TextView price_tv_price5;
	private TextView price_tv_price6;
	private TextView price_tv_price7;
	private TextView price_tv_price8;
	/**
	 * Spinner for the price list. It is spun in onCreateView and refreshList, and stopped once a
	 * first page or a first-page timeout arrives.
	 */
	private ProgressWheel price_pw;
	/**
	 * Spinner for the series list; it only starts spinning in refreshBrandList.
	 */
	private ProgressWheel price_brand_pw;
	/**
	 * Message text that replaces the price list when the first page is empty or times out.
	 */
	private TextView price_tv;
	private TextView price_brand_tv;
	/**
	 * Expandable price list. Groups are FilterCar series from priceList; children are CarSetPirce
	 * rows fetched per group when it expands.
	 */
	private PinnedHeaderExpandableListView price_lv;
	private ListView price_brand_lv;
	// 品牌
	private LinearLayout price_llyt_brand;
	// 分页
	private int pageIndex;
	/**
	 * Page size for price requests and the step by which the series record range moves. pageSize /
	 * 4, which is 5, is also the row count a first page needs before a loading footer is added.
	 */
	private int pageSize = 20;
	// 分页参数
	private boolean isLoading = false;
	/**
	 * Same guard for the series list. Any reply other than a child reply clears both flags
	 * together, so a reply for one list also unblocks the other.
	 */
	private boolean isLoadingBrand = false;
	/**
	 * Cleared when a later price page comes back empty, which stops scroll loads until refreshList
	 * sets it again.
	 */
	private boolean isMore = true;
	/**
	 * Cleared when a later series range comes back empty; refreshBrandList sets it again.
	 */
	private boolean isMoreBrand = true;
	/**
	 * Index of the last visible price-list row, where group rows, expanded children and the footer
	 * all count. It is updated on every scroll callback and compared against the group count when
	 * scrolling stops.
	 */
	private int lastItem;
	/**
	 * Same for the series list. Rows are flat there, so the footer sits exactly at index
	 * pirceBrandList.size().
	 */
	private int lastItemBrand;
	/**
	 * Start and end of the series record range. They begin at 1 and 20 and move by pageSize per
	 * extra load, so the second request asks for 21 to 40. The reply handler treats a start below
	 * pageSize as the first range; the timeout branch treats a start of 1 that way.
	 */
	private int startRcord;
	private int endRecord = 20;
	/**
	 * Position of the expanded group, or -1 before any group has been expanded. Child replies are
	 * stored at this index.
	 */
	private int currentGroup = -1;
	/**
	 * Group expanded before currentGroup; it is collapsed when a different group opens.
	 */
	private int prevGroup = -1;
	/**
	 * Mode: 0 shows price bands, 1 shows one picked series. Each new view starts at 0, and
	 * onActivityResult sets 1.
	 */
	private int current;
	/**
	 * Series id and name returned by the picker. They are sent with series requests and passed to
	 * the detail screen from series mode.
	 */
	private int carId;
	private String carName;
	/**
	 * Set when an empty later page removed the price footer. The next first page with enough rows
	 * then adds the footer back once, rather than attaching a second copy.
	 */
	private boolean isRemove = false;
	/**
	 * Same footer bookkeeping for the series list.
	 */
	private boolean isRemoveBrand = false;
	private LinearLayout listview_loading_llyt;
	private LinearLayout listview_loading_brand_llyt;
	/**
	 * Adapters are created on the first non-empty first page and reused afterwards. onCreateView
	 * nulls them so each new list view gets its own.
	 */
	private PricePriceAdapter priceAdapter;
	private CarSetPirceAdapter carPriceAdapter;
	/**
	 * Series rows accumulated across ranges. Unlike the price lists, this list belongs to the
	 * fragment and is recreated with each view.
	 */
	private List<CarSetPirce> pirceBrandList;
	// 服务器交互
	private AsyncHttpGetPrice getPrice;
	private AsyncHttpGetPriceSet getPriceSet;
	private AsyncHttpGetCarSetPrice getCarPrice;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every request and every shared-list access later goes through this reference.
		mainActivity = (MainActivity) activity;
	}

	/**
	 * Finds the views, resets paging and adapter state, and restores the band highlight from
	 * MainActivity.currentPrice. It then wires the listeners and either rebuilds the price list
	 * from MainActivity's lists or requests page 1 of the current band.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the fragment machinery adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_price_main, container,
				false);
		price_llyt_change = (LinearLayout) view
				.findViewById(R.id.price_llyt_change);
		price_llyt_price = (LinearLayout) view
				.findViewById(R.id.price_llyt_price);
		price_llyt_brand = (LinearLayout) view
				.findViewById(R.id.price_llyt_brand);
		price_tv_unchoose = (TextView) view
				.findViewById(R.id.price_tv_unchoose);
		price_tv_choose = (TextView) view.findViewById(R.id.price_tv_choose);
		price_iv_choose = (ImageView) view.findViewById(R.id.price_iv_choose);
		price_tv_location = (TextView) view.findViewById(R.id.price_tv_location);
		// price 的控件view
		price_tv_price1 = (TextView) view.findViewById(R.id.price_tv_price1);
		price_tv_price2 = (TextView) view.findViewById(R.id.price_tv_price2);
		price_tv_price3 = (TextView) view.findViewById(R.id.price_tv_price3);
		price_tv_price4 = (TextView) view.findViewById(R.id.price_tv_price4);
		price_tv_price5 = (TextView) view.findViewById(R.id.price_tv_price5);
		price_tv_price6 = (TextView) view.findViewById(R.id.price_tv_price6);
		price_tv_price7 = (TextView) view.findViewById(R.id.price_tv_price7);
		price_tv_price8 = (TextView) view.findViewById(R.id.price_tv_price8);
		price_pw = (ProgressWheel) view.findViewById(R.id.price_pw);
		price_tv = (TextView) view.findViewById(R.id.price_tv);
		price_lv = (PinnedHeaderExpandableListView) view
				.findViewById(R.id.price_lv);
		price_brand_pw = (ProgressWheel) view.findViewById(R.id.price_brand_pw);
		price_brand_tv = (TextView) view.findViewById(R.id.price_brand_tv);
		price_brand_lv = (ListView) view.findViewById(R.id.price_brand_lv);
		// 初始化布局
		price_pw.setText("loading");
		price_pw.spin();
		price_brand_pw.setText("loading");
		// Paging starts over for every new view, even when MainActivity's lists already hold
		// several pages; the reuse branch below corrects pageIndex.
		startRcord = 1;
		pirceBrandList = ListUtil.newArrayList();
		pageIndex = 1;
		priceAdapter = null;
		carPriceAdapter = null;
		isRemove = false;
		isRemoveBrand = false;
		// With no band stored yet, the first button's tag becomes the band. No highlight is set in
		// this branch, so the buttons keep the look the layout gives them.
		if (StringUtil.isBlank(mainActivity.currentPrice)) {
			mainActivity.currentPrice = price_tv_price1.getTag().toString();
		} else {
			// 判断默认选中
			if (mainActivity.currentPrice.equals("0-5")) {
				price_tv_price1.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} else if (mainActivity.currentPrice.equals("5-8")) {
				price_tv_price2.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} else if (mainActivity.currentPrice.equals("8-12")) {
				price_tv_price3.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} else if (mainActivity.currentPrice.equals("12-18")) {
				price_tv_price4.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} else if (mainActivity.currentPrice.equals("18-25")) {
				price_tv_price5.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} else if (mainActivity.currentPrice.equals("25-40")) {
				price_tv_price6.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} else if (mainActivity.currentPrice.equals("40-80")) {
				price_tv_price7.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} else if (mainActivity.currentPrice.equals("80--1")) {
				price_tv_price8.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			} 
		}
		// Inflated without a parent because it is only used as a list footer. Each list gets its
		// own copy, since a view can be attached to only one list.
		listview_loading_llyt = (LinearLayout) inflater.inflate(R.layout.listview_loading_view, null);
		listview_loading_brand_llyt = (LinearLayout) inflater.inflate(R.layout.listview_loading_view, null);
		// 初始化监听
		price_llyt_change.setOnClickListener(new ViewOnClickListener());
		// A recreated view always starts in price mode, whatever mode the previous view showed.
		current = 0;
		price_tv_location.setOnClickListener(new ViewOnClickListener());
		price_tv_choose.setOnClickListener(new ViewOnClickListener());
		price_tv_price1.setOnClickListener(new ViewOnClickListener());
		price_tv_price2.setOnClickListener(new ViewOnClickListener());
		price_tv_price3.setOnClickListener(new ViewOnClickListener());
		price_tv_price4.setOnClickListener(new ViewOnClickListener());
		price_tv_price5.setOnClickListener(new ViewOnClickListener());
		price_tv_price6.setOnClickListener(new ViewOnClickListener());
		price_tv_price7.setOnClickListener(new ViewOnClickListener());
		price_tv_price8.setOnClickListener(new ViewOnClickListener());
		price_lv.setOnScrollListener(new ListViewOnScrollListener());
		// Collapses the previously expanded group when another opens, then fetches the children of
		// the new one. Worked trace: the first expansion, of group 3, sets both currentGroup and
		// prevGroup to 3. Expanding group 5 next moves prevGroup to 3 and currentGroup to 5, then
		// collapses group 3. Expanding the same group again collapses nothing.
		price_lv.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (prevGroup == -1) {
					currentGroup = groupPosition;
					prevGroup = currentGroup;
				} else {
					prevGroup = currentGroup;
					currentGroup = groupPosition;
					if (prevGroup != currentGroup) {
						price_lv.collapseGroup(prevGroup);
					}
				}
				// Posted to the view's message queue, so the scroll to the expanded group runs
				// after this callback returns rather than during the expansion.
				price_lv.post(new Runnable() {
					@Override
					public void run() {
						price_lv.setSelection(currentGroup);
					}
				});
				getPriceSet = new AsyncHttpGetPriceSet(handler);
				// Asks for the first 20 child rows of the expanded series in the saved city, with
				// 2501 as the city code when none is saved. The reply arrives as what 2 and is
				// stored at currentGroup, not at groupPosition.
				getPriceSet
						.setParams(
								mainActivity.priceList.get(groupPosition)
										.getId(),
								LocalApplication
										.getInstance().sharereferences
										.getInt("selectCityCode", 2501), 1, 20);
				getPriceSet.getPrice();
			}
		});
		price_lv.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Opens the detail screen for a child row, passing that CarSetPirce plus the
				// group's id and alias from the parallel lists. Returning true marks the click as
				// handled.
				Intent intent = new Intent(mainActivity, CarPriceDetailActivity.class);
				intent.putExtra("carprice", mainActivity.priceSetList.get(groupPosition).get(childPosition));
				intent.putExtra("id", mainActivity.priceList.get(groupPosition).getId());
				intent.putExtra("name", mainActivity.priceList.get(groupPosition).getAlias_name());
				startActivity(intent);
				return true;
			}
		});
		price_brand_lv
				.setOnScrollListener(new BrandListViewOnScrollListener());
		price_brand_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In series mode every row belongs to the picked series, so the id and name come
				// from the picker result, and only the row entity comes from pirceBrandList.
				Intent intent = new Intent(mainActivity, CarPriceDetailActivity.class);
				intent.putExtra("carprice", pirceBrandList.get(position));
				intent.putExtra("name", carName);
				intent.putExtra("id", carId);
				startActivity(intent);
			}
		});
		// Both shared lists being filled means an earlier view already loaded pages. initListView
		// runs while pageIndex is still 1, so the adapter and footer are built. Only then is
		// pageIndex set to the number of pages held, rounding up: 45 groups give (45 + 19) / 20 =
		// 3, so the next scroll asks for page 4. Otherwise page 1 is requested.
		if (ListUtil.isNotEmpty(mainActivity.priceList)
				&& ListUtil.isNotEmpty(mainActivity.priceSetList)) {
			initListView(mainActivity.priceList);
			pageIndex = (mainActivity.priceList.size() + pageSize - 1) / pageSize;
		} else {
			initData();
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a city saved elsewhere shows here. A fixed default name is used
		// when none is saved.
		price_tv_location.setText(LocalApplication.getInstance().sharereferences.getString("selectCity","成都")) ; 
	}
	// 初始化数据，分页数据都一样
	private void initData() {
		// Requests page pageIndex of the band in MainActivity.currentPrice. The reply comes to
		// handler as what 1, with the groups in obj and their child lists under "child", or as
		// what -1 on timeout. First loads and scroll loads both come through here, so pageIndex
		// and currentPrice must be set before the call.
		getPrice = new AsyncHttpGetPrice(handler);
		getPrice.setParams(mainActivity.currentPrice, pageIndex, pageSize);
		getPrice.getResult();
	}

	// 初始化数据，初始化ListView
	private void initListView(List<FilterCar> tmp) {
		// tmp is the page just appended to MainActivity.priceList. A non-empty first page reveals
		// the list and either builds the adapter or refreshes the existing one and scrolls back to
		// the top. A non-empty later page only refreshes the groups.
		if (tmp.size() > 0) {
			if (pageIndex == 1) {
				price_pw.stopSpinning();
				price_pw.setVisibility(View.GONE);
				price_lv.setVisibility(View.VISIBLE);
				if (priceAdapter == null) {
					// The adapter receives MainActivity's lists, and later refreshes pass those
					// same lists.
					priceAdapter = new PricePriceAdapter(mainActivity, price_lv, mainActivity.priceList, mainActivity.priceSetList);
					// The footer is added only for a first page of at least pageSize / 4 = 5
					// groups, so a 3-group page gets none. It goes in before setAdapter, because
					// older platform versions reject addFooterView after an adapter is set.
					if (tmp.size() >= pageSize / 4) {
						price_lv.addFooterView(listview_loading_llyt);
					}
					price_lv.setAdapter(priceAdapter);
					// The adapter also acts as the list's header-update listener.
					price_lv.setOnHeaderUpdateListener(priceAdapter);
				} else {
					// The footer is still attached unless an empty later page removed it. It is
					// re-added only when isRemove says so, which keeps a single copy.
					if (tmp.size() >= pageSize / 4 && isRemove) {
						price_lv.addFooterView(listview_loading_llyt);
						isRemove = false;
					}
					priceAdapter.refreshGroupDatas(mainActivity.priceList);
					price_lv.post(new Runnable() {
						@Override
						public void run() {
							price_lv.setSelection(0);
						}
					});
				}
			} else {
				// Later pages only refresh the groups the adapter shows; the list keeps its scroll
				// position.
				priceAdapter.refreshGroupDatas(mainActivity.priceList);
			}
		} else {
			// An empty first page replaces the spinner with the no-data text and leaves the list
			// hidden. An empty later page ends paging: the footer is removed, isMore stops scroll
			// loads, and isRemove lets the next non-empty first page restore the footer.
			if (pageIndex == 1) {
				price_pw.stopSpinning();
				price_pw.setVisibility(View.GONE);
				price_tv.setVisibility(View.VISIBLE);
				price_tv.setText("服务器暂无数据");
			} else {
				price_lv.removeFooterView(listview_loading_llyt);
				mainActivity.showToast("已没有更多信息");
				isMore = false;
				isRemove = true;
			}
		}
	}

	// 品牌初始化数据
	private void initBrandData() {
		// Requests rows of series carId for the saved city (2501 when none is saved) in the range
		// startRcord to endRecord. The reply comes to handler as what 1 and is read as series rows
		// because current is 1 by then.
		getCarPrice = new AsyncHttpGetCarSetPrice(handler);
		getCarPrice
				.setParams(
						carId,
						LocalApplication
								.getInstance().sharereferences
								.getInt("selectCityCode", 2501), startRcord, endRecord);
		getCarPrice.getPrice();
	}

	// 刷新ListView列表
	private void refreshList(TextView textView) {
		// Starts a band over: shows the spinner, takes the band from the button's tag and resets
		// paging. Emptying MainActivity's lists in place before requesting page 1 means the reply
		// appends to empty lists and group indexes restart at 0. The open group is collapsed, but
		// currentGroup keeps its old value.
		price_lv.setVisibility(View.GONE);
		price_tv.setVisibility(View.GONE);
		price_pw.setVisibility(View.VISIBLE);
		price_pw.spin();
		mainActivity.currentPrice = textView.getTag().toString();
		pageIndex = 1;
		isLoading = false;
		isMore = true;
		mainActivity.priceList.clear();
		mainActivity.priceSetList.clear();
		if(currentGroup != -1){
			price_lv.collapseGroup(currentGroup);
		}
		initData();
	}

	// 刷新品牌ListView列表
	private void refreshBrandList() {
		// Restarts the series list at records 1 to 20 and drops rows from the previous series or
		// city before the request, so the reply fills an empty list.
		price_brand_lv.setVisibility(View.GONE);
		price_brand_tv.setVisibility(View.GONE);
		price_brand_pw.setVisibility(View.VISIBLE);
		price_brand_pw.spin();
		startRcord = 1;
		endRecord = 20;
		isLoadingBrand = false;
		isMoreBrand = true;
		pirceBrandList.clear();
		initBrandData();
	}

	// 获取返回值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles both pickers by result code alone; requestCode is not read. Code 1 carries carId
		// and carName in the extras and switches to series mode, hiding the bands and loading that
		// series. Code 2 follows a city change: the label is refreshed, then the mode that is
		// showing reloads.
		if (resultCode == 1) {
			carId = data.getExtras().getInt("carId");
			carName = data.getExtras().getString("carName");
			price_tv_unchoose.setText("按价格");
			price_tv_choose.setText(carName);
			current = 1;
			price_llyt_price.setVisibility(View.GONE);
			price_llyt_brand.setVisibility(View.VISIBLE);
			price_iv_choose.setVisibility(View.VISIBLE);
			refreshBrandList();
		} else if (resultCode == 2) {
			price_tv_location.setText(LocalApplication.getInstance().sharereferences.getString("selectCity","成都"));
			if(current == 0){
				// Price mode reloads by clicking the first band button, which also resets the band
				// to the first one instead of keeping the previous choice.
				price_tv_price1.performClick();
			}else{
				// Series mode reloads the same series from record 1 with the new city code.
				refreshBrandList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class ViewOnClickListener implements OnClickListener{
		/**
		 * Routes taps on the mode toggle, the two labels and the eight band buttons by view id.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.price_llyt_change:
				// In series mode the toggle restores the labels, shows the bands, highlights the
				// first one and reloads it. In price mode it only opens the series picker; the
				// mode changes when that picker returns code 1.
				if (current == 1) {
					price_tv_unchoose.setText("按品牌");
					price_tv_choose.setText("按价格");
					current = 0;
					price_llyt_price.setVisibility(View.VISIBLE);
					price_llyt_brand.setVisibility(View.GONE);
					price_iv_choose.setVisibility(View.GONE);
					price_tv_price1.setBackgroundResource(R.drawable.car_detail_ic_selected);
					price_tv_price2.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					price_tv_price3.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					price_tv_price4.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					price_tv_price5.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					price_tv_price6.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					price_tv_price7.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					price_tv_price8.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
					price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
					price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
					price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
					price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
					price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
					price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
					price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
					refreshList(price_tv_price1);
				} else{
					Intent intent = new Intent(mainActivity, PriceBrandActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.price_tv_choose:
				// The chosen label reopens the picker only in series mode, where it shows the
				// series name; in price mode the tap does nothing.
				if(current == 1){
					Intent intent = new Intent(mainActivity, PriceBrandActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.price_tv_location:
				// The city picker's result code 2 is handled in onActivityResult and reloads
				// whichever mode is showing.
				Intent intent = new Intent(mainActivity, MySetting_selectCityActivity.class);
				startActivityForResult(intent, 2);
				break;
			case R.id.price_tv_price1:
				// Each band button highlights itself, clears the other seven and reloads the list
				// for its own tag through refreshList. The seven cases below differ only in which
				// button is selected.
				price_tv_price1.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price1);
				break;
			case R.id.price_tv_price2:
				price_tv_price2.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price2);
				break;
			case R.id.price_tv_price3:
				price_tv_price3.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price3);
				break;
			case R.id.price_tv_price4:
				price_tv_price4.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price4);
				break;
			case R.id.price_tv_price5:
				price_tv_price5.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price5);
				break;
			case R.id.price_tv_price6:
				price_tv_price6.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price6);
				break;
			case R.id.price_tv_price7:
				price_tv_price7.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price7);
				break;
			case R.id.price_tv_price8:
				price_tv_price8.setBackgroundResource(R.drawable.car_detail_ic_selected);
				price_tv_price2.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price3.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price4.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price5.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price6.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price7.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price1.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				price_tv_price8.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
				price_tv_price2.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price3.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price4.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price5.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price6.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price7.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				price_tv_price1.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
				refreshList(price_tv_price8);
				break;
			default:
				break;
			}
		}
		
	}
	// 监听ListView滑到底部
	private class ListViewOnScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Recomputed on every scroll frame; onScrollStateChanged reads the last value when
			// scrolling stops.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// lastItem counts flattened rows, and the group count is the footer's position when
			// nothing is expanded (20 groups put it at 20). Expanded children add rows, so the
			// threshold is reached sooner then. isMore stops requests after an empty page, and
			// isLoading blocks a second request until a page reply or timeout arrives.
			if (lastItem >= mainActivity.priceList.size()
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& isMore && !isLoading) {
				// Set before the request, so a second idle event before the reply cannot start
				// another page. pageIndex advances now; the timeout branch moves it back.
				isLoading = true;
				pageIndex++;
				initData();
			}
		}
	}

	// 监听品牌ListView滑到底部
	private class BrandListViewOnScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Recomputed on every scroll frame; the idle check reads the last value.
			lastItemBrand = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Equality rather than >=: the footer row sits at index pirceBrandList.size(), so only
			// a visible footer triggers a load. With 20 rows the footer is index 20, and when it
			// shows the range moves from 1–20 to 21–40. A first range under 5 rows gets no footer,
			// so the last index is size - 1 and no further range is requested.
			if (lastItemBrand == pirceBrandList.size()
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& isMoreBrand && !isLoadingBrand) {
				isLoadingBrand = true;
				startRcord = startRcord + pageSize;
				endRecord = endRecord + pageSize;
				initBrandData();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络超时
			case -1:
				// On the first page or range the spinner is replaced with the timeout text. Later
				// failures show a toast, the rows already loaded stay, and a failed price page is
				// requested again on the next scroll.
				if(current == 0){
					if (pageIndex == 1) {
						price_pw.stopSpinning();
						price_pw.setVisibility(View.GONE);
						price_tv.setVisibility(View.VISIBLE);
						price_tv.setText("连接服务器超时，请检查网络后重试");
					} else {
						// Rolled back only while a scroll load is pending, since that load
						// advanced it; the next idle scroll then asks for the same page again.
						if (isLoading) {
							pageIndex--;
						}
						mainActivity.showToast("连接服务器超时，请检查网络后重试");
					}
				}else{
					// A startRcord of 1 means the timeout belongs to the first range of the
					// current series.
					if (startRcord == 1) {
						price_brand_pw.stopSpinning();
						price_brand_pw.setVisibility(View.GONE);
						price_brand_tv.setVisibility(View.VISIBLE);
						price_brand_tv.setText("连接服务器超时，请检查网络后重试");
					} else {
						mainActivity.showToast("连接服务器超时，请检查网络后重试");
					}
				}
				break;
			case 1:
				if(current == 0){
					// Groups and child lists are appended in step, so priceSetList.get(i) stays
					// the child list of priceList.get(i). The adapter and the child click handler
					// rely on that pairing.
					List<FilterCar> tmp = (List<FilterCar>) msg.obj;
					mainActivity.priceList.addAll(tmp);
					mainActivity.priceSetList.addAll((List<List<CarSetPirce>>) msg.getData().get("child"));
					initListView(tmp);
				}else{
					List<CarSetPirce> tmpBrand = (List<CarSetPirce>) msg.obj;
					// A price page that arrives after the switch to series mode is dropped.
					if (!tmpBrand.isEmpty() && !(((List<?>) msg.obj).get(0) instanceof CarSetPirce)) {
						break;
					}
					// New rows are appended before the branch, so the adapter is always built or
					// refreshed from the full accumulated list.
					pirceBrandList.addAll(tmpBrand);
					if (tmpBrand.size() > 0) {
						// A startRcord below pageSize means the first range (1 against 20). The
						// next range starts at 21, takes the else branch and only refreshes the
						// adapter.
						if (startRcord < pageSize) {
							price_brand_pw.stopSpinning();
							price_brand_pw.setVisibility(View.GONE);
							price_brand_lv.setVisibility(View.VISIBLE);
							// The first series shown builds the adapter, with the footer when the
							// range has at least 5 rows. A later series or city reuses the
							// adapter: it re-adds a removed footer, sets the new name and scrolls
							// to the top.
							if (carPriceAdapter == null) {
								carPriceAdapter = new CarSetPirceAdapter(mainActivity,pirceBrandList,carName);
								if (tmpBrand.size() >= pageSize / 4) {
									price_brand_lv.addFooterView(listview_loading_brand_llyt);
								}
								price_brand_lv.setAdapter(carPriceAdapter);
							} else {
								if (tmpBrand.size() >= pageSize / 4 && isRemoveBrand) {
									price_brand_lv.addFooterView(listview_loading_brand_llyt);
									isRemoveBrand = false;
								}
								carPriceAdapter.refreshDatas(pirceBrandList);
								carPriceAdapter.setName(carName);
								price_brand_lv.post(new Runnable() {
									@Override
									public void run() {
										price_brand_lv.setSelection(0);

									}
								});
							}
						} else {
							carPriceAdapter.refreshDatas(pirceBrandList);
						}

					} else {
						// An empty first range shows the no-data text. An empty later range
						// removes the footer and stops range loads until refreshBrandList runs.
						if (startRcord < pageSize) {
							price_brand_pw.stopSpinning();
							price_brand_pw.setVisibility(View.GONE);
							price_brand_tv.setVisibility(View.VISIBLE);
							price_brand_tv.setText("服务器暂无数据");
						} else {
							price_brand_lv.removeFooterView(listview_loading_brand_llyt);
							mainActivity.showToast("已没有更多信息");
							isMoreBrand = false;
							isRemoveBrand = true;
						}
					}
				}
				break;
			case 2:
				// 取得下标，然后赋值
				List<CarSetPirce> tmpSet = (List<CarSetPirce>) msg.obj;
				// Lists cleared for a new band hold no slot for this group, so the reply is dropped.
				if (currentGroup >= mainActivity.priceSetList.size()) {
					break;
				}
				// Non-empty children replace the group's slot and the list jumps to that group. An
				// empty reply collapses the group and shows a toast, leaving the slot as it was.
				if (tmpSet.size() > 0) {
					mainActivity.priceSetList.set(currentGroup, tmpSet);
					priceAdapter.refreshChildDatas(mainActivity.priceSetList);
					price_lv.setSelection(currentGroup);
				} else {
					price_lv.collapseGroup(currentGroup);
					mainActivity.showToast("该车系下暂无降价信息");
				}
				break;

			default:
				break;
			}
			// Page replies and timeouts clear both paging flags, while child replies leave them, so
			// only those unblock the next scroll-triggered load in either list.
			if (msg.what != 2) {
				isLoading = false;
				isLoadingBrand = false;
			}
		}
	};
}
