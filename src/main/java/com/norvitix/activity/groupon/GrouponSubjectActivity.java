/*
 * Shows a group-buying topic screen: a list whose header holds the topic image and a
 * time-remaining display, filled by one authenticated request keyed by the "tgsId" intent extra.
 * onCreate binds the header and action-bar views before attaching listeners and starting the
 * request, because the listeners and the success callback write into those views. The response
 * supplies the topic head, the server clock and the item list. The header then shows either a
 * whole-day count or an hour/minute/second countdown. The right action-bar button opens
 * SubjectRuleActivity with type 2.
 */
package com.norvitix.activity.groupon;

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
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.GrouponSubjectBeen;
import com.norvitix.entity.GrouponSubjectHeadBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.CountDownUtil;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GrouponSubjectActivity extends BaseActivity {
    private View backLayout; //返回
    private TextView titleView;

    private ListView subjectList;
    private View headView;
    private ImageView headImage; //专题图
    private LinearLayout hourLayout;
    private TextView hourText;
    private LinearLayout timeLayout;
    private TextView timeHour;
    private TextView timeMinute;
    private TextView timeSecond; //倒计时
    private GrouponSubjectAdapter subjectAdapter;
    private ArrayList<GrouponSubjectBeen> subjects = new ArrayList<>();
    private RelativeLayout headLayout;
    private GrouponSubjectHeadBeen subjectHead;
    private String subjectId; //专题id
    /**
     * Server clock in milliseconds, read from info.serverTime in the response.
     */
    private long serverTime;
    /**
     * Server clock minus local clock at the moment the response is handled, so local time plus
     * this offset estimates server time.
     */
    private long timeOffset;
    private ImageView backRight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon_subject);

        subjectId = getIntent().getStringExtra("tgsId");
        initHeadView();
        initActionBar();
        initListeners();
        // The adapter wraps the same subjects list that the callback appends to, so
        // notifyDataSetChanged is enough to show new rows.
        subjectAdapter = new GrouponSubjectAdapter(mContext,subjects);
        subjectList.setAdapter(subjectAdapter);
        loadSubject();
    }
    public void initActionBar(){
        actionBar=getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View yActionbarView=getLayoutInflater().inflate(R.layout.subject_actionbar,null);
        actionBar.setCustomView(yActionbarView);
        backLayout= yActionbarView.findViewById(R.id.subject_back_layout);
        titleView = (TextView) yActionbarView.findViewById(R.id.subject_actionbar_title);
        backRight = (ImageView) yActionbarView.findViewById(R.id.subject_back_right);
    }
    private void  initHeadView(){
        subjectList = (ListView) findViewById(R.id.groupon_subject_listview);
        headView = LayoutInflater.from(mContext).inflate(R.layout.groupon_subject_head,null);
        headImage = (ImageView) headView.findViewById(R.id.groupon_subject_head_image);
        hourLayout = (LinearLayout) headView.findViewById(R.id.groupon_subject_head_hour_layout);
        hourText = (TextView) headView.findViewById(R.id.groupon_subject_head_time_hour);
        timeLayout = (LinearLayout) headView.findViewById(R.id.groupon_subject_head_time_layout);
        headLayout = (RelativeLayout) headView.findViewById(R.id.groupon_subject_head_layout);
        timeHour = (TextView) headView.findViewById(R.id.groupon_subject_head_time_h);
        timeMinute = (TextView) headView.findViewById(R.id.groupon_subject_head_time_m);
        timeSecond = (TextView) headView.findViewById(R.id.groupon_subject_head_time_s);
        // Height is computed with integer division first, e.g. width 1080 gives 1080/32 = 33,
        // times 15 = 495 rather than the exact 506.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LocalApplication.getInstance().screenWidth,LocalApplication.getInstance().screenWidth/32*15);
        headImage.setLayoutParams(layoutParams);
        // Top padding pushes the overlay down so it starts 18dp above the bottom edge of the
        // image.
        headLayout.setPadding(0,layoutParams.height - DensityUtil.dip2px(mContext,18.0F),0,0);
        subjectList.addHeaderView(headView);
    }
    private void initListeners(){
        backLayout.setOnClickListener(this);
        backRight.setOnClickListener(this);
    }
    private void loadSubject(){
        showProcessDilaog();
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String,String> params = new HashMap<>();
        params.put("tgsId",subjectId);
        request.requestWithAuthCallback(ApiEndpoints.tuangouTopicListUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object json) {
                try{
                    dissmissDialog();
                    // The raw response is parsed again with org.json for each field, and the
                    // info.zhuanti object is mapped by fastjson into the head bean.
                    subjectHead = JSON.parseObject(new JSONObject(json.toString()).getJSONObject("info").getJSONObject("zhuanti").toString(),GrouponSubjectHeadBeen.class);
                    titleView.setText(subjectHead.name);
                    serverTime = new JSONObject(json.toString()).getJSONObject("info").getLong("serverTime");
                    // Example: serverTime 1,000,500 and local 1,000,000 give an offset of 500, so
                    // end_time - 500 - now is the time left measured against the server clock.
                    timeOffset = serverTime - System.currentTimeMillis();
                    // Items from info.cppdetailList are appended and never cleared, so each call
                    // adds to the existing rows.
                    subjects.addAll(JSON.parseArray(new JSONObject(json.toString()).getJSONObject("info").getJSONArray("cppdetailList").toString(),GrouponSubjectBeen.class));
                    subjectAdapter.notifyDataSetChanged();
                    ImageDisplayUtils.displayUnscaled(headImage,subjectHead.image);
                    // The threshold is 48 hours, or 172,800,000 ms; longer spans show days and
                    // shorter ones show a live countdown.
                    if(subjectHead.end_time - timeOffset - System.currentTimeMillis()>(1000*60*60*48)){
                        hourLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);
                        // Days come from integer division by 86,400,000 ms, e.g. 60 hours left
                        // shows "2"; because this branch needs more than 48 hours, the shown value
                        // is at least 2.
                        hourText.setText(""+(subjectHead.end_time - timeOffset - System.currentTimeMillis())/(86400000));
                    }else{
                        hourLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.VISIBLE);
                        //倒计时
                        long totalTime = subjectHead.end_time - timeOffset- System.currentTimeMillis();
                        // Ticks every 1000 ms from the remaining time; each tick writes the
                        // already split hour, minute and second strings into the three header
                        // fields.
                        CountDownUtil countDownUtil = new CountDownUtil(totalTime, 1000L, mContext);
                        countDownUtil.setTickListener(new CountDownUtil.TickListener() {
                            @Override
                            public void onTick(SpannableString ssFromatTime, String hours, String min, String sec) {
                                timeHour.setText(hours);
                                timeMinute.setText(min);
                                timeSecond.setText(sec);
                            }
                        });
                        countDownUtil.start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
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
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.subject_back_layout:
                finish();
                break;
            case R.id.subject_back_right:
                Intent intent = new Intent(mContext,SubjectRuleActivity.class);
                intent.putExtra("id",subjectId);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
