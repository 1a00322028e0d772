/*
 * Shows a comparison table of vehicle configuration entries for the id held by the host
 * CarDetailActivity, as two side-by-side pinned-header lists fed from one List<CarSet>.
 * onCreateView wires the views, starts the asynchronous fetch and adds one header cell per sale
 * entry. The fetch result arrives in handler, which either builds both adapters through
 * initListView or shows a no-data or timeout message. After that, the two tab buttons switch
 * between all rows and a filtered copy (setCopyList) that leaves out rows whose values are all
 * identical, tracked by isHide. Touches on the left list are replayed on the right list so both
 * scroll together.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.CarDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarSetLeftAdapter;
import com.norvitix.adapter.CarSetRightAdapter;
import com.norvitix.entity.CarSet;
import com.norvitix.http.AsyncHttpGetCarSet;
import com.norvitix.util.ListUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * 车型详情配置fragment
 * 
 * @ClassName: CarSetFragment
 * @Description: 车型详情配置fragment
 */
public class CarSetFragment extends Fragment {
	/**
	 * Set in onAttach; its id and saleList are read in onCreateView, so the host must be a
	 * CarDetailActivity with both filled before the view is created.
	 */
	private CarDetailActivity carDetailActivity;

	/**
	 * The left list once a touch gesture on it has ended; the early scroll listener only mirrors
	 * scrolls that come from this view.
	 */
	private View leftClickSource;
	/**
	 * The left list while a touch gesture on it is in progress; it is cleared again on ACTION_UP.
	 */
	private View leftTouchSource;
	private ProgressWheel car_set_pw;
	private TextView car_set_tv;
	private TextView car_set_tv_all;
	private TextView car_set_tv_hide;

	private RelativeLayout car_set_llyt_content;
	private LinearLayout car_set_llyt_head;
	private PinnedHeaderListView car_set_lv_left;
	private PinnedHeaderListView car_set_lv_right;

	private AsyncHttpGetCarSet getCarSet;

	private CarSetLeftAdapter carSetLeftAdapter;
	private CarSetRightAdapter carSetRightAdapter;

