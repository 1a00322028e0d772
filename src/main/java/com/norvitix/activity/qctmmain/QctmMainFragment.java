/*
 * Builds the home screen: a scrolling list whose header holds a banner carousel, a count, up to
 * five featured model slots, a dismissible advert strip and shortcut buttons, followed by rows of
 * special-price cars. Pull-to-refresh runs onRefresh, which resets the page counter and loads the
 * home endpoint; that single response fills the header, the banners and the first rows.
 * Pull-to-load runs onLoadMore, which asks a second endpoint for the next page of cars and appends
 * rows. Clicks on header views all go through onClick, and banner taps go through the callback
 * built in bindBanners; both read the response last stored in dataBean.
 */
package com.norvitix.activity.qctmmain;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SearchSomethingActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.qctmmain.adapter.QctmMainAdapter2;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleListActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.carstore.CarDetailInformationActivity;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.Advert;
import com.norvitix.entity.QctmDataBean;
import com.norvitix.entity.QctmDataTejiaBean;
import com.norvitix.entity.QctmTempBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.ApprovalDealerStatusActivity;
import com.norvitix.mypage.JoinTheMerchantActivity;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the home list and header, acts as its refresh/load-more listener, and handles
 * every header click in one switch keyed on view id.
 */
public class QctmMainFragment extends BaseV4Fragment implements XListView.XListViewListener {

    private View rootView;
    private View headView;

    /**
     * Backing rows for the list, shared with the adapter at creation; the code only changes this
     * list in place and then calls notifyDataSetChanged. Rows carry a type: 1 for the qctmList
     * block, 2 for the city block, 0 for a row of up to two special-price cars.
     */
    private List<QctmTempBean> tempBeans = new ArrayList<>();

    /**
     * Last home response parsed in loadMainData; null until the first successful load, which is
     * why most click branches check it before reading it.
     */
    private QctmDataBean dataBean;

    private QctmMainAdapter2 adapter;

    private AdvertBanners adBanner;

    private ImageView headOneImage,headTwoImage,headThreeImage,headFourImage,headFiveImage,adImage,adDeleteImage;
    private TextView headOneCon1,headOneCon2,headOneCon3;
    private TextView headTwoCon1,headTwoCon2,headTwoCon3;
    private TextView headThreeCon1,headThreeCon2,headThreeCon3;
    private TextView headFourCon1,headFourCon2,headFourCon3;
    private TextView headFiveCon1,headFiveCon2,headFiveCon3;
    private TextView headNum;
    private LinearLayout jiamengLayout,kefuLayout;
    private LinearLayout searchLayout;
    private ImageView searchSign;
    private LinearLayout o2oLayout,suvLayout,jiaocheLayout,paihangLayout,tejiaLayout;
    private RelativeLayout headOneLayout,headTwoLayout,headThreeLayout;
    private LinearLayout headFourLayout,headFiveLayout;
    private LinearLayout adLayout;

    private XListView listView;

