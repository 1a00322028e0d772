/*
 * Shows the configuration list for the host CarStyleDetailActivity's selected model as a
 * pinned-header list. onCreateView only starts the loading wheel; the request runs when the host
 * calls initData. Its answer arrives in handler, which either builds the list through initListView
 * or shows a no-data or timeout message.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.CarStyleDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarConfigurationAdapter;
import com.norvitix.entity.CarConfiguration;
import com.norvitix.http.AsyncHttpGetCarConfiguration;
import com.norvitix.util.ListUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * 
 * @ClassName: CarStyleSetFragment
 * @Description: 车型配置fragment
 */
public class CarStyleSetFragment extends Fragment {
	/**
	 * Set in onAttach; initData reads its carStyleLocation, so that must be set before initData is
	 * called.
	 */
	private CarStyleDetailActivity carStyleDetailActivity;

	private ProgressWheel car_configuration_pw;
	private TextView car_configuration_tv;

	private PinnedHeaderListView car_configuration_lv;

	private AsyncHttpGetCarConfiguration getCarConfiguration;

	private CarConfigurationAdapter carConfigurationAdapter;

	/**
	 * Starts empty in onCreateView and is replaced by the list from a successful response.
	 */
	private List<CarConfiguration> configurationList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		carStyleDetailActivity = (CarStyleDetailActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_style_set_main, container,
				false);
		car_configuration_pw = (ProgressWheel) view
				.findViewById(R.id.car_configuration_pw);
		car_configuration_tv = (TextView) view
				.findViewById(R.id.car_configuration_tv);
		car_configuration_lv = (PinnedHeaderListView) view
				.findViewById(R.id.car_configuration_lv);
		car_configuration_pw.setText("loading");
		car_configuration_pw.spin();
		configurationList = ListUtil.newArrayList();
		return view;
	}

	/**
	 * Starts the request with the selected model's chekuanid. Call it after onCreateView, because
	 * handler writes to the views created there.
	 */
	public void initData() {
		getCarConfiguration = new AsyncHttpGetCarConfiguration(handler);
		getCarConfiguration.setParams(carStyleDetailActivity.carStyleLocation.getChekuanid());
		getCarConfiguration.getConfiguration();
	}

	/**
	 * 获取到数据后，加载listview
	 */
	private void initListView() {
		// Only called with a non-empty list. The adapter also becomes the list's scroll listener,
		// and the pinned header is inflated against the list without being attached to it.
		car_configuration_pw.stopSpinning();
		car_configuration_pw.setVisibility(View.GONE);
		car_configuration_lv.setVisibility(View.VISIBLE);
		carConfigurationAdapter = new CarConfigurationAdapter(
				carStyleDetailActivity, configurationList);
		car_configuration_lv.setAdapter(carConfigurationAdapter);
		car_configuration_lv.setOnScrollListener(carConfigurationAdapter);
		car_configuration_lv.setPinnedHeaderView(LayoutInflater.from(
				carStyleDetailActivity).inflate(
				R.layout.car_configuration_listview_head,
				car_configuration_lv, false));
	}

	// 这里是数据处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// what 1 carries the List<CarConfiguration>, and -1 means the connection timed out. Both
		// paths stop and hide the loading wheel; other codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				configurationList = (List<CarConfiguration>) msg.obj;
				if (configurationList.size() > 0)
					initListView();
				else {
					car_configuration_pw.stopSpinning();
					car_configuration_pw.setVisibility(View.GONE);
					car_configuration_tv.setVisibility(View.VISIBLE);
					car_configuration_tv.setText("服务器暂无数据");
				}
				break;
			case -1:
				car_configuration_pw.stopSpinning();
				car_configuration_pw.setVisibility(View.GONE);
				car_configuration_tv.setVisibility(View.VISIBLE);
				car_configuration_tv.setText("连接服务器超时，请检查网络后重试");
				break;
			}
		}
	};
}
