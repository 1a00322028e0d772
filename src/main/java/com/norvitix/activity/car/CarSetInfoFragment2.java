/*
 * Builds the main page for one car series inside CarSetInfoActivity. It asks CarDetailApi for the
 * series' full info for the user's saved city, then fills a header (cover image with download
 * progress, level, price range, score, deals, comments, special-price car), an expandable list of
 * sale models and a footer grid of same-level cars. onAttach keeps the host activity, onCreateView
 * wires the views and starts the load, and the success callback writes followId, carLocation,
 * carId and saleLists back to the host before filling the views. Click handlers read carInfo, so
 * they depend on a completed load.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.api.CarDetailApi;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SeriesListAction;
import com.norvitix.activity.profile.MyCarPkActivity;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.adapter.CarDescriptionExpandAdapter;
import com.norvitix.adapter.CarSetCommentAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.CacheManager;
import com.norvitix.buycar.BuyCarBookActivity;
import com.norvitix.entity.CarAllInfo;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.entity.SameCarModel;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.ProgressWheel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 车系信息-车系主页
 */
public class CarSetInfoFragment2 extends BaseV4Fragment implements View.OnClickListener {
    /**
     * Response of the last successful load. It is null until onSuccess runs, and every click
     * handler below that reads it assumes it is set.
     */
    private CarAllInfo carInfo;
    private ExpandableListView saleListView;
    /**
     * Shows the cover image download percentage; it is driven by the progress listener in
     * fillHeaderData.
     */
    public TextView progressText;
    private RelativeLayout commentLayout;
    private LinearLayout headerView;
    private TextView platformGiftText;
    private TextView commentCountText;
    /**
     * Set in onAttach by casting the attaching activity, so this fragment can only be attached to
     * a CarSetInfoActivity; any other host throws ClassCastException.
     */
    private CarSetInfoActivity hostActivity;
    /**
     * Opens MyCarPkActivity when tapped, and is also handed to the sale adapter as its
     * compare-count view.
     */
    private TextView startPkView;

    private DisplayCompleteListView youhuiList, commentList;
    /**
     * Rows for the first two entries of preList; fillHeaderData hides them when there are too few
     * entries.
     */
    private LinearLayout preLayout1, preLayout2;
    private TextView preTitle1, preTitle2;
    private TextView preContent1, preContent2;
    private CarSetCommentAdapter commentAdapter;

    /**
     * Made visible only when the response carries a tejiache entry.
     */
    private LinearLayout specialLayout; // 特价车
    private TextView specialNameText, specialPriceText, priceDiffText;
    private Button robButton;

    private ImageView carImage;
    private TextView levelText, imageCountText, priceRangeText;
    private ProgressWheel loadingWheel;

    /**
     * This one list backs both the footer grid adapter and its click listener. Entries are
     * replaced on each successful load.
     */
    private List<SameCarModel> sameCarList = new ArrayList<>();
    /**
     * Created only when the footer is added, that is, only when sameCarList is non-empty at that
     * point.
     */
    private SameCarAdapter sameCarAdapter;

    /**
     * Keeps the host so later callbacks can read and write its fields (carId, type, count,
     * carLocation and others).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (CarSetInfoActivity) activity;
    }

    /**
     * Inflates the layout, wires the list clicks, starts the spinner, builds the detached header
     * and starts the request. The header is only attached to the list later, in fillHeaderData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {
        View view = inflater.inflate(R.layout.car_detail_description_main, container, false);

        startPkView = (TextView) view.findViewById(R.id.start_pk_tv);
        startPkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(CarSetInfoFragment2.this.getActivity(), MyCarPkActivity.class);
                startActivity(intent);
            }
        });
        loadingWheel = (ProgressWheel) view.findViewById(R.id.fragment_description_pw);

        saleListView = (ExpandableListView) view.findViewById(R.id.fragment_description_lv);
        // Removes the default expand/collapse arrow from each group row.
        saleListView.setGroupIndicator(null);
        saleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true consumes the tap, so a group cannot be collapsed or toggled and
                // stays as the delayed expand in onSuccess left it.
                return true;
            }
        });
        saleListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Indexes carInfo.saleList directly by the group and child positions the list
                // reports, so it relies on the adapter having been built from this same saleList.
                CarDescriptionSale sale = carInfo.saleList.get(groupPosition).get(childPosition);
                Intent intent = new Intent();
                intent.setClass(activity, CarStyleDetailActivity.class);
                intent.putExtra("carid", sale.getCar_detail_id());
                // Title is the model year, the literal 款 and the description; for example 2015 and
                // "X" give "2015款 X".
                intent.putExtra("name", sale.getNian_xian() + "款 " + sale.getPinpai_desc());
                intent.putExtra("count", hostActivity.count);
                startActivity(intent);

                return true;
            }
        });

        // Keeps spinning until onSuccess or onFailure stops and hides it.
        loadingWheel.spin();

        initHeaderView();
        loadCarInfo();

        return view;
    }

    /**
     * Shared by the image progress listener; initHeaderView sets it to zero fraction digits, so
     * 45.6 is shown as 46.
     */
    NumberFormat priceFormat = NumberFormat.getInstance();

