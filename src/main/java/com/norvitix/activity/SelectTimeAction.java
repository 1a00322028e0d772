/*
 * Offers five validity periods as tappable labels. Tapping one computes an end instant from the
 * current time, returns it as "time" in epoch milliseconds together with the period's label as
 * "day" with RESULT_OK, and closes the screen.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.R;
import com.norvitix.activity.base.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class SelectTimeAction extends BaseActivity {
	
	// 活动有效期类型
	
	private static final String ONEDAY = "一天"; 
	private static final String THREEDAY = "三天"; 
	private static final String ONEWEEK = "一周"; 
	private static final String ONEMONTH = "一个月"; 
	private static final String ONEPERMANENT = "永久"; 
	
	private TextView oneDayView;
	private TextView threeDayView;
	private TextView oneWeekView;
	private TextView oneMonthView;
	private TextView onePermanentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_time_action);
		initUIAcionBar("有效期");
		initViews();
		bindListeners();
	}

	private void initViews(){
		oneDayView = (TextView) findViewById(R.id.select_time_one_day);
		threeDayView = (TextView) findViewById(R.id.select_time_three_day);
		oneWeekView = (TextView) findViewById(R.id.select_time_one_week);
		oneMonthView = (TextView) findViewById(R.id.select_time_one_month);
		onePermanentView = (TextView) findViewById(R.id.select_time_one_permanent);
	}
	
	private void bindListeners(){
		oneDayView.setOnClickListener(this);
		threeDayView.setOnClickListener(this);
		oneWeekView.setOnClickListener(this);
		oneMonthView.setOnClickListener(this);
		onePermanentView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		Calendar calendar = Calendar.getInstance();
		Date dt = new Date();
		calendar.setTime(dt);
		
		// The base class's click handling runs before the switch; an id not listed below sets no
		// result and does not close the screen.
		super.onClick(v);
		
		switch (v.getId()) {
		
			case R.id.select_time_one_day:
				// Calendar is lenient by default, so a day past the month's end rolls over: on the
				// 30th of a 30-day month, adding 1 gives day 31, which becomes day 1 of the next
				// month.
				calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH) + 1);
				intent.putExtra("time", calendar.getTime().getTime());
				intent.putExtra("day", ONEDAY);
				setResult(RESULT_OK, intent);
				finish();
				break;
				
			case R.id.select_time_three_day:
				calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH) + 3);
				intent.putExtra("time", calendar.getTime().getTime());
				intent.putExtra("day", THREEDAY);
				setResult(RESULT_OK, intent);
				finish();
				break;
				
			case R.id.select_time_one_week:
				calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH) + 7);
				intent.putExtra("time", calendar.getTime().getTime());
				intent.putExtra("day", ONEWEEK);
				setResult(RESULT_OK, intent);
				finish();
				break;
				
			case R.id.select_time_one_month:
				// Month 12 rolls into the next year, and a day the target month lacks carries
				// forward: the 31st plus one month, landing in a 28-day month, becomes day 3 of
				// the month after.
				calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH) + 1);
				intent.putExtra("time",calendar.getTime().getTime());
				intent.putExtra("day",   ONEMONTH);
				setResult(RESULT_OK, intent);
				finish();
				break;
				
			case R.id.select_time_one_permanent:
				// Only the year is replaced, so month, day and time of day stay as now; if the
				// current year is already past this one, the result lies in the past.
				calendar.set(Calendar.YEAR, 2035);
				intent.putExtra("time", calendar.getTime().getTime());
				intent.putExtra("day",  ONEPERMANENT);
				setResult(RESULT_OK, intent);
				finish();
				break;
	}

	}
	
}
