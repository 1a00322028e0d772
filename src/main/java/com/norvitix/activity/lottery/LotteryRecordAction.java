/*
 * Screen that lists the user's prize records for the current lottery, with a list header that
 * shows the prize pickup address and award period. The record type comes from the "type" intent
 * extra and is sent to the server with the user id and lottery id. The adapter is bound to the
 * records list before loading, so a successful response only needs to append and notify. The list
 * and empty label switch only when at least one record arrives.
 */
package com.norvitix.activity.lottery;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.api.RaffleApi;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.RaffleRecordAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Lottery;
import com.norvitix.entity.RaffleRecord;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：中奖记录页面
 */
public class LotteryRecordAction extends BaseActivity {
    private View headerView;
    private TextView timeText;
    private TextView addressText;
    private TextView emptyText;
    private ListView listView;
    private RaffleRecordAdapter adapter;
    private Lottery lottery;
    private ArrayList<RaffleRecord> records=new ArrayList<RaffleRecord>();
    private String userId;
    private int recordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_record_action);
        initUIAcionBar("中奖记录");
        // Passed unchanged as the "type" request parameter; 0 when the extra is missing.
        recordType=getIntent().getIntExtra("type", 0);
        lottery=LocalApplication.getInstance().lottery;
        initViews();
        // The adapter shares the records list, so addAll plus notifyDataSetChanged refreshes the
        // rows.
        adapter=new RaffleRecordAdapter(this,records);
        listView.setAdapter(adapter);
        // With no lottery the screen closes before any load, and the header stays unfilled.
        if(lottery==null){
            showToast("还没有抽奖记录");
            finish();
        } else {
            loadRecords();
            showLotteryInfo();
        }

    }
    private void initViews(){
        headerView=getLayoutInflater().inflate(R.layout.item_lottery_record_head,null);
        listView=(ListView) findViewById(R.id.lottery_record_listview);
        addressText=(TextView) headerView.findViewById(R.id.lottery_record_address);
        timeText=(TextView) headerView.findViewById(R.id.lottery_record_time);
        emptyText=(TextView) findViewById(R.id.lottery_record_no);
        // The header is added before setAdapter runs in onCreate, which older ListView versions
        // require.
        listView.addHeaderView(headerView);
    }
    private void showLotteryInfo(){
        addressText.setText("领奖地址："+lottery.map_address);
        // For example, start and end times become "时间：<start>-<end>" through TimeUtils.formatDate.
        timeText.setText("时间："+TimeUtils.formatDate(lottery.award_start_time)+"-"+TimeUtils.formatDate(lottery.award_end_time));
    }
    private void loadRecords(){
        userId=LocalApplication.getInstance().prefs.getString("uid","0");
        RaffleApi raffleApi=RaffleApi.getInstance();
        HashMap params=new HashMap();
        params.put("uid",userId);
        params.put("rid", lottery.id);
        // The int becomes a string, e.g. 2 becomes "2".
        params.put("type",recordType+"");
        raffleApi.loadAwardRecords(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object datas) {
                try{
                    // If the result is not an ArrayList, the cast throws and the catch only prints
                    // it. A null or empty list leaves the list and empty label as they were.
                    ArrayList<RaffleRecord> re=(ArrayList<RaffleRecord>)datas;
                    if(re!=null&&re.size()!=0){
                        records.addAll(re);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