    /**
     * Inflates the header with no parent, which is why the lint warning is suppressed, and looks
     * up its views. It registers this fragment for the special-car, ask-price, test-drive,
     * all-comments and both deal rows, and adds inline listeners for the cover image, score and
     * fuel rows. It does not add the header to the list.
     */
    @SuppressLint("InflateParams")
    private void initHeaderView() {
        priceFormat.setMaximumFractionDigits(0);
        headerView = (LinearLayout) hostActivity.getLayoutInflater().inflate(R.layout.car_detail_description_head2, null);
        specialLayout = (LinearLayout) headerView.findViewById(R.id.lay_special);
        specialNameText = (TextView) headerView.findViewById(R.id.item_buycar_paimai_list_name);
        specialPriceText = (TextView) headerView.findViewById(R.id.item_buycar_paimai_list_price);
        priceDiffText = (TextView) headerView.findViewById(R.id.tv_price_diffrent);
        robButton = (Button) headerView.findViewById(R.id.bt_rob);
        robButton.setOnClickListener(this);
        carImage = (ImageView) headerView.findViewById(R.id.fragment_description_iv_car);
        levelText = (TextView) headerView.findViewById(R.id.fragment_description_tv_level);
        imageCountText = (TextView) headerView.findViewById(R.id.fragment_description_tv_num);
        priceRangeText = (TextView) headerView.findViewById(R.id.fragment_description_tv_guide);

        youhuiList = (DisplayCompleteListView) headerView.findViewById(R.id.lv_youhui);
        commentList = (DisplayCompleteListView) headerView.findViewById(R.id.lv_car_set_comment);

        progressText = (TextView) headerView.findViewById(R.id.progress_tv);
        platformGiftText = (TextView) headerView.findViewById(R.id.adviser_detail_rp_tv);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);

        commentLayout = (RelativeLayout) headerView.findViewById(R.id.lay_comment);

        preLayout1 = (LinearLayout) headerView.findViewById(R.id.lay_pre1);
        preLayout2 = (LinearLayout) headerView.findViewById(R.id.lay_pre2);
        preTitle1 = (TextView) headerView.findViewById(R.id.tv_pre_title1);
        preTitle2 = (TextView) headerView.findViewById(R.id.tv_pre_title2);
        preContent1 = (TextView) headerView.findViewById(R.id.tv_pre_content1);
        preContent2 = (TextView) headerView.findViewById(R.id.tv_pre_content2);

        headerView.findViewById(R.id.tv_ask_price).setOnClickListener(this);
        headerView.findViewById(R.id.tv_book_drive).setOnClickListener(this);
        headerView.findViewById(R.id.tv_all_comment).setOnClickListener(this);

        preLayout1.setOnClickListener(this);
        preLayout2.setOnClickListener(this);

        // Starts empty; fillHeaderData passes it the review list once data arrives.
        commentAdapter = new CarSetCommentAdapter(activity);
        commentList.setAdapter(commentAdapter);

        carImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the id, the name and a cover image URL built from carId. carId is read at
                // tap time, so after a load it is the value onSuccess replaced.
                Intent intent = new Intent(hostActivity, CarPictureActivity.class);
                intent.putExtra("id", hostActivity.carId);
                intent.putExtra("name", hostActivity.carName);
                intent.putExtra("image", "http://www.app-images.example/file/a/carcover/" + hostActivity.carId + "/" + hostActivity.carId + "_3.jpg");
                startActivity(intent);
            }
        });

        headerView.findViewById(R.id.goto_alibi_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the host to its reputation tab instead of starting a new screen.
                hostActivity.showReputationTab();
            }
        });

        headerView.findViewById(R.id.goto_carset_fuel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CarFuelAction.class);
                // Passes the id as a String by concatenation, while the picture screen receives
                // carId unchanged.
                intent.putExtra("id", "" + hostActivity.carId);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads uid (default "-1") and selectCityCode (default 0) from the app preferences, then
     * requests the series info with the host's type and carId. Results arrive in the callback,
     * which fills the header, sale list and footer.
     */
    private void loadCarInfo() {
        CarDetailApi api = CarDetailApi.getInstance();
        String uid = LocalApplication.getInstance().prefs.getString("uid", "-1");
        api.getCarAllInfoByCity(Integer.valueOf(LocalApplication.getInstance().prefs.getInt("selectCityCode", 0)), hostActivity.type,
                hostActivity.carId, uid, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        carInfo = (CarAllInfo) data;

                        // A null response shows an error toast and finishes the host activity, so
                        // nothing below runs.
                        if (carInfo == null) {
                            showToast("获取信息异常");

                            getActivity().finish();
                            return;
                        }

                        // Host fields are updated before any view is filled; carId is replaced by
                        // the location's third id, and later clicks and picture links use that
                        // value.
                        hostActivity.followId = carInfo.favorit;
                        hostActivity.carLocation = carInfo.location;
                        hostActivity.carId = carInfo.location.getThirdId();

                        // Asks the window to rebuild its options menu now that the host fields are
                        // set; any exception here is ignored so the views still get filled.
                        try {
                            if (getActivity() != null) {
                                getActivity().getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                            }
                        } catch (Exception e) {
                        }
                        loadingWheel.stopSpinning();
                        loadingWheel.setVisibility(View.GONE);
                        saleListView.setVisibility(View.VISIBLE);

                        // Adds the header before setAdapter runs below; older Android versions
                        // reject addHeaderView once a list already has an adapter.
                        fillHeaderData();

                        hostActivity.saleLists = carInfo.saleList;

                        // The sale adapter and the same-level list are both refreshed only when
                        // saleList has entries; otherwise sameCarList keeps its previous contents,
                        // which are empty on a first load.
                        if (hostActivity.saleLists != null && hostActivity.saleLists.size() > 0) {
                            CarDescriptionExpandAdapter adapter = new CarDescriptionExpandAdapter(hostActivity.carLocation, carInfo.saleList, activity,
                                    carInfo.location.getThirdName());
                            saleListView.setAdapter(adapter);
                            // Lets the adapter update the compare counter shown in startPkView.
                            adapter.setCompareCountView(startPkView);
                            // Clears and refills the same list instance rather than replacing it,
                            // because the footer grid adapter and its click listener both hold
                            // this instance.
                            sameCarList.clear();
                            sameCarList.addAll(carInfo.sameLevelCarList);
                            adapter.notifyDataSetChanged();

                            // expand every group shortly after the adapter is set
                            Handler handler = new Handler();
                            // Waits 50 ms and reads saleList's size when it runs, so that every
                            // group present at that time is expanded.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    int count = carInfo.saleList.size();
                                    for (int i = 0; i < count; i++) {
                                        saleListView.expandGroup(i);
                                    }
                                }
                            }, 50);
                        }

                        // Adds the footer after the header; addSameCarFooter does nothing when the
                        // list is empty.
                        addSameCarFooter(sameCarList);

                    }

                    // A failed request stops the loading wheel and shows a message, and the
                    // request is not retried.
                    @Override
                    public void onFailure(String msg) {
                        loadingWheel.stopSpinning();
                        loadingWheel.setVisibility(View.GONE);
                        showToast("获取信息异常");
                    }
                });
    }

    /**
     * Fills the header from the host's carLocation and from carInfo, then attaches the header to
     * the list. It runs once for each successful load.
     */
    private void fillHeaderData() {
        if (hostActivity.carLocation != null) {
            // Tags the image with its URL, then requests the same picture twice: once through
            // CacheManager with the header, and once through ImageDisplayUtils with listeners that
            // drive the progress text.
            carImage.setTag(hostActivity.carLocation.getPicture());
            CacheManager.getInstance(hostActivity).displayImage(headerView, carImage, hostActivity.carLocation.getPicture());
            ImageDisplayUtils.displayWithListeners(carImage, hostActivity.carLocation.getPicture(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    // Progress views appear when loading starts and are hidden on failure or
                    // completion; a cancelled load leaves them as they are.
                    progressText.setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.progress_pw).setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    progressText.setVisibility(View.GONE);
                    headerView.findViewById(R.id.progress_pw).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    progressText.setVisibility(View.GONE);
                    headerView.findViewById(R.id.progress_pw).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }
            }, new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String arg0, View arg1, int current, int total) {
                    try {
                        // The percentage is current divided by total times 100; for example, 300
                        // of 1200 bytes gives 25 and the text "25%". Any formatting exception is
                        // swallowed, and the previous text stays.
                        String percent = priceFormat.format(((float) current / total) * 100);
                        progressText.setText(percent + "%");
                    } catch (Exception e) {
                    }

                }
            });

            // Maps level codes 1 to 10 to fixed category labels; any other value leaves levelText
            // as the layout set it.
            switch (hostActivity.carLocation.getLevel()) {
                case 1: {
                    levelText.setText("微型车");
                    break;
                }
                case 2: {
                    levelText.setText("小型车");
                    break;
                }
                case 3: {
                    levelText.setText("紧凑型");
                    break;
                }
                case 4: {
                    levelText.setText("中大型");
                    break;
                }
                case 5: {
                    levelText.setText("中型车");
                    break;
                }
                case 6: {
                    levelText.setText("豪华车");
                    break;
                }
                case 7: {
                    levelText.setText("MPV");
                    break;
                }
                case 8: {
                    levelText.setText("SUV");
                    break;
                }
                case 9: {
                    levelText.setText("跑车");
                    break;
                }
                case 10: {
                    levelText.setText("面包车");
                    break;
                }
            }

            imageCountText.setText("" + hostActivity.carLocation.getImage_total());
        }

        // Fills the score text, the review count and the rating bar from the same zong_he_score,
        // and sets the series name followed by 车款.
        if (carInfo.location != null) {
            ((TextView) headerView.findViewById(R.id.car_alibi_tv_score)).setText("" + carInfo.location.zong_he_score);
            ((TextView) headerView.findViewById(R.id.car_alibi_tv_num)).setText("基于" + carInfo.location.getReview_count() + "评价");
            ((RatingBar) headerView.findViewById(R.id.car_alibi_rb)).setRating(carInfo.location.zong_he_score);
            ((TextView) headerView.findViewById(R.id.car_name)).setText(carInfo.location.getThirdName() + "车款");

            if (carInfo.jiage != null) {
                // Prices are divided by 10000 and formatted with "#.##" plus 万; for example, a min
                // of 125800 becomes 12.58 before formatting.
                String min = NumberFormatUtil.format("#.##", carInfo.jiage.getMin() / 10000.0) + "万";
                String max = NumberFormatUtil.format("#.##", carInfo.jiage.getMax() / 10000.0) + "万";

                this.priceRangeText.setText(min + "-" + max);
            } else {
                this.priceRangeText.setText("暂无报价");
            }
        }
        // Shows the fuel range as min L to max L, and only when carmodel is present.
        if (carInfo.carmodel != null) {
            ((TextView) headerView.findViewById(R.id.fragment_description_tv_cc)).setText("油耗：" + carInfo.carmodel.youhao_min + "L - " + carInfo.carmodel.youhao_max + "L");
        }

        // No deals hides both rows, one deal hides only the second row, and two or more fill both
        // rows while any further entries are not shown. onClick indexes entries 0 and 1, so these
        // rules keep a row from pointing at a missing entry.
        if (carInfo.preList == null || carInfo.preList.size() == 0) {
            preLayout1.setVisibility(View.GONE);
            preLayout2.setVisibility(View.GONE);
        } else {
            if (carInfo.preList.size() == 1) {
                preLayout2.setVisibility(View.GONE);

                // Type 0 gets the group-buy label and any other type the deal label; onClick uses
                // the same split to choose between GroupBuyActivity and EventActivity.
                preTitle1.setText(carInfo.preList.get(0).type == 0 ? "团" : "惠");
                preContent1.setText(carInfo.preList.get(0).title);
            } else if (carInfo.preList.size() > 1) {
                preTitle1.setText(carInfo.preList.get(0).type == 0 ? "团" : "惠");
                preContent1.setText(carInfo.preList.get(0).title);

                preTitle2.setText(carInfo.preList.get(1).type == 0 ? "团" : "惠");
                preContent2.setText(carInfo.preList.get(1).title);
            }
        }

        // The comment block is shown only when reviewList has at least one entry.
        if (carInfo.reviewList.size() > 0) {
            commentLayout.setVisibility(View.VISIBLE);
            commentAdapter.setItems(carInfo.reviewList);
        } else {
            commentLayout.setVisibility(View.GONE);
        }

        // The gift row is hidden when platform_gift is null or empty.
        if (TextUtils.isEmpty(carInfo.platform_gift)) {
            headerView.findViewById(R.id.lay_gift).setVisibility(View.GONE);
        } else {
            platformGiftText.setText(carInfo.platform_gift);
        }

        // The total review count from the response, shown in parentheses, which can differ from
        // the number of reviews listed.
        commentCountText.setText("购车评价（" + carInfo.reviewCount + "）");

        // The header becomes list position 0 ahead of the sale groups.
        saleListView.addHeaderView(headerView);

        // Prices are shown in units of 10000; the drop is zhi_dao_jia minus current_price. For
        // example, 150000 and 130000 give "13.0" and "2.0" before formatAmount.
        if (carInfo.tejiache != null) {
            specialLayout.setVisibility(View.VISIBLE);
            specialNameText.setText(carInfo.tejiache.car_detail_name);
            specialPriceText.setText("¥" + MoneyFormatUtil.formatAmount(String.valueOf((carInfo.tejiache.current_price / 10000f))) + "万");
            priceDiffText.setText("直降" + MoneyFormatUtil.formatAmount(String.valueOf((carInfo.tejiache.zhi_dao_jia - carInfo.tejiache.current_price) / 10000f)) + "万");
        }
    }

    /**
     * Builds a two-column grid with 4 px spacing and a fixed height of three rows. For a 1080 px
     * screen, each cell is 536 px and the grid is 1076 by 1620; with more than six cars, the extra
     * rows fall outside that height.
     */
    private void addSameCarFooter(final List<SameCarModel> sameCarList) {
        if (sameCarList != null && sameCarList.size() > 0) {

            View footer = LayoutInflater.from(activity).inflate(R.layout.car_same_footer, null);
            int itemWidth = application.screenWidth / 2 - 4;
            GridView gridView = (GridView) footer.findViewById(R.id.car_same_grid);
            gridView.setNumColumns(2);
            gridView.setHorizontalSpacing(4);
            gridView.setVerticalSpacing(4);
            gridView.setLayoutParams(new LinearLayout.LayoutParams(application.screenWidth - 4, itemWidth * 3 + 12));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the same list instance the adapter counts, so taps match
                    // the cells shown.
                    SameCarModel model = sameCarList.get(position);
                    Intent intent = new Intent();
                    // Opens another series page for the tapped car, passing its id and alias name.
                    intent.setClass(activity, CarSetInfoActivity.class);
                    intent.putExtra("id", model.id);
                    intent.putExtra("name", model.alias_name);
                    startActivity(intent);
                }
            });

            sameCarAdapter = new SameCarAdapter();
            gridView.setAdapter(sameCarAdapter);

            saleListView.addFooterView(footer);
        }
    }

    /**
     * Dispatches the header clicks registered in initHeaderView by view id; every branch reads
     * carInfo, so each assumes a completed load.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_rob: {
                Intent intent = new Intent(activity, SpecialCarNewDetailActivity.class);
                // Uses the special car's id; the special block is only made visible when tejiache
                // is non-null.
                intent.putExtra("tid", carInfo.tejiache.id);
                startActivity(intent);
                break;
            }
            case R.id.tv_ask_price: {
                // A stored uid of "0", or none, counts as logged out and opens the login screen;
                // otherwise the series list opens in ask-price mode with the third- and
                // second-level ids and names.
                String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
                if (uid.equals("0")) {
                    startActivity(new Intent(activity, Login2Activity.class));
                } else {
                    Intent intent = new Intent(activity, SeriesListAction.class);
                    intent.putExtra("id", carInfo.location.getThirdId());
                    intent.putExtra("name", carInfo.location.getThirdName());
                    intent.putExtra("cppId", carInfo.location.getSecondId());
                    intent.putExtra("cppName", carInfo.location.getSecondName());
                    intent.putExtra("isToAsk", true);

                    startActivity(intent);
                }
                break;
            }

            case R.id.tv_book_drive: {
                // Uses the same login rule as ask-price; booking passes the third-level and
                // first-level ids and names.
                String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
                if (uid.equals("0")) {
                    startActivity(new Intent(activity, Login2Activity.class));
                } else {
                    Intent intent = new Intent(activity, BuyCarBookActivity.class);
                    intent.putExtra("cpp_DID", carInfo.location.getThirdId());
                    intent.putExtra("cpp_DName", carInfo.location.getThirdName());
                    intent.putExtra("cpp_ID", carInfo.location.getFirstId());
                    intent.putExtra("cpp_Name", carInfo.location.getFirstName());

                    startActivity(intent);
                }
                break;
            }

            case R.id.lay_pre1: {
                // Type 0 opens the group-buy screen and other types open the event screen, both
                // with cid "0" and position -1.
                if (carInfo.preList.get(0).type == 0) {
                    Intent intent = new Intent(activity, GroupBuyActivity.class);
                    intent.putExtra("cid", "0");
                    intent.putExtra("id", carInfo.preList.get(0).pid);
                    intent.putExtra("position", -1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, EventActivity.class);
                    intent.putExtra("cid", "0");
                    intent.putExtra("id", carInfo.preList.get(0).pid);
                    intent.putExtra("position", -1);
                    startActivity(intent);
                }
                break;
            }

            case R.id.lay_pre2: {
                // Same as the first row but for entry 1, which is only visible when preList has at
                // least two entries.
                if (carInfo.preList.get(1).type == 0) {
                    Intent intent = new Intent(activity, GroupBuyActivity.class);
                    intent.putExtra("cid", "0");
                    intent.putExtra("id", carInfo.preList.get(1).pid);
                    intent.putExtra("position", -1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, EventActivity.class);
                    intent.putExtra("cid", "0");
                    intent.putExtra("id", carInfo.preList.get(1).pid);
                    intent.putExtra("position", -1);
                    startActivity(intent);
                }
                break;
            }

            case R.id.tv_all_comment: {
                // Opens the full comment list for the series' third-level id.
                Intent intent = new Intent(activity, CarSetCommentAllActivity.class);
                intent.putExtra("id", carInfo.location.getThirdId());
                startActivity(intent);
                break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Feeds the footer grid straight from the fragment's sameCarList field; getItem and getItemId
     * return fixed values, so clicks use the position instead.
     */
    private class SameCarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sameCarList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh item view on every call and sizes it to half the screen width.
            View view = LayoutInflater.from(activity).inflate(R.layout.same_car_item, null);

            ImageView carImg = (ImageView) view.findViewById(R.id.same_car_item_img);
            TextView carName = (TextView) view.findViewById(R.id.same_car_item_name);
            TextView carPrice = (TextView) view.findViewById(R.id.same_car_item_price);

            SameCarModel model = sameCarList.get(position);
            // Cells are screenWidth/2 - 4 wide and screenWidth/2 - 8 tall; a 1080 px screen gives
            // 536 by 532.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(application.screenWidth / 2 - 4, application.screenWidth / 2 - 8);
            carImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(params);

            carName.setText("" + model.alias_name);
            // The dealer price is shown as the raw value, with no unit or formatting.
            carPrice.setText("" + model.dealer_price);

            String image = sameCarList.get(position).picture;
            ImageDisplayUtils.displayUnscaled(carImg, image);

            return view;
        }
    }

}
