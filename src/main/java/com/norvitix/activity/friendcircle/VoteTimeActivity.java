/*
 * Lets the user choose how long a vote stays open and returns that choice to the caller. A tap on
 * any of the five options sends back an int "time" extra in days, sets RESULT_OK and closes the
 * screen. The caller should therefore start this activity for a result.
 */
package com.norvitix.activity.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

/*
 * 投票时间
 * */
public class VoteTimeActivity extends BaseActivity{
    private TextView oneDayView, threeDayView, oneWeekView, oneMonthView, foreverView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_time);

        initUIAcionBar("投票期限");
        // Must run before bindListeners, which sets listeners on the views this call assigns.
        initViews();
        bindListeners();
    }

    private void initViews(){
        oneDayView = (TextView) findViewById(R.id.vote_time_one_day);
        threeDayView = (TextView) findViewById(R.id.vote_time_three_day);
        oneWeekView = (TextView) findViewById(R.id.vote_time_one_week);
        oneMonthView = (TextView) findViewById(R.id.vote_time_one_month);
        foreverView = (TextView) findViewById(R.id.vote_time_forever);
    }

    private void bindListeners(){
        // The activity is the listener for all five options, and onClick tells them apart by view
        // id.
        oneDayView.setOnClickListener(this);
        threeDayView.setOnClickListener(this);
        oneWeekView.setOnClickListener(this);
        oneMonthView.setOnClickListener(this);
        foreverView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        Intent data = new Intent();
        // One day sends 1, three days 3, one week 7 and one month 30; vote_time_forever sends 0.
        switch(v.getId()){
            case R.id.vote_time_one_day:
                data.putExtra("time", 1);
                break;
            case R.id.vote_time_three_day:
                data.putExtra("time", 3);
                break;
            case R.id.vote_time_one_week:
                data.putExtra("time", 7);
                break;
            case R.id.vote_time_one_month:
                data.putExtra("time", 30);
                break;
            case R.id.vote_time_forever:
                data.putExtra("time", 0);
                break;
        }
        // Runs for any click that reaches this method. A view that matches no case still returns
        // RESULT_OK, with no "time" extra.
        setResult(RESULT_OK, data);
        finish();
    }
}
