/*
 * Shows a side-by-side parameter comparison of two car models, whose ids and names arrive as
 * comma-separated intent extras. onCreate starts the spinner and fires an async request whose
 * result comes back through handler. On message 1 the list fills both dataList and handleList and
 * the pinned-header list is built; an empty result shows a no-data text instead. The two tab
 * buttons then switch the adapter between the full dataList and handleList, which drops rows whose
 * values are identical across the cars. isHide records which view is showing, so a repeated tap on
 * the active tab does nothing.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.adapter.CarPkAdapter;
import com.norvitix.entity.CarSet;
import com.norvitix.http.AsyncHttpGetCheXingDuiBi;
import com.norvitix.util.ListUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的车型比较参数界面
 *
 */
public class MyCarPkingActivity extends FinalActivity {

	@ViewInject(id = R.id.car_set_lv_left)
	PinnedHeaderListView car_set_lv_left;
	@ViewInject(id = R.id.car_set_llyt_content)
	RelativeLayout car_set_llyt_content;
	@ViewInject(id = R.id.car_set_pw)
	ProgressWheel car_set_pw;

	@ViewInject(id = R.id.car_set_tv)
	TextView car_set_tv;
	@ViewInject(click = "onClick", id = R.id.car_set_tv_all)
	TextView car_set_tv_all;
	@ViewInject(click = "onClick", id = R.id.car_set_tv_hide)
	TextView car_set_tv_hide;
	@ViewInject(click = "onClick", id = R.id.ll_back)
	LinearLayout ll_back;
	@ViewInject(click = "onClick", id = R.id.car_set_tv_dec)
	TextView car_set_tv_dec;
	@ViewInject(click = "onClick", id = R.id.car_set_tv_dec1)
	TextView car_set_tv_dec1;
	/**
	 * Raw comma-separated extras; names must hold at least two entries, since inithead reads
	 * indexes 0 and 1.
	 */
	private String ids, names;

	private CarPkAdapter carPkAdapter;
	/**
	 * True while the adapter shows handleList with identical rows removed; each tab acts only when
	 * it switches this state.
	 */
	private boolean isHide = false;

	private AsyncHttpGetCheXingDuiBi chengxingduibi;

	/**
	 * dataList is the full server result; handleList is the working copy that the hide tab prunes
	 * and the show-all tab refills from dataList.
	 */
	private List<CarSet> dataList;
	private List<CarSet> handleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_mycarpking);
		handleList = ListUtil.newArrayList();
		car_set_pw.setText("loading");
		car_set_pw.spin();
		ids = getIntent().getStringExtra("ids");
		names = getIntent().getStringExtra("names");
		// getData can use handler although it is declared further down, because field initializers
		// finish before onCreate is called.
		getData(ids);
		inithead();
	}

	private void inithead() {
		// For names "A,B" the header reads A and B; a string with no comma throws
		// ArrayIndexOutOfBoundsException at index 1.
		car_set_tv_dec.setText(names.split(",")[0]);
		car_set_tv_dec1.setText(names.split(",")[1]);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.car_set_tv_all:
			// The chosen tab gets the choose color for text and the unchoose color for background,
			// and the other tab the reverse, so the colors mark the active tab.
			car_set_tv_all.setTextColor(getResources().getColor(R.color.fragment_find_cl_choose));
			car_set_tv_hide.setTextColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
			car_set_tv_all.setBackgroundColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
			car_set_tv_hide.setBackgroundColor(getResources().getColor(R.color.fragment_find_cl_choose));
			if (isHide) {
				// handleList is restored to every row so that a later hide starts again from the
				// full list.
				handleList.clear();
				handleList.addAll(dataList);
				handler.post(new Runnable() {
					@Override
					public void run() {
						carPkAdapter.refreshDatas(dataList);
						carPkAdapter.refreshDatas(dataList);
						isHide = false;
					}
				});
			}
			break;
		case R.id.car_set_tv_hide:
			car_set_tv_hide.setTextColor(getResources().getColor(R.color.fragment_find_cl_choose));
			car_set_tv_all.setTextColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
			car_set_tv_hide.setBackgroundColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
			car_set_tv_all.setBackgroundColor(getResources().getColor(R.color.fragment_find_cl_choose));
			if (isHide == false) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Removes from handleList every row whose values all match, so only the
						// parameters that differ between the compared cars stay visible.
						for (int i = 0; i < dataList.size(); i++) {
							CarSet carSet = dataList.get(i);
							if (checkArray(carSet.getV())) {
								handleList.remove(carSet);
							}
						}
						carPkAdapter.refreshDatas(handleList);
						carPkAdapter.refreshDatas(handleList);
						isHide = true;
					}
				});
			}

			break;

		default:
			break;
		}

	}

	private void getData(String ids) {
		chengxingduibi = new AsyncHttpGetCheXingDuiBi(handler);
		chengxingduibi.setParams(ids);
		chengxingduibi.getResult();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 carries the parsed List<CarSet>; 0 is a failed request and -1 a
				// timeout, and both of those only show a toast.
				dataList = (List<CarSet>) msg.obj;
				handleList.addAll(dataList);
				// An empty list hides the spinner and shows a no-data text instead of building the
				// adapter.
				if (dataList.size() > 0) {
					initListView();
				} else {
					car_set_pw.stopSpinning();
					car_set_pw.setVisibility(View.GONE);
					car_set_tv.setVisibility(View.VISIBLE);
					car_set_tv.setText("服务器暂无数据");
				}

				break;
			case 0:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void initListView() {
		car_set_pw.stopSpinning();
		car_set_pw.setVisibility(View.GONE);
		car_set_llyt_content.setVisibility(View.VISIBLE);
		carPkAdapter = new CarPkAdapter(this, dataList);
		car_set_lv_left.setAdapter(carPkAdapter);
		car_set_lv_left.setOnScrollListener(carPkAdapter);
		car_set_lv_left.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.car_pk_listview_head, car_set_lv_left, false));
	}

	/**
	 * Returns true only when every element equals the next one, that is, all values in the row
	 * match. Example: {"5","5","5"} passes the pairs 0-1 and 1-2 and returns true; {"5","6","5"}
	 * breaks at the first pair with false. Arrays of length 0 or 1 never enter the loop and return
	 * false, so such rows are kept.
	 */
	private boolean checkArray(String[] arrayStr) {
		boolean flag = false;
		for (int i = 0; i < arrayStr.length - 1; i++) {
			String tmp = arrayStr[i];
			if (tmp.equals(arrayStr[i + 1])) {
				flag = true;
			} else {
				flag = false;
				break;
			}

		}
		return flag;
	}

}