    /**
     * Page number for the special-price endpoint. onRefresh sets it to 1, onLoadMore adds one
     * before each request, and a failed request takes it back by one.
     */
    private int page = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initHeadView looks up the search views and the list inside rootView, so
        // rootView must be inflated first; bindListeners needs those fields set. The header is
        // added before setAdapter, which older Android versions require for ListView headers, and
        // startRefresh starts the first load.
        rootView = inflater.inflate(R.layout.fragment_qctm_main,container,false);
        initHeadView();
        bindListeners();
        adapter = new QctmMainAdapter2(activity,tempBeans);
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.startRefresh();
        return rootView;
    }

    private void initHeadView(){
        // Inflated with no parent because it is attached later as a list header, not placed in a
        // layout here.
        headView = View.inflate(activity,R.layout.fragment_qctm_main_head,null);
        adBanner = (AdvertBanners) headView.findViewById(R.id.fragment_qctm_main_ad_banner);
        headNum = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_num);
        jiamengLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_head_jiameng);
        kefuLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_head_kefu);
        o2oLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_o2o);
        suvLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_suv);
        jiaocheLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_jiaoche);
        paihangLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_paihang);
        tejiaLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_tejia);
        headOneLayout = (RelativeLayout) headView.findViewById(R.id.fragment_qctm_main_head_one_layout);
        headOneCon1 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_one_con1);
        headOneCon2 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_one_con2);
        headOneCon3 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_one_con3);
        headOneImage = (ImageView) headView.findViewById(R.id.fragment_qctm_main_head_one_image);
        headTwoLayout = (RelativeLayout) headView.findViewById(R.id.fragment_qctm_main_head_two_layout);
        headTwoCon1 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_two_con1);
        headTwoCon2 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_two_con2);
        headTwoCon3 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_two_con3);
        headTwoImage = (ImageView) headView.findViewById(R.id.fragment_qctm_main_head_two_image);
        headThreeLayout = (RelativeLayout) headView.findViewById(R.id.fragment_qctm_main_head_three_layout);
        headThreeCon1 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_three_con1);
        headThreeCon2 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_three_con2);
        headThreeCon3 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_three_con3);
        headThreeImage = (ImageView) headView.findViewById(R.id.fragment_qctm_main_head_three_image);
        headFourLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_head_four_layout);
        headFourCon1 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_four_con1);
        headFourCon2 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_four_con2);
        headFourCon3 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_four_con3);
        headFourImage = (ImageView) headView.findViewById(R.id.fragment_qctm_main_head_four_image);
        headFiveLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_head_five_layout);
        headFiveCon1 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_five_con1);
        headFiveCon2 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_five_con2);
        headFiveCon3 = (TextView) headView.findViewById(R.id.fragment_qctm_main_head_five_con3);
        headFiveImage = (ImageView) headView.findViewById(R.id.fragment_qctm_main_head_five_image);
        adLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_head_ad_layout);
        adImage = (ImageView) headView.findViewById(R.id.fragment_qctm_main_head_ad);
        adDeleteImage = (ImageView) headView.findViewById(R.id.fragment_qctm_main_head_ad_delete);

        // These three views live in the fragment layout, not the header, so they are looked up in
        // rootView.
        searchLayout = (LinearLayout) rootView.findViewById(R.id.fragment_qctmmain_search_layout);
        searchSign = (ImageView) rootView.findViewById(R.id.fragment_qctmmain_search_sign);
        listView = (XListView) rootView.findViewById(R.id.fragment_qctmmain_listview);

        // banner height follows a fixed aspect ratio of the screen width
        View view = headView.findViewById(R.id.fragment_qctm_main_v_banners);
        // One params object sizes both the banner and its surrounding view, so both follow the
        // same width-based height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 2.232142857142857));
        adBanner.setLayoutParams(params);
        view.setLayoutParams(params);
        adBanner.hideBottomBar();
    }

    /**
     * Load-more starts off and is switched on only after a response returns at least 10 cars.
     * Every listed view reports to onClick below.
     */
    private void bindListeners(){
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        jiamengLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchSign.setOnClickListener(this);
        o2oLayout.setOnClickListener(this);
        suvLayout.setOnClickListener(this);
        jiaocheLayout.setOnClickListener(this);
        paihangLayout.setOnClickListener(this);
        tejiaLayout.setOnClickListener(this);
        headOneLayout.setOnClickListener(this);
        headTwoLayout.setOnClickListener(this);
        headThreeLayout.setOnClickListener(this);
        headFourLayout.setOnClickListener(this);
        headFiveLayout.setOnClickListener(this);
        adImage.setOnClickListener(this);
        adDeleteImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case picks the target screen from the clicked view's id; ids not listed fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.fragment_qctmmain_search_layout:
                startActivity(new Intent(activity, SearchSomethingActivity.class));
                break;
            case R.id.fragment_qctmmain_search_sign:
                // A missing or empty stored token counts as logged out, so the login screen opens
                // instead of the requested one.
                if (TextUtils.isEmpty(application.sharedPreferences.getString("token", ""))) {
                    startActivity(new Intent(activity, Login2Activity.class));
                } else {
                    startActivity(new Intent(activity, SignActivity.class));
                }
                break;
            case R.id.fragment_qctm_main_o2o:
                startActivity(new Intent(activity, SaleListActivity.class));
                break;
            case R.id.fragment_qctm_main_suv:
                // The SUV and sedan shortcuts open the same list screen and differ only in the
                // "name" extra passed to it.
                Intent intent = new Intent(activity,QctmSpecialListActivity.class);
                intent.putExtra("name", "SUV");
                startActivity(intent);
                break;
            case R.id.fragment_qctm_main_jiaoche:
                Intent intent1 = new Intent(activity,QctmSpecialListActivity.class);
                intent1.putExtra("name","轿车");
                startActivity(intent1);
                break;
            case R.id.fragment_qctm_main_paihang:
                startActivity(new Intent(activity,RankingListActivity.class));
                break;
            case R.id.fragment_qctm_main_tejia:
                startActivity(new Intent(activity,CarDetailInformationActivity.class));
                break;
            case R.id.fragment_qctm_main_head_jiameng:

                // Needs a login first; once logged in, nothing happens until a home response has
                // arrived. A dealer_id of 0 opens the join screen, any other value opens the
                // status screen with type 2.
                if (TextUtils.isEmpty(application.sharedPreferences.getString("token",""))) {
                    startActivity(new Intent(activity, Login2Activity.class));
                } else {
                    if (dataBean != null) {
                        if (dataBean.dealer_id == 0) {
                            startActivity(new Intent(activity, JoinTheMerchantActivity.class));
                        } else {
                            Intent intent2 = new Intent(activity,ApprovalDealerStatusActivity.class);
                            intent2.putExtra("type", 2);
                            startActivity(intent2);
                        }
                    }
                }
                break;
            case R.id.fragment_qctm_main_head_kefu:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
                break;
            case R.id.fragment_qctm_main_head_one_layout:

                // Slot one opens index entry 0, and each later slot opens the entry at its own
                // position minus one, only when the list is long enough; the tid is turned into a
                // string by concatenation before being passed.
                if (dataBean != null) {
                    if (dataBean.index.size() != 0) {
                        Intent intent2 = new Intent(activity, CarsStyleDetailNewActivity.class);
                        intent2.putExtra("tid", "" + dataBean.index.get(0).tid);
                        activity.startActivity(intent2);
                    }
                }
                break;
            case R.id.fragment_qctm_main_head_two_layout:

                if (dataBean != null) {
                    if (dataBean.index.size() > 1) {
                        Intent intent3 = new Intent(activity, CarsStyleDetailNewActivity.class);
                        intent3.putExtra("tid", "" + dataBean.index.get(1).tid);
                        activity.startActivity(intent3);
                    }
                }
                break;
            case R.id.fragment_qctm_main_head_three_layout:

                if (dataBean != null) {
                    if (dataBean.index.size() > 2) {
                        Intent intent4 = new Intent(activity, CarsStyleDetailNewActivity.class);
                        intent4.putExtra("tid", "" + dataBean.index.get(2).tid);
                        activity.startActivity(intent4);
                    }
                }
                break;
            case R.id.fragment_qctm_main_head_four_layout:

                if (dataBean != null) {
                    if (dataBean.index.size() > 3) {
                        Intent intent4 = new Intent(activity, CarsStyleDetailNewActivity.class);
                        intent4.putExtra("tid", "" + dataBean.index.get(3).tid);
                        activity.startActivity(intent4);
                    }
                }
                break;
            case R.id.fragment_qctm_main_head_five_layout:

                if (dataBean != null) {
                    if (dataBean.index.size() > 4) {
                        Intent intent4 = new Intent(activity, CarsStyleDetailNewActivity.class);
                        intent4.putExtra("tid", "" + dataBean.index.get(4).tid);
                        activity.startActivity(intent4);
                    }
                }
                break;
            case R.id.fragment_qctm_main_head_ad:

                // The advert's action is a JSON string parsed once per field; optInt gives 0 and
                // optString gives "" for missing keys. With type 4 and no version, version is 0,
                // so no inner case matches and nothing opens. Any exception, such as a null
                // dataBean, a null advert or malformed JSON, is swallowed by the catch, so the tap
                // just does nothing.
                int type,version;
                String url="";

                try {
                    type = new JSONObject(dataBean.advert.action).optInt("type");

                    version = new JSONObject(dataBean.advert.action).optInt("version");

                    url = new JSONObject(dataBean.advert.action).optString("url");

                    // Recorded before the switch, so the click is counted even when no branch ends
                    // up opening a screen.
                    ClickTracker.trackAdClick("" + dataBean.advert.id);

                    //0 网页 ,1 新闻 ,2 活动,3 拼团,4 降价促销

                    switch (type) {
                        case 0:
                            Intent intent2 = new Intent(activity, AdInfoAction.class);
                            intent2.putExtra("url", url);
                            intent2.putExtra("title", dataBean.advert.title);
                            intent2.putExtra("digest", dataBean.advert.digest);
                            intent2.putExtra("image", dataBean.advert.cover_image);
                            intent2.putExtra("id", dataBean.advert.id);

                            activity.startActivity(intent2);

                            break;
                        case 1:
                            Intent intent6 = new Intent(activity, NewsDetailAction.class);
                            intent6.putExtra("id", dataBean.advert.id);
                            activity.startActivity(intent6);
                            break;
                        case 2:
                            Intent intent7 = new Intent(activity, EventActivity.class);
                            intent7.putExtra("cid", "0");
                            intent7.putExtra("id", String.valueOf(dataBean.advert.id));
                            activity.startActivity(intent7);
                            break;
                        case 3:
                            Intent intent8 = new Intent(activity, GroupBuyActivity.class);
                            intent8.putExtra("cid", "0");
                            intent8.putExtra("id", String.valueOf(dataBean.advert.id));
                            activity.startActivity(intent8);
                            break;
                        case 4:
                            // Version chooses one of three sale screens; each is given the advert
                            // id, under the extra key that screen reads.
                            switch (version) {
                                case 1:
                                    Intent intentOne = new Intent();
                                    intentOne.setClass(activity,
                                            SaleInfoActivity.class);
                                    intentOne.putExtra("sale", "" + dataBean.advert.id);
                                    activity.startActivity(intentOne);
                                    break;
                                case 2:
                                    Intent intent4 = new Intent();
                                    intent4.setClass(activity,
                                            SaleWebDetailActivity.class);
                                    intent4.putExtra("saleId", "" + dataBean.advert.id);
                                    activity.startActivity(intent4);
                                    break;
                                case 3:
                                    Intent intentNew = new Intent(activity, SaleDetailActivity.class);
                                    intentNew.putExtra("tid", "" + dataBean.advert.id);
                                    activity.startActivity(intentNew);
                                    break;
                            }
                            break;
                    }


                } catch (Exception e) {

                }

                break;
            case R.id.fragment_qctm_main_head_ad_delete:
                // Hiding is not remembered: the next successful refresh makes the strip visible
                // again whenever the response has an advert.
                adLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts paging at 1 and reloads the whole home response, which also
        // contains the first page of cars.
        page = 1;
        loadMainData();
    }

    @Override
    public void onLoadMore() {
        // The counter goes up before the request; loadMoreTejia's failure path takes it back down.
        page++;
        loadMoreTejia();
    }

    private void loadMainData(){

        // The home request carries no parameters; the call is made with the authenticated callback
        // variant.
        showLoading();

        HashMap<String, Object> params = new HashMap<String, Object>();

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.homeIndexUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {

                LogUtils.log("TAG", data.toString());

                // The loading indicator is hidden as soon as any reply arrives, before parsing, so
                // a parse failure does not leave it showing.
                hideLoading();

                try {
                    // The response must be an object holding an "info" object. Otherwise a
                    // JSONException is thrown, and the catch below leaves the list as it was and
                    // stops the loading states.
                    dataBean = JSON.parseObject(new JSONObject(data.toString()).getJSONObject("info").toString(), QctmDataBean.class);

                    // The banners are rebound from the new response first; the old rows are
                    // dropped only after parsing has succeeded, so a bad reply keeps the previous
                    // list.
                    bindBanners();
                    tempBeans.clear();
                    // Concatenation with "" turns the number into text; passing an int straight to
                    // setText would be read as a string resource id.
                    headNum.setText("" + dataBean.num);

                    // A non-empty index fills the head slots it has entries for, positions 0 to 4.
                    if (dataBean.index == null || dataBean.index.size() == 0) {

                    } else {

                        headOneCon1.setText(dataBean.index.get(0).con1);
                        headOneCon2.setText(dataBean.index.get(0).con2);
                        headOneCon3.setText(dataBean.index.get(0).con3);
                        ImageDisplayUtils.displayUnscaled(headOneImage, dataBean.index.get(0).image);

                        // Slots past the end of index are not cleared here, so they keep any text
                        // and image set by an earlier response.
                        if (dataBean.index.size() > 1) {
                        headTwoCon1.setText(dataBean.index.get(1).con1);
                        headTwoCon2.setText(dataBean.index.get(1).con2);
                        headTwoCon3.setText(dataBean.index.get(1).con3);
                        ImageDisplayUtils.displayUnscaled(headTwoImage, dataBean.index.get(1).image);
                        }

                        if (dataBean.index.size() > 2) {
                        headThreeCon1.setText(dataBean.index.get(2).con1);
                        headThreeCon2.setText(dataBean.index.get(2).con2);
                        headThreeCon3.setText(dataBean.index.get(2).con3);
                        ImageDisplayUtils.displayUnscaled(headThreeImage, dataBean.index.get(2).image);
                        }

                        if (dataBean.index.size() > 3) {
                        headFourCon1.setText(dataBean.index.get(3).con1);
                        headFourCon2.setText(dataBean.index.get(3).con2);
                        headFourCon3.setText(dataBean.index.get(3).con3);
                        ImageDisplayUtils.displayUnscaled(headFourImage, dataBean.index.get(3).image);
                        }

                        if (dataBean.index.size() > 4) {
                        headFiveCon1.setText(dataBean.index.get(4).con1);
                        headFiveCon2.setText(dataBean.index.get(4).con2);
                        headFiveCon3.setText(dataBean.index.get(4).con3);
                        ImageDisplayUtils.displayUnscaled(headFiveImage, dataBean.index.get(4).image);
                        }

                    }

                    // show_type 0 hides the join button; any other value shows it.
                    if (dataBean.show_type == 0) {
                        jiamengLayout.setVisibility(View.GONE);
                    } else {
                        jiamengLayout.setVisibility(View.VISIBLE);
                    }

                    // The strip is a fifth of the screen width tall; on a 1080-pixel-wide screen
                    // that is 216 pixels. It is sized before the visibility decision, so it has
                    // this size whenever it is shown.
                    LinearLayout.LayoutParams paramsAd = new LinearLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 5.0));
                    adLayout.setLayoutParams(paramsAd);

                    // No advert hides the whole strip; otherwise the image gets the same size and
                    // its cover is loaded.
                    if (dataBean.advert == null) {
                        adLayout.setVisibility(View.GONE);
                    } else {
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 5.0));
                        adImage.setLayoutParams(params1);
                        adLayout.setVisibility(View.VISIBLE);
                        ImageDisplayUtils.displayUnscaled(adImage, dataBean.advert.cover_image);
                    }

                    // Rows are assembled in a fixed order: the qctmList block if non-empty, then
                    // the city block if non-empty, then the special-price rows.
                    List<QctmTempBean> beans = new ArrayList<>();

                    if (dataBean.qctmList == null || dataBean.qctmList.size() == 0) {

                    } else {
                        QctmTempBean tempBean = new QctmTempBean();
                        tempBean.qctmList = dataBean.qctmList;
                        tempBean.type = 1;
                        beans.add(tempBean);
                    }

                    if (dataBean.cityInfo == null || dataBean.cityInfo.size() == 0) {

                    } else {
                        QctmTempBean tempBean1 = new QctmTempBean();
                        tempBean1.cityInfo = dataBean.cityInfo;
                        tempBean1.type = 2;
                        tempBean1.peoNum = dataBean.peoNum;
                        beans.add(tempBean1);
                    }

                    // special-price cars are shown two per row
                    for (int i = 0; i < (dataBean.tejiache.size() + 1) / 2; i ++) {
                        QctmTempBean tempBean2 = new QctmTempBean();
                        // The loop count (size + 1) / 2 rounds up, so 5 cars give 3 rows: cars 0
                        // and 1, cars 2 and 3, then car 4 alone. The second-half fields are only
                        // filled when a partner car exists, so the last row of an odd count leaves
                        // them unset.
                        tempBean2.id = dataBean.tejiache.get(i * 2).id;
                        tempBean2.cpp_detail_image = dataBean.tejiache.get(i * 2).cpp_detail_image;
                        tempBean2.cpp_name = dataBean.tejiache.get(i * 2).cpp_name;
                        tempBean2.cpp_detail_name = dataBean.tejiache.get(i * 2).cpp_detail_name;
                        tempBean2.car_detail_name = dataBean.tejiache.get(i * 2).car_detail_name;
                        tempBean2.monthFor = dataBean.tejiache.get(i * 2).monthFor;
                        tempBean2.current_price = dataBean.tejiache.get(i * 2).current_price;
                        tempBean2.zhi_dao_jia = dataBean.tejiache.get(i * 2).zhi_dao_jia;
                        tempBean2.shoufu = dataBean.tejiache.get(i * 2).shoufu;
                        tempBean2.price_type = dataBean.tejiache.get(i * 2).price_type;

                        if (i * 2 + 1 < dataBean.tejiache.size()) {
                            tempBean2.id2 = dataBean.tejiache.get(i * 2 + 1).id;
                            tempBean2.cpp_detail_image2 = dataBean.tejiache.get(i * 2 + 1).cpp_detail_image;
                            tempBean2.cpp_name2 = dataBean.tejiache.get(i * 2 + 1).cpp_name;
                            tempBean2.cpp_detail_name2 = dataBean.tejiache.get(i * 2 + 1).cpp_detail_name;
                            tempBean2.car_detail_name2 = dataBean.tejiache.get(i * 2 + 1).car_detail_name;
                            tempBean2.monthFor2 = dataBean.tejiache.get(i * 2 + 1).monthFor;
                            tempBean2.current_price2 = dataBean.tejiache.get(i * 2 + 1).current_price;
                            tempBean2.zhi_dao_jia2 = dataBean.tejiache.get(i * 2 + 1).zhi_dao_jia;
                            tempBean2.shoufu2 = dataBean.tejiache.get(i * 2 + 1).shoufu;
                            tempBean2.price_type2 = dataBean.tejiache.get(i * 2 + 1).price_type;
                        }

                        // Type 0 marks this as a two-car special-price row for the adapter.
                        tempBean2.type = 0;
                        beans.add(tempBean2);
                    }

                    // New rows go in after clear, so the list now holds only this response's rows.
                    tempBeans.addAll(beans);
                    adapter.notifyDataSetChanged();

                    // Fewer than 10 cars means this was the last page, matching the page size of
                    // 10 that loadMoreTejia requests; exactly 10 or more keeps load-more on.
                    if (dataBean.tejiache.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }

                    // Both indicators are stopped, since the same code ends either a refresh or a
                    // load.
                    listView.stopRefresh();
                    listView.stopLoadMore();

                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }

            }

            @Override
            public void onFailure(String errMsg) {
                // On failure the rows and header are left as they were, and the error text is
                // shown to the user.
                hideLoading();
                showToast(errMsg);

                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    private void loadMoreTejia(){

        // Fetches one page of special-price cars and appends it; it does not touch the header or
        // the earlier rows.
        showLoading();

        HashMap<String, Object> params = new HashMap<String, Object>();

        // page was already advanced by onLoadMore, so the first call after a refresh asks for page
        // 2.
        params.put("page",page);
        params.put("size", 10);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.tejiachePageUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {

                LogUtils.log("TAG", data.toString());

                hideLoading();

                try {
                    // This endpoint's "info" is an array of cars, unlike the home endpoint's
                    // "info" object.
                    List<QctmDataTejiaBean> beans = JSON.parseArray(new JSONObject(data.toString()).getJSONArray("info").toString(), QctmDataTejiaBean.class);

                    // Cars are paired into rows the same way as in loadMainData and appended to
                    // the end of the current list; for example, 10 cars add 5 full rows.
                    for (int i = 0; i < (beans.size() + 1) / 2; i ++) {
                        QctmTempBean tempBean2 = new QctmTempBean();
                        tempBean2.id = beans.get(i * 2).id;
                        tempBean2.cpp_detail_image = beans.get(i * 2).cpp_detail_image;
                        tempBean2.cpp_name = beans.get(i * 2).cpp_name;
                        tempBean2.cpp_detail_name = beans.get(i * 2).cpp_detail_name;
                        tempBean2.car_detail_name = beans.get(i * 2).car_detail_name;
                        tempBean2.current_price = beans.get(i * 2).current_price;
                        tempBean2.monthFor = beans.get(i * 2).monthFor;
                        tempBean2.zhi_dao_jia = beans.get(i * 2).zhi_dao_jia;
                        tempBean2.shoufu = beans.get(i * 2).shoufu;
                        tempBean2.price_type = beans.get(i * 2).price_type;

                        if (i * 2 + 1 < beans.size()) {
                            tempBean2.id2 = beans.get(i * 2 + 1).id;
                            tempBean2.cpp_detail_image2 = beans.get(i * 2 + 1).cpp_detail_image;
                            tempBean2.cpp_name2 = beans.get(i * 2 + 1).cpp_name;
                            tempBean2.cpp_detail_name2 = beans.get(i * 2 + 1).cpp_detail_name;
                            tempBean2.car_detail_name2 = beans.get(i * 2 + 1).car_detail_name;
                            tempBean2.current_price2 = beans.get(i * 2 + 1).current_price;
                            tempBean2.monthFor2 = beans.get(i * 2 + 1).monthFor;
                            tempBean2.zhi_dao_jia2 = beans.get(i * 2 + 1).zhi_dao_jia;
                            tempBean2.shoufu2 = beans.get(i * 2 + 1).shoufu;
                            tempBean2.price_type2 = beans.get(i * 2 + 1).price_type;
                        }

                        tempBean2.type = 0;
                        // Rows go straight into tempBeans, after whatever the last refresh and
                        // earlier pages put there.
                        tempBeans.add(tempBean2);
                    }

                    adapter.notifyDataSetChanged();

                    // A short page turns load-more off; a full page of 10 leaves it on for the
                    // next pull.
                    if (beans.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }

                    listView.stopRefresh();
                    listView.stopLoadMore();

                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }

            }

            @Override
            public void onFailure(String errMsg) {
                hideLoading();
                showToast(errMsg);

                // Undoing the increment makes the next pull ask for the same page again instead of
                // skipping it.
                page--;
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Hands the response's advert list to the banner, along with a callback that loads each image
     * and routes taps.
     */
    private void bindBanners() {

        adBanner.showAdverts(dataBean.adverts, new AdvertBanners.BannerCallback() {
            @Override
            public void loadImage(String imgUrl, ImageView imageView) {
                ImageDisplayUtils.displayDefault(imageView, imgUrl);
            }

            @Override
            public void onItemClick(int position, View view) {

                try {
                    // The statistics event is sent for every tap, before the action is checked, so
                    // taps that open nothing are counted too.
                    StatService.onEvent(activity, "Main_TopadC", "首页-广告");

                    // position indexes the same adverts list that was given to showAdverts, so
                    // dataBean must still hold that response.
                    Advert advert = dataBean.adverts.get(position);

                    String action = advert.action;

                    // Adverts with an empty action cannot be tapped through; nothing opens and no
                    // click is tracked.
                    if (TextUtils.isEmpty(action)) {

                    } else {
                        // Taps on the advert with this fixed cover image are ignored.
                        if (advert.cover_image.equals("http://www.carportal.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {

                        } else {

                            int type,id,version;
                            String url;

                            // Unlike the header advert, the target id here comes from the action
                            // JSON, not from the advert record; missing keys become 0 or "" just
                            // as in onClick.
                            type = new JSONObject(action).optInt("type");

                            id = new JSONObject(action).optInt("id");

                            version = new JSONObject(action).optInt("version");

                            url = new JSONObject(action).optString("url");

                            // Tracked with the id parsed from the action, so an action without an
                            // id is counted under 0.
                            ClickTracker.trackAdClick("" + id);

                            //0 网页 ,1 新闻 ,2 活动,3 拼团,4 降价促销

                            switch (type) {
                                case 0:
                                    Intent intent2 = new Intent(activity, AdInfoAction.class);
                                    intent2.putExtra("url",url);
                                    intent2.putExtra("title",advert.title);
                                    intent2.putExtra("image",advert.cover_image);
                                    // The web-page case passes the advert record's own id, not the
                                    // id parsed from the action.
                                    intent2.putExtra("id",advert.id);
                                    startActivity(intent2);
                                    break;
                                case 1:
                                    Intent intent6 = new Intent(activity, NewsDetailAction.class);
                                    intent6.putExtra("id", id);
                                    startActivity(intent6);
                                    break;
                                case 2:
                                    Intent intent7 = new Intent(activity, EventActivity.class);
                                    intent7.putExtra("cid", "0");
                                    intent7.putExtra("id", String.valueOf(id));
                                    startActivity(intent7);
                                    break;
                                case 3:
                                    Intent intent8 = new Intent(activity, GroupBuyActivity.class);
                                    intent8.putExtra("cid", "0");
                                    intent8.putExtra("id", String.valueOf(id));
                                    startActivity(intent8);
                                    break;
                                case 4:
                                    // Version picks the sale screen as in onClick, but each one is
                                    // given the id from the action.
                                    switch (version) {
                                        case 1:
                                            Intent intentOne = new Intent();
                                            intentOne.setClass(activity,
                                                    SaleInfoActivity.class);
                                            intentOne.putExtra("sale", "" + id);
                                            activity.startActivity(intentOne);
                                            break;
                                        case 2:
                                            Intent intent4 = new Intent();
                                            intent4.setClass(activity,
                                                    SaleWebDetailActivity.class);
                                            intent4.putExtra("saleId", "" + id);
                                            activity.startActivity(intent4);
                                            break;
                                        case 3:
                                            Intent intentNew = new Intent(activity, SaleDetailActivity.class);
                                            intentNew.putExtra("tid", "" + id);
                                            startActivity(intentNew);
                                            break;
                                    }
                                    break;
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
