/*
 * Shows an auction topic: a header with a banner and the time left, then the topic's auctions in a
 * list. onCreate builds the header and action bar, attaches the adapter over auctionList, and
 * makes one authenticated request whose response fills the title, list and timer. Time left is
 * taken from the server clock: remaining = end_time − serverTime − time elapsed on the device
 * since the response. The countdown runs only when two days or less remain, and it is cancelled in
 * onDestroy.
 */
package com.norvitix.activity.auction;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.groupon.SubjectRuleActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AuctionSubjectBeen;
import com.norvitix.entity.AuctionSubjectHeadBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.CountDownUtil;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AuctionSubjectActivity extends BaseActivity {

    private ListView listView;
    private View headerView;
    private AuctionSubjectAdapter adapter;
    private ImageView headImage;
    private LinearLayout hourLayout;
    private TextView hourText;
    private LinearLayout timeLayout;
    private RelativeLayout headLayout;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private AuctionSubjectHeadBeen headInfo;
    /**
     * Shared by reference with the adapter, so addAll followed by notifyDataSetChanged refreshes
     * the list.
     */
    private ArrayList<AuctionSubjectBeen> auctionList = new ArrayList<>();
    private String agId;
    private long serverTime;
    /**
     * Server time minus device time at the moment the response arrived. Subtracting it from device
     * time gives the current server time.
     */
    private long timeOffset;
    /**
     * Kept only so onDestroy can cancel the ticking timer; it stays null when the day display is
     * used or parsing fails.
     */
    private CountDownUtil countDownUtil;

    private View backLayout;
    private TextView titleText;
    private ImageView backRightIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_subject);
        agId = getIntent().getStringExtra("agid");
        // Must run before setAdapter: it finds listView, and on older platform versions headers
        // cannot be added after an adapter is set.
        initHeaderView();
        // Must run before bindClickListeners, because the clickable views live in this custom
        // action-bar layout.
        initActionBar();
        bindClickListeners();
        adapter = new AuctionSubjectAdapter(mContext, auctionList);
        listView.setAdapter(adapter);
        loadSubjectData();
    }

    public void initActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.subject_actionbar,
                null);
        actionBar.setCustomView(view);

        backLayout = view.findViewById(R.id.subject_back_layout);
        titleText = (TextView) view.findViewById(R.id.subject_actionbar_title);
        backRightIcon = (ImageView) view.findViewById(R.id.subject_back_right);
    }

    private void initHeaderView() {
        listView = (ListView) findViewById(R.id.auction_subject_listview);
        headerView = LayoutInflater.from(mContext).inflate(
                R.layout.auction_subject_head, null);
        headImage = (ImageView) headerView
                .findViewById(R.id.auction_subject_head_image);
        hourLayout = (LinearLayout) headerView
                .findViewById(R.id.auction_subject_head_hour_layout);
        hourText = (TextView) headerView
                .findViewById(R.id.auction_subject_head_time_hour);
        timeLayout = (LinearLayout) headerView
                .findViewById(R.id.auction_subject_head_time_layout);
        headLayout = (RelativeLayout) headerView
                .findViewById(R.id.auction_subject_head_layout);
        hoursView = (TextView) headerView
                .findViewById(R.id.auction_subject_head_time_h);
        minutesView = (TextView) headerView
                .findViewById(R.id.auction_subject_head_time_m);
        secondsView = (TextView) headerView
                .findViewById(R.id.auction_subject_head_time_s);
        // The banner fills the screen width at a 15:32 ratio using integer division. Width 1080
        // gives 1080/32 = 33, and 33 × 15 = 495 px rather than 506.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LocalApplication.getInstance().screenWidth,
                LocalApplication.getInstance().screenWidth / 32 * 15);
        headImage.setLayoutParams(params);
        // Pushes headLayout's content down so it starts 18 dp above the banner's bottom edge. At
        // density 3 that is 495 − 54 = 441 px.
        headLayout.setPadding(0, params.height - DensityUtil
                .dip2px(mContext, 18.0F), 0, 0);
        listView.addHeaderView(headerView);
    }

    private void bindClickListeners() {
        backRightIcon.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    private void loadSubjectData() {
        showProcessDilaog();
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("agid", agId);
        request.requestWithAuthCallback(ApiEndpoints.auctionTopicListUrl,
                params, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        try {
                            dissmissDialog();
                            // Navigates info.zhuanti with org.json and re-serialises it for
                            // fastjson. A missing key throws, and the catch below leaves the
                            // screen without list data.
                            headInfo = JSON.parseObject(new JSONObject(response
                                    .toString()).getJSONObject("info")
                                    .getJSONObject("zhuanti").toString(), AuctionSubjectHeadBeen.class);
                            titleText.setText(headInfo.name);
                            serverTime = new JSONObject(response.toString())
                                    .getJSONObject("info").getLong("serverTime");
                            timeOffset = serverTime - System.currentTimeMillis();
                            // Appends rather than replaces; this is safe only because the request
                            // is made once per activity.
                            auctionList.addAll(JSON.parseArray(new JSONObject(response.toString()).getJSONObject("info").getJSONArray("auctionList").toString(), AuctionSubjectBeen.class));
                            adapter.notifyDataSetChanged();
                            ImageDisplayUtils.displayUnscaled(headImage, headInfo.image);
                            // 剩余超过两天时显示天数，否则显示倒计时
                            if (headInfo.end_time - timeOffset - System
                                    .currentTimeMillis() > 172800000) {
                                hourLayout.setVisibility(View.VISIBLE);
                                timeLayout.setVisibility(View.GONE);
                                // Division floors to whole days. For example, 250560000 ms (2.9
                                // days) shows 2.
                                hourText.setText((headInfo.end_time - timeOffset - System
                                        .currentTimeMillis()) / 86400000 + "");
                            } else {
                                hourLayout.setVisibility(View.GONE);
                                timeLayout.setVisibility(View.VISIBLE);
                                long time = headInfo.end_time - timeOffset - System
                                        .currentTimeMillis();
                                // Ticks every 1000 ms from the remaining time; each tick writes
                                // the hour, minute and second strings into the header.
                                CountDownUtil util = new CountDownUtil(time, 1000, mContext);
                                countDownUtil = util;
                                util.setTickListener(new CountDownUtil.TickListener() {
                                    @Override
                                    public void onTick(SpannableString message, String hour, String minute, String second) {
                                        hoursView.setText(hour);
                                        minutesView.setText(minute);
                                        secondsView.setText(second);
                                    }
                                });
                                util.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dissmissDialog();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        dissmissDialog();
                        showToast(error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the day display was chosen or the response failed to parse.
        if (countDownUtil != null) {
            countDownUtil.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subject_back_layout:
                finish();
                break;

            case R.id.subject_back_right:
                Intent intent = new Intent(mContext, SubjectRuleActivity.class);
                // Opens the rules screen for this topic's id.
                intent.putExtra("id", agId);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
