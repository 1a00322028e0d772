/*
 * Shows the result of comparing several car models. The names from the intent become removable
 * header chips, and the ids go into a compare request whose returned parameter sets fill two
 * side-by-side pinned-header lists. A Handler receives the request result and builds both adapters
 * from the same list. Two tabs switch between all sets and only the sets whose values differ,
 * filtering a separate shownSets copy so carSets stays intact. Touches on the left list are
 * forwarded to the right one so the two lists scroll together.
 */
package com.norvitix.activity.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.CarSetLeftAdapter;
import com.norvitix.adapter.CarSetRightAdapter;
import com.norvitix.api.CarCompareRequest;
import com.norvitix.entity.CarSet;
import com.norvitix.util.ListUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * 车型对比结果显示
 */
public class MyCarPkResultAction extends BaseActivity{
	private LinearLayout headLayout;
	private ProgressWheel progressWheel;
	private TextView allText, hideText, emptyText;
	private PinnedHeaderListView leftListView, rightListView;
	private RelativeLayout contentLayout;
	/**
	 * lastTouchedView is the list whose gesture last ended and whose scrolling then drives the
	 * other list; activeTouchView is the list owning the gesture in progress, null between
	 * gestures.
	 */
	private View lastTouchedView, activeTouchView;
	/**
	 * True while shownSets holds the filtered subset; each tab only rebuilds the adapters when
	 * this flag shows the other mode is active.
	 */
	private boolean filtered = false;

	/**
	 * carSets is the full server result; shownSets starts as a copy of it and loses entries when
	 * filtering, so showing all again just recopies carSets.
	 */
	private List<CarSet> carSets, shownSets;
	private CarCompareRequest compareRequest;

