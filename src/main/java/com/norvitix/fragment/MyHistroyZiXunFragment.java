/*
 * Lists the news items saved in the local browsing history and opens NewsDetailAction for a tapped
 * one. loadData queries NewsHistoryService on a new thread, stores the result in dataList, and
 * posts 0 when ListUtil reports it as not empty, or 1 otherwise. handler hides the spinner and
 * either shows the list through NewsImportantAdapter or only shows a toast. Because dataList is
 * assigned before the message is sent, the adapter and the click listener read the loaded list.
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

import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.MyHistoryActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.NewsImportantAdapter;
import com.norvitix.entity.NewsListItem;
import com.norvitix.service.NewsHistoryService;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

public class MyHistroyZiXunFragment extends Fragment{

	private MyHistoryActivity historyActivity;

	private ListView news_history_lv;
	private ProgressWheel news_history_pw;
	private List<NewsListItem> dataList;
	private NewsImportantAdapter newsHistoryAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MyHistoryActivity; it is the context for the adapter, the toast and
		// the intent.
		historyActivity = (MyHistoryActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self_fr_zixun, container, false);
		
		news_history_lv = (ListView) view.findViewById(R.id.news_history_lv);
		news_history_pw = (ProgressWheel) view.findViewById(R.id.news_history_pw);
		news_history_pw.setText("loading");
		news_history_pw.spin();
		
		news_history_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(historyActivity, NewsDetailAction.class);
				// Position indexes dataList directly because the list has no header or footer. The
				// detail screen receives the id, comment count, like count and short title of the
				// record.
				intent.putExtra("id", dataList.get(position).getId());
				intent.putExtra("count", dataList.get(position).getComment_count());
				intent.putExtra("like", dataList.get(position).getLike_count());
				intent.putExtra("title", dataList.get(position).getTitle_simple());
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
				news_history_pw.stopSpinning();
				news_history_pw.setVisibility(View.GONE);
				news_history_lv.setVisibility(View.VISIBLE);
				// The adapter shares the dataList reference with the click listener, so a tapped
				// position matches what the row shows.
				newsHistoryAdapter = new NewsImportantAdapter(historyActivity, dataList, news_history_lv);
				news_history_lv.setAdapter(newsHistoryAdapter);
				break;
			case 1:
				news_history_pw.stopSpinning();
				news_history_pw.setVisibility(View.GONE);
				// On this path the list stays hidden, and a short toast alone tells the user that
				// there is no history.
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
				// Runs off the main thread, and only the message code crosses back to handler.
				dataList = NewsHistoryService.getInstance().queryByAll();
				if(ListUtil.isNotEmpty(dataList)){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
}