	/**
	 * Full result from the server, set by handler; it stays null until a successful response
	 * arrives.
	 */
	private List<CarSet> setList;
	/**
	 * Rows shown in hide mode; it starts as a copy of setList and has rows removed from it.
	 */
	private List<CarSet> setCopyList;
	/**
	 * True while the adapters show setCopyList instead of setList; it is changed only inside the
	 * posted runnables.
	 */
	private boolean isHide = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		carDetailActivity = (CarDetailActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_detail_set_main, container,
				false);
		car_set_pw = (ProgressWheel) view.findViewById(R.id.car_set_pw);
		car_set_tv = (TextView) view.findViewById(R.id.car_set_tv);
		car_set_tv_all = (TextView) view.findViewById(R.id.car_set_tv_all);
		car_set_tv_hide = (TextView) view.findViewById(R.id.car_set_tv_hide);
		car_set_llyt_content = (RelativeLayout) view
				.findViewById(R.id.car_set_llyt_content);
		car_set_lv_left = (PinnedHeaderListView) view
				.findViewById(R.id.car_set_lv_left);
		car_set_lv_right = (PinnedHeaderListView) view
				.findViewById(R.id.car_set_lv_right);
		car_set_llyt_head = (LinearLayout) view
				.findViewById(R.id.car_set_llyt_head);
		car_set_tv_all.setOnClickListener(new ViewOnClickListener());
		car_set_tv_hide.setOnClickListener(new ViewOnClickListener());
		// Applies the "all" tab colors at start. isHide is false, so no list data is touched,
		// which matters because setList and both adapters are still null at this point.
		car_set_tv_all.performClick();
		setCopyList = ListUtil.newArrayList();
		// Every touch on the left list is also dispatched to the right list so one drag moves
		// both; returning false lets the left list handle the event too.
		car_set_lv_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (leftTouchSource == null)
					leftTouchSource = v;
				if (v == leftTouchSource) {
					car_set_lv_right.dispatchTouchEvent(event);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						leftClickSource = v;
						leftTouchSource = null;
					}
				}
				return false;
			}
		});
		// Keeps the right list on the same first item and pixel offset as the left list.
		// initListView later replaces this listener with the left adapter, so it applies only
		// until data arrives.
		car_set_lv_left.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view == leftClickSource && view.getChildCount() > 0)
					car_set_lv_right.setSelectionFromTop(firstVisibleItem, view
							.getChildAt(0).getTop());
			}
		});

		car_set_pw.setText("loading");
		car_set_pw.spin();

		// The request reports back through handler with what 1 and the list, or with -1 on
		// timeout.
		getCarSet = new AsyncHttpGetCarSet(handler);
		getCarSet.setParams(carDetailActivity.id);
		getCarSet.getSet();

		// 初始化header
		initHead();
		return view;
	}

	/**
	 * Adds one removable header cell per entry in the host's saleList, labelled with its year, "款"
	 * and description. The delete icon removes only that header view, not the entry or any table
	 * rows.
	 */
	private void initHead() {
		for (int i = 0; i < carDetailActivity.saleList.size(); i++) {
			final RelativeLayout headItem = (RelativeLayout) carDetailActivity
					.getLayoutInflater().inflate(R.layout.car_set_head_add,
							null);
			final ImageView car_set_iv_delete = (ImageView) headItem
					.findViewById(R.id.car_set_iv_delete);
			TextView car_set_tv_dec = (TextView) headItem
					.findViewById(R.id.car_set_tv_dec);
			car_set_iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					car_set_llyt_head.removeView(headItem);
				}
			});
			car_set_tv_dec.setText(carDetailActivity.saleList.get(i)
					.getNian_xian()
					+ "款"
					+ carDetailActivity.saleList.get(i).getPinpai_desc());
			car_set_llyt_head.addView(headItem);
		}
	}

	/**
	 * 判断数组是否全部相同
	 * 
	 * @param arrayStr
	 * @return
	 */
	private boolean checkArray(String[] arrayStr) {
		// Returns true only when each element equals the next one, so all are equal. For example,
		// ["a","a","a"] gives true, and ["a","b","a"] stops at index 0 and gives false. A
		// one-element or empty array gives false because the loop never runs. Elements before the
		// last must be non-null, since equals is called on them.
		boolean flag = false;
		for (int i = 0; i < arrayStr.length - 1; i++) {
			String tmp = arrayStr[i];
			if (tmp.equals(arrayStr[i + 1])) {
				flag = true;
				continue;
			} else {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * 获取到数据后，选择加载listview
	 */
	private void initListView() {
		// Only called with a non-empty setList. Both adapters get the same list, and the right
		// adapter also receives both list views. Each adapter becomes its list's scroll listener,
		// replacing the listener set in onCreateView.
		car_set_pw.stopSpinning();
		car_set_pw.setVisibility(View.GONE);
		car_set_llyt_content.setVisibility(View.VISIBLE);
		carSetLeftAdapter = new CarSetLeftAdapter(carDetailActivity, setList);
		car_set_lv_left.setAdapter(carSetLeftAdapter);
		car_set_lv_left.setOnScrollListener(carSetLeftAdapter);
		car_set_lv_left.setPinnedHeaderView(LayoutInflater.from(
				carDetailActivity).inflate(R.layout.car_set_left_listview_head,
				car_set_lv_left, false));

		carSetRightAdapter = new CarSetRightAdapter(carDetailActivity, setList,
				car_set_lv_right, car_set_lv_left);
		car_set_lv_right.setAdapter(carSetRightAdapter);
		car_set_lv_right.setOnScrollListener(carSetRightAdapter);
		car_set_lv_right.setPinnedHeaderView(LayoutInflater.from(
				carDetailActivity).inflate(
				R.layout.car_set_right_listview_head, car_set_lv_right, false));
	}

	//这里是数据处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the fragment, so views are touched
		// directly. what 1 carries the List<CarSet>; -1 means the connection timed out. Every
		// handled path stops and hides the loading wheel.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setList = (List<CarSet>) msg.obj;
				// Copying here gives hide mode its starting set of rows.
				setCopyList.addAll(setList);
				if (setList.size() > 0)
					initListView();
				else {
					car_set_pw.stopSpinning();
					car_set_pw.setVisibility(View.GONE);
					car_set_tv.setVisibility(View.VISIBLE);
					car_set_tv.setText("服务器暂无数据");
				}
				break;
			case -1:
				car_set_pw.stopSpinning();
				car_set_pw.setVisibility(View.GONE);
				car_set_tv.setVisibility(View.VISIBLE);
				car_set_tv.setText("连接服务器超时，请检查网络后重试");
				break;
			}
		}
	};

	public class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.car_set_tv_all:
				car_set_tv_all.setTextColor(getResources().getColor(
						R.color.fragment_find_cl_choose));
				car_set_tv_hide.setTextColor(getResources().getColor(
						R.color.fragment_find_cl_unchoose));
				car_set_tv_all.setBackgroundColor(getResources().getColor(
						R.color.fragment_find_cl_unchoose));
				car_set_tv_hide.setBackgroundColor(getResources().getColor(
						R.color.fragment_find_cl_choose));
				// Only acts while hide mode is on. The copy is refilled from setList so that a
				// later hide starts again from the full set.
				if (isHide) {
					setCopyList.clear();
					setCopyList.addAll(setList);
					// Posting defers the adapter swap until after this click returns; isHide flips
					// only when the runnable runs.
					handler.post(new Runnable() {
						@Override
						public void run() {
							carSetLeftAdapter.updateData(setList);
							carSetRightAdapter.updateData(setList);
							isHide = false;
						}
					});
				}
				break;

			case R.id.car_set_tv_hide:
				car_set_tv_hide.setTextColor(getResources().getColor(
						R.color.fragment_find_cl_choose));
				car_set_tv_all.setTextColor(getResources().getColor(
						R.color.fragment_find_cl_unchoose));
				car_set_tv_hide.setBackgroundColor(getResources().getColor(
						R.color.fragment_find_cl_unchoose));
				car_set_tv_all.setBackgroundColor(getResources().getColor(
						R.color.fragment_find_cl_choose));
				// Requires loaded data (the left adapter exists) and the full view being active;
				// the copy is then filtered in place.
				if (!isHide && carSetLeftAdapter != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Removes each row whose getV() values are all equal according to
							// checkArray. For example, a row with ["5","5"] is dropped while
							// ["5","6"] stays, so only rows that differ remain.
							for (int i = 0; i < setList.size(); i++) {
								CarSet carSet = setList.get(i);
								if (checkArray(carSet.getV())) {
									setCopyList.remove(carSet);
								}
							}
							carSetLeftAdapter.updateData(setCopyList);
							carSetRightAdapter.updateData(setCopyList);
							isHide = true;
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * 判断item的可见程度
	 * 
	 * @param child
	 * @param r
	 * @param listView
	 * @return
	 */
	public boolean getChildVisibleRect(View child, Rect r, ListView listView) {
		// Moves r by the child's position in the list minus the list's scroll, then clips it to
		// the list's own width and height. The result is true if any part of r lies inside the
		// list.
		int dx = child.getLeft() - listView.getScrollX();
		int dy = child.getTop() - listView.getScrollY();
		r.offset(dx, dy);
		return r.intersect(0, 0, listView.getRight() - listView.getLeft(),
				listView.getBottom() - listView.getTop());
	}

	/**
	 * 使2个listview联动
	 */
	public class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		ListView currentListView, relateListView;

		public ListViewOnScrollListener(ListView currentListView,
				ListView relateListView) {
			this.currentListView = currentListView;
			this.relateListView = relateListView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Makes relateListView follow currentListView. On each scroll the related list is set
			// to the same first visible position, offset by r.top, which getChildVisibleRect
			// derives from the first child's top.
			if (currentListView.getChildAt(0) != null) {
				Rect r = new Rect();
				getChildVisibleRect(currentListView.getChildAt(0), r,
						currentListView);

				relateListView.setSelectionFromTop(
						currentListView.getFirstVisiblePosition(), r.top);
			}
		}
	}
}
