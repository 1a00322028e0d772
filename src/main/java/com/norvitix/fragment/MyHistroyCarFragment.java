/*
 * Lists the cars saved in the local browsing history and opens CarDetailActivity for a tapped one.
 * loadData reads every record from CarHistoryService on a new thread, stores them in dataList, and
 * posts message 0 when ListUtil reports the list as not empty, or 1 otherwise. handler then hides
 * the spinner and either shows the list through CarHistoryAdapter or only shows a toast. dataList
 * is written before the message is sent, so the list and its click listener only see it after it
 * has been set.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvitix.activity.CarDetailActivity;
import com.norvitix.activity.MyHistoryActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarHistoryAdapter;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.service.CarHistoryService;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

public class MyHistroyCarFragment extends Fragment{

	private MyHistoryActivity historyActivity;

	private ListView car_history_lv;
	private ProgressWheel car_history_pw;
	private List<BrandCarCover> dataList;
	private CarHistoryAdapter carHistoryAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MyHistoryActivity, since it serves as the context for the adapter,
		// the toast and the intent.
		historyActivity = (MyHistoryActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self_fr_car, container, false);
		
		car_history_lv = (ListView) view.findViewById(R.id.car_history_lv);
		car_history_pw = (ProgressWheel) view.findViewById(R.id.car_history_pw);
		car_history_pw.setText("loading");
		car_history_pw.spin();
		
		car_history_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(historyActivity, CarDetailActivity.class);
				// The list has no header or footer, so position indexes dataList directly. The
				// detail screen receives the record's alias id and alias name.
				intent.putExtra("id", dataList.get(position).getAlias_id());
				intent.putExtra("name", dataList.get(position).getAlias_name());
				startActivity(intent);
			}
		});
		
		loadData();
		
		return view;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				car_history_pw.stopSpinning();
				car_history_pw.setVisibility(View.GONE);
				car_history_lv.setVisibility(View.VISIBLE);
				carHistoryAdapter = new CarHistoryAdapter(historyActivity, dataList, car_history_lv);
				// The adapter takes the same dataList reference that the click listener indexes,
				// so both stay in step.
				car_history_lv.setAdapter(carHistoryAdapter);
				break;
			case 1:
				car_history_pw.stopSpinning();
				car_history_pw.setVisibility(View.GONE);
				// On this path the list stays hidden and only a short toast explains that there is
				// no history.
				Toast.makeText(historyActivity, "暂无浏览记录", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	private void loadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, and the result is only handed to the views through
				// handler messages.
				dataList = CarHistoryService.getInstance().queryByAll();
				if(ListUtil.isNotEmpty(dataList)){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
}
