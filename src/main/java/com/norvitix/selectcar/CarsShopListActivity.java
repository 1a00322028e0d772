/*
 * Shows a filterable, paged list of cars for sale, with a header of removable filter labels and a
 * reset button. Each filter popup reports a pick through onCheck, which appends the value to one
 * of four comma-prefixed filter strings and adds a label. onDelete strips the value again through
 * removeValue. loadTitles fetches the popup options once and may preselect a brand from the
 * launching intent. loadCarList sends the four filters plus page to the server, then rebuilds or
 * extends carResults. Every filter change resets page to 1 and clears carResults before reloading,
 * so results from different filters never mix.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.CarShopTitleBean;
import com.norvitix.entity.CarShopTitleItemBean;
import com.norvitix.entity.CarsShopListBean;
import com.norvitix.entity.CarsShopListItemBean;
import com.norvitix.entity.CarsShopSearchBean;
import com.norvitix.selectcar.adapter.CarShopLabelAdapter;
import com.norvitix.selectcar.adapter.CarsShopSearchAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarsShopListActivity extends BaseActivity implements
		SelectListPopup.OnItemCheckListener,
		CarShopLabelAdapter.OnLabelDeleteListener,
		XListView.IXListViewListener {

	private RadioGroup radioGroup;
	private LinearLayout modelLayout;
	private LinearLayout priceLayout;
	private LinearLayout brandLayout;
	private LinearLayout financeLayout;

	private XListView listView;
	private View headerView;
	private Button resetButton;
	private Button tellButton;
	private RecyclerView flexRecycler;

	private CarsShopSearchAdapter carAdapter;
	private LinearLayout backLayout;
	private LinearLayout searchLayout;
	private LinearLayout allLabelLayout;

	/**
	 * Holds the popup option lists; replaced wholesale when loadTitles succeeds, so popups opened
	 * before that see the empty default bean.
	 */
	private CarShopTitleBean titleBean = new CarShopTitleBean();
	private CarShopLabelAdapter titleAdapter;

	private String carName;
	private String carId;
	/**
	 * Labels shown in the header, in the order picked; onDelete indexes this list by the adapter
	 * position it receives.
	 */
	private List<CarShopTitleItemBean> selectedTitles = new ArrayList<CarShopTitleItemBean>();

	private CarsShopListBean carsBean = new CarsShopListBean();
	/**
	 * Page last requested; 1 means the next response replaces carResults instead of appending to
	 * it.
	 */
	private int page = 0;
	// selected filter values, each prefixed with a comma
	private String brandFilter = "";
	private String priceFilter = "";
	private String typeFilter = "";
	private String financeFilter = "";
	/**
	 * Adapter rows: one type 0 entry per car row, plus a trailing type 1 entry carrying hotList
	 * when the server sends one.
	 */
	private List<CarsShopSearchBean> carResults = new ArrayList<CarsShopSearchBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cars_shop_list);
		getActionBar().hide();
		initViews();
		// Both extras must be non-empty for loadTitles to preselect a brand label.
		carName = getIntent().getStringExtra("carName");
		carId = getIntent().getStringExtra("carId");
		
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		carAdapter = new CarsShopSearchAdapter(mContext, carResults);

		listView.addHeaderView(headerView);
		listView.setAdapter(carAdapter);
		// selectedTitles is still empty here, so the label area starts hidden.
		if (selectedTitles.size() == 0) {
			allLabelLayout.setVisibility(View.GONE);
		} else {
			allLabelLayout.setVisibility(View.VISIBLE);
		}

		FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
		manager.setFlexDirection(0);
		manager.setFlexWrap(1);
		manager.setAlignItems(4);
		flexRecycler.setLayoutManager(manager);
		titleAdapter = new CarShopLabelAdapter(mContext, selectedTitles, this);
		flexRecycler.setAdapter(titleAdapter);
		// loadTitles and startRefresh run before bindListeners attaches the click and list
		// listeners.
		loadTitles();
		listView.startRefresh();
		bindListeners();
	}

	private void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.rg_car_select);
		modelLayout = (LinearLayout) findViewById(R.id.ll_select_1);
		priceLayout = (LinearLayout) findViewById(R.id.ll_select_2);
		brandLayout = (LinearLayout) findViewById(R.id.ll_select_3);
		financeLayout = (LinearLayout) findViewById(R.id.ll_select_4);

		listView = (XListView) findViewById(R.id.xlv_cars_shop_list);
		backLayout = (LinearLayout) findViewById(R.id.default_back_layout);
		searchLayout = (LinearLayout) findViewById(R.id.ll_cars_shop_search);
		headerView = View.inflate(mContext, R.layout.car_shop_headview, null);
		resetButton = (Button) headerView.findViewById(R.id.btn_reset_select);
		tellButton = (Button) headerView
				.findViewById(R.id.btn_tell_me_you_want);
		flexRecycler = (RecyclerView) headerView
				.findViewById(R.id.rv_select_list);
		allLabelLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_all_label);
	}

	private void bindListeners() {
		resetButton.setOnClickListener(this);
		tellButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		backLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		modelLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		financeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.default_back_layout:
			finish();
			break;
		case R.id.ll_cars_shop_search:
			Intent searchIntent = new Intent(mContext,
					CarsShopSearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.ll_select_1:
			SelectListPopup typePopup = new SelectListPopup(mContext,
					modelLayout, titleBean.chexing, this, R.id.ll_select_1);
			break;
		case R.id.ll_select_2:
			SelectListPopup pricePopup = new SelectListPopup(mContext,
					modelLayout, titleBean.jiage, this, R.id.ll_select_2);
			break;
		case R.id.ll_select_3:
			SelectListPopup brandPopup = new SelectListPopup(mContext,
					modelLayout, titleBean.pinpai, this, R.id.ll_select_3);
			break;
		case R.id.ll_select_4:
			SelectListPopup financePopup = new SelectListPopup(mContext,
					modelLayout, titleBean.jinrong, this, R.id.ll_select_4);
			break;
		case R.id.btn_reset_select:
			// Clears all four filters and unchecks every label before dropping them, so the popups
			// no longer show them as picked, then reloads page 1 unfiltered.
			typeFilter = "";
			brandFilter = "";
			priceFilter = "";
			financeFilter = "";
			for (int i = 0; i < selectedTitles.size(); i++) {
				selectedTitles.get(i).isCheck = false;
			}
			selectedTitles.clear();
			carResults.clear();
			carAdapter.notifyDataSetChanged();
			allLabelLayout.setVisibility(View.GONE);
			page = 1;
			loadCarList();
			break;
		case R.id.btn_tell_me_you_want:
			Intent needIntent = new Intent(mContext, NeedBuyCarActivity.class);
			startActivity(needIntent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadCarList();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadCarList();
	}

	/**
	 * The dialog shown here is dismissed either by onFailure or by loadCarList's callback. The
	 * success path only calls loadCarList when carName and carId are both set.
	 */
	private void loadTitles() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		NetworkRequest networkRequest = new NetworkRequest();
		networkRequest.requestWithAuthCallback(
				ApiEndpoints.tejiacheMenuUrl, params, new ResponseCallback() {
					
					@Override
					public void onSuccess(Object response) {
						try {
							JSONObject jobject = new JSONObject(
									response.toString());
							JSONObject infoJsonObject = jobject
									.getJSONObject("info");
							titleBean = JSON.parseObject(
									infoJsonObject.toString(),
									CarShopTitleBean.class);
							if (!TextUtils.isEmpty(carName)
									&& !TextUtils.isEmpty(carId)) {
								allLabelLayout.setVisibility(View.VISIBLE);
								titleAdapter.notifyDataSetChanged();
								// Compares carId against each option's value. On a match the label
								// is added, and brandFilter is overwritten rather than appended,
								// so it holds just ",carId".
								for (int i = 0; i < titleBean.pinpai.size(); i++) {
									if (carId
											.equals(titleBean.pinpai.get(i).value)) {
										selectedTitles.add(titleBean.pinpai
												.get(i));
										// Index 0 is the label just added, because selectedTitles
										// is empty when the screen first loads.
										selectedTitles.get(0).isCheck = true;
										selectedTitles.get(0).type = 2;
										brandFilter = "," + carId;
									}
								}
								page = 1;
								loadCarList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorMessage) {
						dissmissDialog();
						showToast(errorMessage);
					}
				});
	}

	/**
	 * Empty filter strings are still sent, so the server receives all five keys on every request.
	 */
	private void loadCarList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", typeFilter);
		params.put("cppId", brandFilter);
		params.put("p", priceFilter);
		params.put("jr", financeFilter);
		params.put("page", page);
		NetworkRequest networkRequest = new NetworkRequest();
		networkRequest.requestWithAuthCallback(
				ApiEndpoints.specialCarIndexUrl, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						dissmissDialog();
						try {
							JSONObject jobject = new JSONObject(
									response.toString());
							JSONObject infoJsonObject = jobject
									.getJSONObject("info");
							carsBean = JSON.parseObject(
									infoJsonObject.toString(),
									CarsShopListBean.class);
							// On page 1 this clears again, after the callers' own clears, so rows
							// that arrive late from an earlier page-1 request are not kept.
							if (page == 1) {
								carResults.clear();
							}
							for (int i = 0; i < carsBean.rows.size(); i++) {
								CarsShopListItemBean itemBean = carsBean.rows
										.get(i);
								CarsShopSearchBean resultBean = new CarsShopSearchBean();
								resultBean.cpp_detail_image = itemBean.cpp_detail_image;
								resultBean.cpp_name = itemBean.cpp_name;
								resultBean.yi_chu_shou = itemBean.yi_chu_shou;
								resultBean.current_price = itemBean.current_price;
								resultBean.monthFor = itemBean.monthFor;
								resultBean.id = itemBean.id;
								resultBean.pNum = itemBean.pNum;
								resultBean.zhi_dao_jia = itemBean.zhi_dao_jia;
								resultBean.price_type = itemBean.price_type;
								resultBean.cpp_detail_name = itemBean.cpp_detail_name;
								resultBean.car_detail_name = itemBean.car_detail_name;
								resultBean.ziying = itemBean.ziying;
								resultBean.shoufu = itemBean.shoufu;
								resultBean.status = itemBean.status;
								resultBean.type = 0;
								carResults.add(resultBean);
							}
							if (carsBean.hotList != null
									&& carsBean.hotList.size() != 0) {
								CarsShopSearchBean bean = new CarsShopSearchBean();
								bean.hotList = carsBean.hotList;
								bean.type = 1;
								carResults.add(bean);
							}
							// Pull-to-load stays enabled only for a full page of exactly 10 rows;
							// a shorter page is taken as the last one.
							if (carsBean.rows.size() == 10) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							carAdapter.notifyDataSetChanged();
							// Only an empty first page opens ShopNoCarDialog; an empty later page
							// just turns off loading more.
							if (page == 1 && carsBean.rows.size() == 0) {
								Intent intent = new Intent(mContext,
										ShopNoCarDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							listView.stopRefresh();
							listView.stopLoadMore();
						}
					}

					@Override
					public void onFailure(String errorMessage) {
						dissmissDialog();
						showToast(errorMessage);
						// Undoes the increment made by onLoadMore so the same page is requested on
						// retry; page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	@Override
	public void onCheck(int position, int ViewId, CarShopTitleItemBean titleItem) {
		page = 1;
		carResults.clear();
		carAdapter.notifyDataSetChanged();

		switch (ViewId) {
		case R.id.ll_select_1:
			selectedTitles.add(titleItem);
			// For example, picking value 5 and then 9 gives typeFilter ",5,9".
			typeFilter += "," + titleItem.value;
			titleItem.type = 0;
			break;
		case R.id.ll_select_2:
			selectedTitles.add(titleItem);
			priceFilter += "," + titleItem.value;
			titleItem.type = 1;
			break;
		case R.id.ll_select_3:
			selectedTitles.add(titleItem);
			brandFilter += "," + titleItem.value;
			titleItem.type = 2;
			break;
		case R.id.ll_select_4:
			selectedTitles.add(titleItem);
			financeFilter += "," + titleItem.value;
			titleItem.type = 3;
			break;
		}
		if (selectedTitles.size() == 0) {
			allLabelLayout.setVisibility(View.GONE);
		} else {
			allLabelLayout.setVisibility(View.VISIBLE);
		}
		titleAdapter.notifyDataSetChanged();
		loadCarList();
	}

	/**
	 * Removes the first ",value" entry and keeps the leading-comma format. The filter is padded
	 * with a trailing comma so a match needs commas on both sides. For example, with ",3,7" and
	 * "3", padded ",3,7," matches ",3," at index 0. The code joins "" with ",7," and trims the
	 * last comma to give ",7". A value that is absent returns filter unchanged.
	 */
	private String removeValue(String filter, String value) {
		String padded = filter + ",";
		String target = "," + value + ",";
		int index = padded.indexOf(target);
		if (index < 0) {
			return filter;
		}
		String result = padded.substring(0, index)
				+ padded.substring(index + target.length() - 1);
		return result.substring(0, result.length() - 1);
	}

	@Override
	public void onDelete(int position, CarShopTitleItemBean titleItem) {
		page = 1;
		carResults.clear();
		carAdapter.notifyDataSetChanged();
		selectedTitles.get(position).isCheck = false;
		switch (titleItem.type) {
		case 0:
			typeFilter = removeValue(typeFilter,
					selectedTitles.get(position).value);
			break;
		case 1:
			priceFilter = removeValue(priceFilter,
					selectedTitles.get(position).value);
			break;
		case 2:
			brandFilter = removeValue(brandFilter,
					selectedTitles.get(position).value);
			break;
		case 3:
			financeFilter = removeValue(financeFilter,
					selectedTitles.get(position).value);
			break;
		}
		// Removed only after the value is read from it above.
		selectedTitles.remove(position);
		titleAdapter.notifyDataSetChanged();
		if (selectedTitles.size() == 0) {
			allLabelLayout.setVisibility(View.GONE);
		} else {
			allLabelLayout.setVisibility(View.VISIBLE);
		}
		loadCarList();
	}
}
