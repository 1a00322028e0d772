/*
 * Shows one adviser's profile in a list header and, below it, either the adviser's car price
 * quotes or service reviews, switched by two tabs in that header. The starting tab comes from the
 * intent's type flag, and both tabs go through loadDetail, which fetches one page of consultant
 * detail by dcId, dealerId and page. The first page fills the header and keeps the phone number.
 * Quotes replace the rows as a single list, while reviews page by 10 through load-more. The header
 * also offers chat, dialing and a dealer map, with chat and map acting only once detail has
 * loaded.
 */
package com.norvitix.activity.adviser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AdviserSubDetailAdapter;
import com.norvitix.api.AdviserRequest;
import com.norvitix.api.LoginRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AdviserSubDetailBeen;
import com.norvitix.entity.AdviserSubDetailListBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;

/** 顾问部分详情页 */
public class AdviserSubDetailActivity extends BaseActivity implements XListView.XListViewListener {

    private XListView listView; // 底部listView
    private ArrayList<AdviserSubDetailListBeen> items = new ArrayList<AdviserSubDetailListBeen>();
    private AdviserSubDetailAdapter adapter;
    /**
     * Holds the latest response and is replaced on every load, load-more pages included. It is
     * null until the first success or after a null result.
     */
    private AdviserSubDetailBeen detail;

    private View headerView; // listView的头部

    private LinearLayout rpLayout;
    private TextView rpText;

    private ImageView adviserImage; // 顾问头像

    private TextView adviserName; // 顾问名称

    private TextView adviserStar; // 打分

    private RatingBar ratingBar;

    private TextView peopleText; // 服务人数

    private TextView dealerText; // 4S店名称

    private TextView addressText; // 4S店地址

    private RelativeLayout carpriceLayout;
    private TextView carpriceText;
    private View carpriceLine;

    private RelativeLayout serviceLayout;
    private TextView serviceText;
    private View serviceLine;

    private TextView onlineText; // 在线咨询
    private TextView phoneText; // 电话咨询
    /**
     * Set from the first page of detail and used by the dial action.
     */
    private String phone;

    private RelativeLayout addressLayout; // 地址
    private String dealerId;
    private String dcId; // 顾问id

    /**
     * One-based page number. Switching tabs resets it and load-more advances it.
     */
    private int page = 1;
    private boolean showCarprice = true; // true：显示车型报价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser_sub_detail);

        initUIAcionBar("购车顾问详细");
        dealerId = getIntent().getStringExtra("dealer_id");
        dcId = getIntent().getStringExtra("dc_id");
        // The type extra picks the starting tab and defaults to quotes when absent.
        showCarprice = getIntent().getBooleanExtra("type", true);
        initViews();
        initListeners();

        // This styling matches the tab branches in onClick, so the first screen reflects the
        // starting tab.
        if (showCarprice) { // 车型报价
            carpriceText.setTextColor(getResources().getColor(R.color.red));
            carpriceLine.setVisibility(View.VISIBLE);
            serviceText.setTextColor(getResources().getColor(R.color.text_gray));
            serviceLine.setVisibility(View.GONE);
        } else { // 服务案例
            carpriceText.setTextColor(getResources().getColor(R.color.text_gray));
            carpriceLine.setVisibility(View.GONE);
            serviceText.setTextColor(getResources().getColor(R.color.red));
            serviceLine.setVisibility(View.VISIBLE);
        }

        adapter = new AdviserSubDetailAdapter(mContext, items);
        listView.setAdapter(adapter);