	private CarSetLeftAdapter leftAdapter;
	private CarSetRightAdapter rightAdapter;
	private String carIds,carNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail_set_main);

		initViews();
		initUIAcionBar("对比结果");
		carIds = getIntent().getStringExtra("ids");
		carNames = getIntent().getStringExtra("names");
		addHeadViews(carNames);
		requestData(carIds);
	}

	private void initViews() {
		progressWheel = (ProgressWheel) findViewById(R.id.car_set_pw);
		emptyText = (TextView) findViewById(R.id.car_set_tv);
		allText = (TextView) findViewById(R.id.car_set_tv_all);
		hideText = (TextView) findViewById(R.id.car_set_tv_hide);
		contentLayout = (RelativeLayout) findViewById(R.id.car_set_llyt_content);
		leftListView = (PinnedHeaderListView) findViewById(R.id.car_set_lv_left);
		rightListView = (PinnedHeaderListView) findViewById(R.id.car_set_lv_right);
		headLayout = (LinearLayout) findViewById(R.id.car_set_llyt_head);
		allText.setOnClickListener(new TabClickListener());
		hideText.setOnClickListener(new TabClickListener());
		// performClick runs the 'all' branch once to set the initial tab colours; filtered is
		// still false, so no adapter update is posted before data arrives.
		allText.performClick();

		shownSets = ListUtil.newList();
		
		//设置一个listview滑动，另外一个listview跟着滑动
		leftListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Claims the gesture for the touched list; each event is then copied to the right
				// list, and ACTION_UP clears the claim and records this list as the scroll driver.
				if (activeTouchView == null) {
					activeTouchView = v;
				}
				if (v == activeTouchView) {
					rightListView.dispatchTouchEvent(event);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastTouchedView = v;
						activeTouchView = null;
					}
				}
				// Returning false lets the left list also handle the event itself.
				return false;
			}
		});
		leftListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Mirrors scrolling only for the list that last finished a gesture: the right list
				// jumps to the same first visible row, e.g. row 7 on the left selects row 7 on the
				// right.
				if (view == lastTouchedView) {
					rightListView.setSelection(firstVisibleItem);
				}
			}
		});
		
		progressWheel.startSpinning(); //开始动画
	}
	
	private void addHeadViews(String carNames){//carNames 是 name1 , name2格式
		// Names are comma separated, e.g. "A,B" gives two chips; a delete tap only removes that
		// chip's view from headLayout.
		final String[] names = carNames.split(",");
		for(int i =0 ;i < names.length; i++){
			final View headView = getLayoutInflater().inflate(R.layout.car_set_head_add, null);
			((TextView)headView.findViewById(R.id.car_set_tv_dec)).setText(names[i]);
			((ImageView)headView.findViewById(R.id.car_set_iv_delete)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					headLayout.removeView(headView);
					showToast("删除成功");
				}
			});
			headLayout.addView(headView);
		}
	}

	private void requestData(String carIds){
		compareRequest = new CarCompareRequest(handler);
		compareRequest.appendIds(carIds);
		compareRequest.fetch();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			dissmissDialog(); //关闭提示框
			switch (msg.what) {
			case -1:// 网络超时
				showToast("连接服务器超时，请检查网络后重试");
				break;
			case 1:// 返回数据
				carSets = (List<CarSet>) msg.obj;
				// Copied into shownSets so later filtering removes entries from the copy, not from
				// carSets.
				shownSets.addAll(carSets);
				if(carSets.size() >0){
					setupAdapters();
				}else{
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("服务器暂无数据");
				}
				break;
			case 0:
				showToast("获取数据失败");
				break;
			default:
				break;
			}
		};
	};

	private void setupAdapters() {
		progressWheel.stopSpinning();
		progressWheel.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		leftAdapter = new CarSetLeftAdapter(mContext, carSets);
		leftListView.setAdapter(leftAdapter);
		// Replaces the scroll listener installed in initViews; from here on the left list's scroll
		// events go to the adapter.
		leftListView.setOnScrollListener(leftAdapter);
		leftListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.car_set_left_listview_head, leftListView, false));

		rightAdapter = new CarSetRightAdapter(mContext, carSets, rightListView, leftListView);
		rightListView.setAdapter(rightAdapter);
		rightListView.setOnScrollListener(rightAdapter);
		rightListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.car_set_right_listview_head, rightListView, false));
	}

	public class TabClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.car_set_tv_all:
				allText.setTextColor(getResources().getColor(R.color.fragment_find_cl_choose));
				hideText.setTextColor(getResources().getColor(R.color.black));

				allText.setBackgroundColor(getResources().getColor(R.color.red));
				hideText.setBackgroundColor(getResources().getColor(R.color.white));
				if (filtered) {
					shownSets.clear();
					shownSets.addAll(carSets);
					handler.post(new Runnable() {
						@Override
						public void run() {
							leftAdapter.updateData(carSets);
							rightAdapter.updateData(carSets);
							filtered = false;
						}
					});
				}
				break;
			case R.id.car_set_tv_hide:
				hideText.setTextColor(getResources().getColor(R.color.white));
				allText.setTextColor(getResources().getColor(R.color.black));

				hideText.setBackgroundColor(getResources().getColor(R.color.red));
				allText.setBackgroundColor(getResources().getColor(R.color.white));
				// Skipped until data and adapters exist, so tapping this tab before the response
				// arrives only changes the colours.
				if (!filtered && carSets != null && leftAdapter != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int t = 0; t < carSets.size(); t++) {
								CarSet set = carSets.get(t);
								// A set whose values are all equal across the compared cars is
								// dropped from shownSets; carSets keeps it for the 'all' tab.
								if (allEqual(set.getV())) { //参数全部相同则移除
									shownSets.remove(set);
								}
							}
							leftAdapter.updateData(shownSets);
							rightAdapter.updateData(shownSets);
							filtered = true;
						}
					});
				}
				break;
			default:
				break;
			}
		}
	}
	 //判断数组中的字符串全部相等
	private boolean allEqual(String[] strs){
        // Returns true only when every adjacent pair matches, e.g. {"5","5","5"} gives true and
        // {"5","6","5"} false at the first pair; with fewer than two values the loop never runs
        // and the result is false.
        boolean flag = false;
        for (int t = 0; t < strs.length - 1; t++) {
            if (strs[t].equals(strs[t + 1])) {
                flag = true;
            } else {
                return false;
            }
        }
        return flag;
	}

	@Override
	protected void onDestroy() {
		dissmissDialog();
		super.onDestroy();
	}

}
