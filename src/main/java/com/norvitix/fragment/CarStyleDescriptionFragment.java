/*
 * Shows one car trim's details and a paged, sortable list of adviser offers inside a host
 * CarStyleDetailActivity. onCreateView sets up the list and calls initHeaderView, which adds the
 * header and calls loadCarInfo. When the car info arrives, loadCarInfo fills the header and calls
 * loadOffers for page 1. Later pages are requested by the scroll listener when the footer row
 * comes into view, and the sort buttons reset to page 1 and fetch again. The fields page, loading,
 * sortType and sortOrder are shared by these paths. Together they decide which request is sent and
 * whether its results replace or extend the adapter's items.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvitix.api.CarDetailApi;
import com.norvitix.activity.R;
import com.norvitix.activity.car.CarStyleDetailActivity;
import com.norvitix.activity.car.CarStyleSettingAction;
import com.norvitix.activity.profile.MyCalculatorActivity;
import com.norvitix.adapter.AdviserListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AdviserBaoJia;
import com.norvitix.entity.CarInfoModel;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CarStyleDescriptionFragment extends BaseV4Fragment implements View.OnClickListener {

    private ProgressWheel progressWheel;
    private TextView descriptionText;
    private ListView listView;
    /**
     * Sent as the page size, and compared with the size of each first page to decide whether the
     * loading footer stays visible.
     */
    private int pageSize = 20;
    /**
     * One-based page number sent with each offer request. onCreateView, a successful car info load
     * and every sort click reset it to 1. The scroll listener raises it, and a later page that
     * comes back empty lowers it again.
     */
    private int page;
    /**
     * The scroll listener sets this before asking for another page, and both offer callbacks clear
     * it first, so an idle scroll cannot start a second page request while one is pending; sort
     * clicks neither check nor set it.
     */
    private boolean loading = false;
    private LinearLayout loadingFooter;
    /**
     * Computed in onScroll so that it equals adapter.getCount() exactly when the footer row is the
     * last visible row.
     */
    private int lastVisibleItem;
    private AdviserListAdapter adapter;
    private LinearLayout headView;
    private CarInfoModel carInfo;
    private int sortType = 0;//0价格  1评分  2销售数量
    private int sortOrder = 0;//0升序  1降序
    /**
     * Value of the response's "total" field, refreshed on every successful offer page and shown in
     * allBookText.
     */
    private int totalCount = 0;

    private TextView rangeText;
    private TextView typeText, speedText, ccText, fuelText, warrantyText;
    private TextView guidePriceText, statusPriceText;
    private RadioButton priceRadio, scoreRadio, countRadio;
    /**
     * Host captured in onAttach; its carId, type and bajiaList are read throughout this class.
     */
    private CarStyleDetailActivity detailActivity;
    private TextView allBookText;
    private LinearLayout giftLayout;
    private TextView adviserRpText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a CarStyleDetailActivity; any other activity makes it
        // throw ClassCastException.
        detailActivity = (CarStyleDetailActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_style_description_main, container, false);

        progressWheel = (ProgressWheel) view.findViewById(R.id.car_style_description_pw);
        descriptionText = (TextView) view.findViewById(R.id.car_style_description_tv);
        listView = (ListView) view.findViewById(R.id.car_style_description_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (detailActivity.bajiaList != null && detailActivity.bajiaList.size() != 0) {
                }
            }
        });
        progressWheel.setText("loading");
        // The spinner keeps turning until an offer request for page 1 returns, or until a failure
        // or error path stops it.
        progressWheel.startSpinning();
        page = 1;
        // Empties the host's shared bajiaList each time this view is created.
        detailActivity.bajiaList.clear();
        loadingFooter = (LinearLayout) inflater.inflate(R.layout.listview_loading_view, null);
        // The header and footer are both added before initHeaderView calls setAdapter, which older
        // Android versions require for ListView.
        listView.addFooterView(loadingFooter);     // 设置列表底部视图
        listView.setOnScrollListener(new ScrollListener());
        // Must run after listView is assigned, because it adds the header to that list and sets
        // the adapter.
        initHeaderView();
        return view;
    }

    /**
     * 头部
     */
    @SuppressLint("InflateParams")
    private void initHeaderView() {
        // Inflated without a parent, hence the InflateParams suppression; as the list's header it
        // becomes position 0 ahead of the offers.
        headView = (LinearLayout) detailActivity.getLayoutInflater().inflate(R.layout.car_style_description_head, null);
        rangeText = (TextView) headView.findViewById(R.id.car_style_description_tv_range);
        guidePriceText = (TextView) headView.findViewById(R.id.car_style_description_tv_jiage);
        statusPriceText = (TextView) headView.findViewById(R.id.tv_status_price);
        allBookText = (TextView) headView.findViewById(R.id.buy_car_all_book);

        priceRadio = (RadioButton) headView.findViewById(R.id.rb_price);
        scoreRadio = (RadioButton) headView.findViewById(R.id.rb_score);
        countRadio = (RadioButton) headView.findViewById(R.id.rb_count);


        giftLayout = (LinearLayout) headView.findViewById(R.id.lay_gift);
        adviserRpText = (TextView) headView.findViewById(R.id.adviser_detail_rp_tv);

        priceRadio.setOnClickListener(this);
        scoreRadio.setOnClickListener(this);
        countRadio.setOnClickListener(this);

        // These four views share clickListener, which reads carInfo, so their taps rely on
        // loadCarInfo having succeeded.
        headView.findViewById(R.id.car_style_set_more).setOnClickListener(clickListener);
        headView.findViewById(R.id.buy_car_all_money_layout).setOnClickListener(clickListener);
        headView.findViewById(R.id.buy_car_loan_layout).setOnClickListener(clickListener);
        headView.findViewById(R.id.car_style_description_caculator).setOnClickListener(clickListener);

        typeText = (TextView) headView.findViewById(R.id.car_style_type_text);
        speedText = (TextView) headView.findViewById(R.id.car_style_speed_text);
        ccText = (TextView) headView.findViewById(R.id.car_style_cc_text);
        fuelText = (TextView) headView.findViewById(R.id.car_style_fuel_text);
        warrantyText = (TextView) headView.findViewById(R.id.car_style_warranty_text);
        listView.addHeaderView(headView);
        adapter = new AdviserListAdapter(activity);
        listView.setAdapter(adapter);
        // Starts the network chain: the car info request, and from its success, the first offer
        // page.
        loadCarInfo();
    }

    /**
     * Requests the host's carId and type for the city code saved in preferences, using 2501 when
     * none is saved. On success it starts loadOffers before binding the header, so the offer
     * request runs while the header is filled. Null data and failure both show a toast and finish
     * the host activity.
     */
    public void loadCarInfo() {
        CarDetailApi.getInstance().getCarInfoModel(detailActivity.carId, LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501),
                detailActivity.type, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        carInfo = (CarInfoModel) data;
                        if (carInfo != null) {
                            // Resetting to the first page makes loadOffers replace the adapter's
                            // items rather than append to them.
                            page = 1;
                            getArguments().getInt("count", 0);
                            loadOffers();


                            TextView allMoney = (TextView) headView.findViewById(R.id.buy_car_all_money);
                            // The raw amount is divided by 10000 to read in 万. For example, 156800
                            // becomes 15.68 before it is formatted with the "#.##" pattern.
                            allMoney.setText(NumberFormatUtil.format("#.##", carInfo.qk / 10000.0) + "万");
                            String downPay = NumberFormatUtil.format("#.##", carInfo.dk
                                    .shoufu / 10000.0);

                            TextView downPayment = (TextView) headView.findViewById(R.id.down_payment);
                            downPayment.setText(downPay + "万 (首付)");
                            TextView ageLimit = (TextView) headView.findViewById(R.id.age_limit);
                            // The monthly payment yg is shown unscaled, followed by 元.
                            ageLimit.setText("月供" + carInfo.dk.yg + "元");
                            // Codes 1 to 10 each map to a label; any other value leaves typeText
                            // as the layout set it.
                            switch (carInfo.location.getJibie()) {
                                case 1:
                                    typeText.setText("微型车");
                                    break;
                                case 2:
                                    typeText.setText("小型车");
                                    break;
                                case 3:
                                    typeText.setText("紧凑型");
                                    break;
                                case 4:
                                    typeText.setText("中大型");
                                    break;
                                case 5:
                                    typeText.setText("中型车");
                                    break;
                                case 6:
                                    typeText.setText("豪华车");
                                    break;
                                case 7:
                                    typeText.setText("MPV");
                                    break;
                                case 8:
                                    typeText.setText("SUV");
                                    break;
                                case 9:
                                    typeText.setText("跑车");
                                    break;
                                case 10:
                                    typeText.setText("面包车");
                                    break;
                            }

                            // When cityMaxOffer is 0, the range comes from the location's minimum
                            // and maximum price. Otherwise it uses the city's minimum and maximum
                            // offer. statusPriceText labels which source is shown.
                            if (carInfo.cityMaxOffer == 0) {
                                statusPriceText.setText("(参考成交价)");
                                rangeText.setText(NumberFormatUtil.format("#.##", carInfo.location.getMinprice().doubleValue() / 10000.0) + "万-"
                                        + NumberFormatUtil.format("#.##", carInfo.location.getMaxprice().doubleValue() / 10000.0) + "万");
                            } else {
                                statusPriceText.setText("(顾问报价)");
                                rangeText.setText(NumberFormatUtil.format("#.##", carInfo.cityMinOffer / 10000.0) + "万-"
                                        + NumberFormatUtil.format("#.##", carInfo.cityMaxOffer / 10000.0) + "万");
                            }
                            guidePriceText.setText("指导价: "
                                    + NumberFormatUtil.format("#.##", carInfo.location.getJiage() / 10000.0) + "万");
                            ccText.setText("" + carInfo.location.getPailiang());
                            fuelText.setText(carInfo.location.getYouhao() + "L/100km");
                            warrantyText.setText(carInfo.location.getBaoxiu());
                            // Converts the transmission code to a label through transmissionName.
                            speedText.setText(transmissionName(carInfo.location.getBiansuxiang().intValue()));
                            // TextUtils.isEmpty is true for both null and "", so the gift row is
                            // hidden in either case.
                            if (TextUtils.isEmpty(carInfo.platform_gift)) {
                                giftLayout.setVisibility(View.GONE);
                            } else {
                                giftLayout.setVisibility(View.VISIBLE);
                                adviserRpText.setText(carInfo.platform_gift);
                            }
                        } else {
                            // A null model is handled the same way as a request failure.
                            showToast("获取数据异常...");
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("获取数据异常...");
                        getActivity().finish();
                    }
                });
    }

    /**
     * Sends the current page, pageSize, sortOrder as "asc", sortType as "type", the city and the
     * carId, all as strings. A "result" of "1" means the offers are in "info" and the count is in
     * "total". Page 1 replaces the adapter's items and later pages append to them.
     */
    public void loadOffers() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cityId", "" + LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501));
        map.put("pageSize", pageSize + "");
        map.put("page", page + "");
        map.put("asc", sortOrder + "");
        map.put("type", sortType + "");
        map.put("carDetailId", detailActivity.carId + "");
        final String requestUrl = ApiEndpoints.apiBaseUrl + "zsmc3_cardetailServiceOfferList.x?";
        final NetworkRequest networkRequest = new NetworkRequest();
        LogUtils.log("TAG", requestUrl + map.toString());
        networkRequest.requestWithAuthCallback(requestUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // Cleared before any parsing, so every outcome below lets the scroll listener
                // request again.
                loading = false;
                try {
                    JSONObject object = new JSONObject(data.toString());
                    String loadResult = object.optString("result");
                    if ("1".equals(loadResult)) {
                        List<AdviserBaoJia> list = NetworkRequest.parseList(data.toString(), "info", AdviserBaoJia.class);
                        // Parses the body a second time just to read "total".
                        totalCount = new JSONObject(data.toString()).optInt("total");
                        allBookText.setText("全国共" + totalCount + "个订单");

                        if (list.size() > 0) {
                            //取消进度条
                            if (page == 1) {
                                progressWheel.stopSpinning();
                                progressWheel.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // On page 1, a full page (for example 20 of 20) keeps the footer
                                // visible because more may follow, while a shorter one such as 7
                                // hides it. Later non-empty pages leave the footer unchanged.
                                if (list.size() == pageSize) {
                                    loadingFooter.setVisibility(View.VISIBLE);
                                } else {
                                    loadingFooter.setVisibility(View.GONE);
                                }

                                // Replacing the items here is what clears the old order after a
                                // sort change.
                                adapter.setItems(list);
                            } else {
                                adapter.appendItems(list);
                            }
                        } else {
                            if (page == 1) {
                                progressWheel.stopSpinning();
                                progressWheel.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                loadingFooter.setVisibility(View.GONE);
                            } else {
                                // Undoes the scroll listener's increment, so the next trigger asks
                                // for the same page number again.
                                page -= 1;
                                loadingFooter.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Shows whatever the response carries in "info", which may be empty.
                        showToast("获取数据失败：" + object.optString("info"));
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse error or other exception ends the same way: the spinner stops and
                    // the list is shown.
                    e.printStackTrace();
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String error) {
                loading = false;
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Handles the header's calculator, full-price, loan and settings views; every branch reads
     * carInfo.location.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The full-price row and the calculator button open the same screen with an identical
            // intent.
            if (v.getId() == R.id.buy_car_all_money_layout
                    || v.getId() == R.id.car_style_description_caculator) {
                Intent intent = new Intent();
                intent.setClass(activity, MyCalculatorActivity.class);
                intent.putExtra("carName", carInfo.location.getChexingname()
                        + carInfo.location.getChekuanname());
                intent.putExtra("carPrice", carInfo.location.getJiage());
                startActivity(intent);
            } else if (v.getId() == R.id.buy_car_loan_layout) {
                Intent intent = new Intent();
                intent.setClass(activity, MyCalculatorActivity.class);
                // Adding "type" 1 is the only difference from the branch above.
                intent.putExtra("type", 1);
                intent.putExtra("carName", carInfo.location.getChexingname()
                        + carInfo.location.getChekuanname());
                intent.putExtra("carPrice", carInfo.location.getJiage());
                startActivity(intent);
            } else if (v.getId() == R.id.car_style_set_more) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CarStyleSettingAction.class);
                // Passes the trim's chekuanid under the key "id".
                intent.putExtra("id", carInfo.location.getChekuanid());
                startActivity(intent);
            }
        }
    };

    /**
     * 滚动监听
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Rows are the header at 0, the items, then the footer. For example, with 20 items the
            // footer is row 21. If firstVisibleItem is 12 and 10 rows are visible, the last
            // visible row is 21, and 12 + 10 - 2 = 20 equals getCount().
            lastVisibleItem = firstVisibleItem + visibleItemCount - 2;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // A new page is requested only when scrolling has stopped, the footer is the last
            // visible row, and no page request is pending.
            if (lastVisibleItem == adapter.getCount() &&
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
                loading = true;
                page += 1;
                loadOffers();
            }
        }
    }

    private String transmissionName(int i) {
        // Codes 1 to 5 have their own labels; any other value, including 0 or a negative number,
        // falls through to the last label.
        return i == 1 ? "手动"
                : i == 2 ? "自动AMT"
                : i == 3 ? "自动AT"
                : i == 4 ? "手自一体"
                : i == 5 ? "无级变速(CVT)"
                : "双离合DSG";
    }

    @Override
    public void onClick(View v) {
        // Tapping the active sort button flips its arrow text and sortOrder. Tapping another
        // button makes that sort type active and takes its order from whichever arrow it currently
        // shows, so each button remembers its own direction.
        switch (v.getId()) {
            case R.id.rb_price:
                if (sortType == 0) {
                    if ("价格↑".equals(priceRadio.getText().toString())) {
                        priceRadio.setText("价格↓");
                        sortOrder = 1;
                    } else {
                        priceRadio.setText("价格↑");
                        sortOrder = 0;
                    }
                } else {
                    sortType = 0;
                    priceRadio.setChecked(true);
                    if ("价格↑".equals(priceRadio.getText().toString())) {
                        sortOrder = 0;
                    } else {
                        sortOrder = 1;
                    }
                }
                break;
            case R.id.rb_score:
                if (sortType == 1) {
                    if ("评分↑".equals(scoreRadio.getText().toString())) {
                        scoreRadio.setText("评分↓");
                        sortOrder = 1;
                    } else {
                        scoreRadio.setText("评分↑");
                        sortOrder = 0;
                    }
                } else {
                    sortType = 1;
                    scoreRadio.setChecked(true);
                    if ("评分↑".equals(scoreRadio.getText().toString())) {
                        sortOrder = 0;
                    } else {
                        sortOrder = 1;
                    }
                }
                break;
            case R.id.rb_count:
                if (sortType == 2) {
                    if ("销售数量↑".equals(countRadio.getText().toString())) {
                        countRadio.setText("销售数量↓");
                        sortOrder = 1;
                    } else {
                        countRadio.setText("销售数量↑");
                        sortOrder = 0;
                    }
                } else {
                    sortType = 2;
                    countRadio.setChecked(true);
                    if ("销售数量↑".equals(countRadio.getText().toString())) {
                        sortOrder = 0;
                    } else {
                        sortOrder = 1;
                    }
                }
                break;
        }
        // Every tap, even on the active button, resets to page 1 and fetches again, which replaces
        // the list.
        page = 1;
        loadOffers();
    }
}