        // The first load is not a load-more, so the rows are replaced rather than appended.
        loadDetail(false);
    }

    /** 初始化控件 */
    private void initViews() {
        headerView = getLayoutInflater().inflate(R.layout.activity_adviser_sub_detail_head, null);

        listView = (XListView) findViewById(R.id.adviser_sub_detail_listview);
        rpLayout = (LinearLayout) headerView.findViewById(R.id.adviser_sub_detail_head_rp_ll);
        rpText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_rp_tv);
        adviserImage = (ImageView) headerView.findViewById(R.id.adviser_sub_detail_head_adviser_image);
        adviserName = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_adviser_name);
        adviserStar = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_adviser_star);
        ratingBar = (RatingBar) headerView.findViewById(R.id.adviser_sub_detail_head_adviser_ratingbar);
        peopleText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_adviser_people);
        dealerText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_dealer);
        addressText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_address);
        carpriceLayout = (RelativeLayout) headerView
                .findViewById(R.id.adviser_sub_detail_head_carprice);
        carpriceText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_carprice_text);
        carpriceLine = headerView.findViewById(R.id.adviser_sub_detail_head_carprice_line);

        serviceLayout = (RelativeLayout) headerView.findViewById(R.id.adviser_sub_detail_head_service);
        serviceText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_service_text);
        serviceLine = headerView.findViewById(R.id.adviser_sub_detail_head_service_line);

        onlineText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_adviser_online);
        phoneText = (TextView) headerView.findViewById(R.id.adviser_sub_detail_head_adviser_phone);
        addressLayout = (RelativeLayout) headerView
                .findViewById(R.id.adviser_sub_detail_head_adviser_address_rl);

        // The header joins the list before setAdapter is called in onCreate, which older platform
        // versions require for header views.
        listView.addHeaderView(headerView);
    }

    /** 初始化监听事件 */
    private void initListeners() {
        carpriceLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);

        // Pull refresh stays off throughout. Load-more is turned on only by a full page of
        // reviews.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        onlineText.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.adviser_sub_detail_head_adviser_online: // 在线咨询
            // A stored uid of "0", which is also the default when none is saved, counts as logged
            // out and opens the login screen instead of the chat.
            if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
                // 详情尚未加载时不发起会话
                if (RongIM.getInstance() != null && detail != null) {
                    RongIM.getInstance().startPrivateChat(mContext, detail.chat_id, detail.dc_name);
                    LoginRequest loginRequest = LoginRequest.newInstance();
                    loginRequest.updateServiceNum(detail.dc_id);
                }
            } else { // 未登录
                startActivity(new Intent(mContext, Login2Activity.class));
            }
            break;

        case R.id.adviser_sub_detail_head_adviser_phone: // 电话咨询
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            break;

        case R.id.adviser_sub_detail_head_adviser_address_rl: // 跳转地图
            // The map needs the dealer's coordinates and address from detail, so the tap is
            // ignored until detail has loaded.
            if (detail != null) {
                Intent intent = new Intent(mContext, ViolateAddressMapActivity.class);
                intent.putExtra("lng", detail.dealerMapLng);
                intent.putExtra("lat", detail.dealerMapLat);
                intent.putExtra("adr", detail.dealerName);
                intent.putExtra("info", detail.dealerAddress);
                startActivity(intent);
            }
            break;

        case R.id.adviser_sub_detail_head_carprice: // 车型报价
            carpriceText.setTextColor(getResources().getColor(R.color.red));
            carpriceLine.setVisibility(View.VISIBLE);
            serviceText.setTextColor(getResources().getColor(R.color.text_gray));
            serviceLine.setVisibility(View.GONE);
            // Switching tabs restarts at page 1 with flag false, so the rows are replaced rather
            // than appended.
            showCarprice = true;
            page = 1;
            loadDetail(false);
            break;

        case R.id.adviser_sub_detail_head_service: // 服务案例
            carpriceText.setTextColor(getResources().getColor(R.color.text_gray));
            carpriceLine.setVisibility(View.GONE);
            serviceText.setTextColor(getResources().getColor(R.color.red));
            serviceLine.setVisibility(View.VISIBLE);
            showCarprice = false;
            page = 1;
            loadDetail(false);
            break;

        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Advances the page before loading. onFailure rolls it back if the request fails.
        page += 1;
        loadDetail(true);
    }

    /** 加载顾问详情 */
    private void loadDetail(final boolean flag) {
        // Only page 1 shows the progress dialog, while both callbacks dismiss it.
        if (page == 1) showProcessDilaog();
        AdviserRequest adviserRequest = AdviserRequest.newInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dcId", dcId);
        params.put("dealerId", dealerId);
        params.put("page", page + "");
        params.put("pageSize", "10");

        adviserRequest.fetchConsultantDetail(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dissmissDialog();
                detail = (AdviserSubDetailBeen) obj;
                // With a null result, detail is now null, so chat and map taps do nothing until a
                // later load succeeds, and the rows stay unchanged.
                if (detail == null) return;

                // The header is filled only from page 1. Later pages only add rows.
                if (page == 1) {
                    phone = detail.dc_phone;
                    ImageDisplayUtils.displayAvatar(adviserImage, detail.dc_image);
                    adviserName.setText(detail.dc_name);
                    // service_score is shown both as text with a 分 suffix and as the star rating.
                    adviserStar.setText(detail.service_score + "分");
                    ratingBar.setRating(detail.service_score);
                    peopleText.setText("已服务" + detail.service_num + "人");

                    dealerText.setText(detail.dealerName);
                    addressText.setText(detail.dealerAddress);
                }

                // Quotes arrive as one full list, so they replace the rows and load-more stays
                // off, whatever page was requested.
                if (showCarprice) {
                    listView.setPullLoadEnable(false);
                    items.clear();
                    items.addAll(detail.cppDetailList);
                    adapter.notifyDataSetChanged();
                } else {
                    // On load-more the existing rows are kept and the loading footer is stopped.
                    // Otherwise the rows are cleared first.
                    if (flag) {
                        listView.stopLoadMore();
                    } else {
                        items.clear();
                    }

                    // Fewer than 10 reviews marks the last page. For example, 4 reviews turn
                    // load-more off, while 10 leave it on for the next page.
                    if (detail.reviewList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    items.addAll(detail.reviewList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                if (flag) {
                    listView.stopLoadMore();
                    // A failed load-more rolls the page back so the next attempt asks for the same
                    // page. First-page failures leave the rows as they were.
                    page -= 1;
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
