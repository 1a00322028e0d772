/*
 * Shows a pull-to-refresh list of buying-guide posts in one of three orders: recommended, history
 * essence or latest discussion. listType chooses which loader onRefresh and onLoadMore call.
 * Recommended pages by page number, while the other two page by a cursor (pageIndex, lastId) taken
 * from the last item received. Every loader appends to the shared novices list that the adapter
 * shows, and onRefresh resets the paging state so the next success clears that list first. A
 * broadcast receiver, registered in onCreateView and removed in onDestroy, triggers refreshes, and
 * the header buttons open entries from videoIds.
 */
package com.norvitix.activity.cnews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NoviceBeen;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小白买车
 */
public class NoviceFragment extends BaseV4Fragment implements View.OnClickListener ,XListView.XListViewListener{

	/**
	 * Together, -1 here and 0 in lastId mark a first-page request, and the success handlers clear
	 * novices only in that state.
	 */
	private int pageIndex = -1;//最新讨论/历史精华的分页参数
	private int lastId = 0;//最新讨论/历史精华的分页参数
	/**
	 * Read only from the recommended response and compared with page * pageSize to decide whether
	 * more pages exist.
	 */
	private int total;//总条数
	/**
	 * The adapter is built on this same instance, so the loaders change it in place and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<NoviceBeen> novices = new ArrayList<NoviceBeen>();
	private XListView listView;
	private NoviceAdapter adapter;
	private ImageView writeImage;//发贴按钮
	private View headerView;//listview的headerView
	private LinearLayout seeCarOneLayout, bookCarOneLayout, pickCarOneLayout, changeCarOneLayout, seeCarTwoLayout, bookCarTwoLayout, pickCarTwoLayout, changeCarTwoLayout, chooseCarOneLayout, chooseCarTwoLayout;//头部买车必看按钮
	private TextView sortText, recommendText, discussText, historyText;//排序文字及排序popupWindow弹出的三个文字
	private ImageView sortImage;//排序不同颜色的图片
	private PopupWindow sortPopup;//显示排序的PopupWindow
	private int popupWidth, popupHeight;//popupWindow的宽高
	
	private int pageSize = 10;
	private int page = 1;//第一页
	/**
	 * onRefresh and onLoadMore both switch on this value, and any value outside 1 to 3 makes them
	 * do nothing.
	 */
	private int listType = 1;//初始化列表的类型（智能推荐 -- 1； 历史精华 -- 2; 最新讨论 -- 3）
	/**
	 * Filled only by the first page of the recommended list. The header buttons read positions 0
	 * to 4, and a "0" entry disables its button.
	 */
	private List<String> videoIds = new ArrayList<String>();
	private LinearLayout sortLayout;
	/**
	 * The fragment's ContentView view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup momContainer,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_novice, momContainer,false);
		bindViews(rootView, inflater);
		bindListeners();
		// Registration happens before the first load, so a refresh broadcast arriving during that
		// load is not lost.
		registerRefreshReceiver();
		// The adapter gets the same novices list that the loaders fill.
		adapter = new NoviceAdapter(activity, novices);
		listView.setAdapter(adapter);
		listView.autoRefresh();
		return rootView;
	}
	
	/**
	 * onCreateView calls this before setAdapter because the header is added to the list here, and
	 * older platform versions accept header views only before an adapter is set.
	 */
	private void bindViews(View rootView, LayoutInflater inflater) {
		listView = (XListView) rootView.findViewById(R.id.novice_listview);
		writeImage = (ImageView) rootView.findViewById(R.id.novice_write_image);
		headerView = inflater.inflate(R.layout.fragment_novice_head, null);
		sortText = (TextView) headerView.findViewById(R.id.novice_head_sort);
		sortImage = (ImageView) headerView.findViewById(R.id.novice_head_sort_image);
		sortLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_sort_layout);//顶部排序按钮
		listView.addHeaderView(headerView);
		chooseCarOneLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_choosecar_one);
		chooseCarTwoLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_choosecar_two);
		seeCarOneLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_seecar_one);
		seeCarTwoLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_seecar_two);
		bookCarOneLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_bookcar_one);
		bookCarTwoLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_bookcar_two);
		pickCarOneLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_pickcar_one);
		pickCarTwoLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_pickcar_two);
		changeCarOneLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_changecar_one);
		changeCarTwoLayout = (LinearLayout) headerView.findViewById(R.id.novice_head_changecar_two);
	}

	/**
	 * Load-more starts off, and the success handlers turn it on only after a full page arrives.
	 */
	private void bindListeners(){
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		writeImage.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		chooseCarOneLayout.setOnClickListener(this);
		chooseCarTwoLayout.setOnClickListener(this);
		seeCarOneLayout.setOnClickListener(this);
		seeCarTwoLayout.setOnClickListener(this);
		bookCarOneLayout.setOnClickListener(this);
		bookCarTwoLayout.setOnClickListener(this);
		pickCarOneLayout.setOnClickListener(this);
		pickCarTwoLayout.setOnClickListener(this);
		changeCarOneLayout.setOnClickListener(this);
		changeCarTwoLayout.setOnClickListener(this);
	}
	
	/**
	 * Keeps registerRefreshReceiver and unregisterRefreshReceiver paired, so the receiver is never
	 * registered twice or unregistered when it is not registered.
	 */
	private boolean receiverRegistered = false;
	
	private void registerRefreshReceiver() {
		if (receiverRegistered) {
			return;
		}
		receiverRegistered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.novice_list.refresh");
		filter.addAction("com.novie_detail_delete");
		activity.registerReceiver(refreshReceiver, filter);
	}
	
	/**
	 * The flag is cleared first, so a second call does nothing.
	 */
	private void unregisterRefreshReceiver() {
		if (refreshReceiver != null && receiverRegistered) {
			receiverRegistered = false;
			activity.unregisterReceiver(refreshReceiver);
		}
	}
	
	@Override
	public void onDestroy() {
		unregisterRefreshReceiver();
		super.onDestroy();
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Switches to the latest-discussion list before refreshing, so onRefresh resets the
			// cursor and sets the label for that list.
			if ("com.novice_list.refresh".equals(intent.getAction())) {
				listType = 3;//发帖后刷新最新讨论
				onRefresh();
			}
			//删除自己发的讨论贴
			if ("com.novie_detail_delete".equals(intent.getAction())) {
				onRefresh();
			}
		}
	};

	/**
	 * 最新讨论
	 * pageIndex   最新讨论/历史精华用的分页参数
	 * pageSize    10
	 */
	private void loadDiscussList() {
		// Loads the latest discussions by cursor: the request sends the index_t and id of the last
		// item already shown, and each success moves the cursor to the last item of the new batch.
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// "0" is the logged-out uid, the same value onClick checks before posting.
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("index_t", pageIndex);
		params.put("id", lastId);
		params.put("pageSize", pageSize);
		request.requestWithAuthCallback(ApiEndpoints.blogDescUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject jData = new JSONObject(result.toString());
					JSONArray jInfo = jData.getJSONArray("info");
					List<NoviceBeen> noviceList = JSON.parseArray(jInfo.toString(), NoviceBeen.class);
					// This state holds only after onRefresh has reset the cursor, so a load-more
					// appends instead of replacing.
					if (pageIndex == -1 && lastId == 0) {
						novices.clear();
					}
					if (noviceList != null && noviceList.size() != 0) {
						// For example, if the batch ends with id 57 and index_t 3, the next
						// load-more sends id=57 and index_t=3.
						lastId = noviceList.get(noviceList.size() - 1).id;
						pageIndex = noviceList.get(noviceList.size() - 1).index_t;
					}
					novices.addAll(noviceList);
					// With pageSize 10, a batch of 7 turns load-more off, while a batch of exactly
					// 10 keeps it on.
					if (noviceList != null && noviceList.size() < pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether parsing succeeded or threw, so the refresh and load-more
					// indicators always stop.
					hideLoading();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			@Override
			public void onFailure(String result) {
				showToast(result);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	/**
	 * 历史精华
	 * pageIndex   最新讨论/历史精华用的分页参数
	 * pageSize    10
	 */
	private void loadHistoryList() {
		// Follows the same cursor flow as loadDiscussList, but against the essence endpoint.
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("index_t", pageIndex);
		params.put("id", lastId);
		params.put("pageSize", pageSize);
		request.requestWithAuthCallback(ApiEndpoints.blogEssenceUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject jData = new JSONObject(result.toString());
					JSONArray jInfo = jData.getJSONArray("info");
					List<NoviceBeen> noviceList = JSON.parseArray(jInfo.toString(), NoviceBeen.class);
					if (pageIndex == -1 && lastId == 0) {
						novices.clear();
					}
					if (noviceList != null && noviceList.size() != 0) {
						lastId = noviceList.get(noviceList.size() - 1).id;
						pageIndex = noviceList.get(noviceList.size() - 1).index_t;
					}
					novices.addAll(noviceList);
					if (noviceList != null && noviceList.size() < pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			@Override
			public void onFailure(String result) {
				hideLoading();
				showToast(result);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	/**
	 * 智能推荐
	 * page    1
	 * pageSize    10
	 */
	private void loadRecommendList() {
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("page", page);
		params.put("pageSize", pageSize);
		// Captured so that onFailure can tell whether page has since been reset by a refresh.
		final int requestedPage = page;
		request.requestWithAuthCallback(ApiEndpoints.blogRecommendUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject jData = new JSONObject(result.toString());
					JSONObject jInfo = jData.getJSONObject("info");
					JSONArray jList = jInfo.getJSONArray("list");
					List<NoviceBeen> noviceList = JSON.parseArray(jList.toString(), NoviceBeen.class);
					// The first page replaces both the list and videoIds, so the header buttons
					// follow the latest recommended response.
					if (page == 1) {
						novices.clear();
						JSONObject jInfos = jData.getJSONObject("info");
						JSONArray jVideo = jInfos.getJSONArray("video_ids");
						videoIds = JSON.parseArray(jVideo.toString(), String.class);
					}
					novices.addAll(noviceList);
					total = new JSONObject(result.toString()).getJSONObject("info").getInt("total");
					// For example, with total 25: on page 2, 25 > 20 keeps load-more on, and on
					// page 3, 25 > 30 fails and turns it off.
					if (total > page * pageSize) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			@Override
			public void onFailure(String result) {
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again. The check skips the undo if a refresh reset page in the meantime.
				if (requestedPage > 1 && page == requestedPage) {
					page--;
				}
				showToast(result);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	/**
	 * 刷新方法
	 */
	@Override
	public void onRefresh() {
		// Each case resets its own paging state before loading, so the success handler treats the
		// reply as a first page and clears the list. Each case also updates the sort label.
		switch (listType) {
		case 1:
			sortText.setText("智能推荐");
			page = 1;
			loadRecommendList();
			break;
		case 2:
			sortText.setText("历史精华");
			pageIndex = -1;
			lastId = 0;
			loadHistoryList();
			break;
		case 3:
			sortText.setText("最新讨论");
			pageIndex = -1;
			lastId = 0;
			loadDiscussList();
			break;
		}
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Only the recommended list advances page here; the cursor lists resend the cursor that
		// their last success already moved forward.
		switch (listType) {
		case 1:
			page ++;
			loadRecommendList();
			break;
		case 2:
			loadHistoryList();
			break;
		case 3:
			loadDiscussList();
			break;
		}
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.novice_write_image://发帖按钮
			StatService.onEvent(activity, "discuss_Post", "购车讨论-发帖");
			// A uid of "0" means logged out, so posting sends the user to the login screen first.
			if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
				startActivity(new Intent(activity, Login2Activity.class));
			} else {
				startActivity(new Intent(activity, KeynoteActivity.class));
			}
			break;
		case R.id.novice_head_choosecar_one://买车必看-选车
		case R.id.novice_head_choosecar_two:
			StatService.onEvent(activity, "Beginner_Choosecar", "小白买车-买车必看-选车");
			// Each guide button pair uses a fixed position in videoIds, from 0 for choosing to 4
			// for trade-in. The size check covers a short or empty list before the first
			// recommended load.
			if (videoIds != null && videoIds.size() > 0) {
				if (!videoIds.get(0).equals("0")) {
				intent = new Intent(activity, VideoWebDetailActivity.class);
				intent.putExtra("id", videoIds.get(0));
				intent.putExtra("isShare", true);
				startActivity(intent);
				}
			}
			break;
		case R.id.novice_head_seecar_one://买车必看-看车
		case R.id.novice_head_seecar_two:
			StatService.onEvent(activity, "Beginner_seecar", "小白买车-买车必看-看车");
			if (videoIds != null && videoIds.size() > 1) {
				if (!videoIds.get(1).equals("0")) {
				intent = new Intent(activity, VideoWebDetailActivity.class);
				intent.putExtra("id", videoIds.get(1));
				intent.putExtra("isShare", true);
				startActivity(intent);
				}
			}
			break;
		case R.id.novice_head_bookcar_one://买车必看-订车
		case R.id.novice_head_bookcar_two:
			StatService.onEvent(activity, "Beginner_bookcar", "小白买车-买车必看-订车");
			if (videoIds != null && videoIds.size() > 2) {
				if (!videoIds.get(2).equals("0")) {
				intent = new Intent(activity, VideoWebDetailActivity.class);
				intent.putExtra("id", videoIds.get(2));
				intent.putExtra("isShare", true);
				startActivity(intent);
				}
			}
			break;
		case R.id.novice_head_pickcar_one://买车必看-提车
		case R.id.novice_head_pickcar_two:
			StatService.onEvent(activity, "Beginner_pickcar", "小白买车-买车必看-提车");
			if (videoIds != null && videoIds.size() > 3) {
				if (!videoIds.get(3).equals("0")) {
				intent = new Intent(activity, VideoWebDetailActivity.class);
				intent.putExtra("id", videoIds.get(3));
				intent.putExtra("isShare", true);
				startActivity(intent);
				}
			}
			break;
		case R.id.novice_head_changecar_one://买车必看-置换
		case R.id.novice_head_changecar_two:
			StatService.onEvent(activity, "Beginner_changecar", "小白买车-买车必看-置换");
			if (videoIds != null && videoIds.size() > 4) {
				if (!videoIds.get(4).equals("0")) {
				intent = new Intent(activity, NewsDetailAction.class);
				// Unlike the other four buttons, this entry is converted to an int and opens the
				// news detail screen instead of the video page.
				intent.putExtra("id", Integer.valueOf(videoIds.get(4)));
				intent.putExtra("isShare", true);
				startActivity(intent);
				}
			}
			break;
		case R.id.novice_head_sort_layout://点击顶部排序按钮改变颜色
			// The arrow flips up while the popup is open; dismissing the popup restores it.
			sortImage.setImageResource(R.drawable.icon_up_sort);
			showSortPopup();
			break;
		case R.id.pop_novice_recommend://智能推荐
			// listType has to change before onRefresh, because onRefresh chooses the loader and
			// label from it.
			listType = 1;
			onRefresh();
			// These three views exist only inside the popup, so sortPopup is already built when
			// they are clicked.
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortImage.setImageResource(R.drawable.icon_xia_sort);
			}
			break;
		case R.id.pop_novice_history://历史精华
			listType = 2;
			onRefresh();
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortImage.setImageResource(R.drawable.icon_xia_sort);
			}
			break;
		case R.id.pop_novice_discuss://最新讨论
			listType = 3;
			onRefresh();
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortImage.setImageResource(R.drawable.icon_xia_sort);
			}
			break;
		}
	}
	
	/**
	 * 显示排序PopupWindow
	 */
	private void showSortPopup() {
		// The popup is built on the first click and shown once; later clicks toggle it between
		// shown and dismissed.
		if (sortPopup == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.pop_novice, null);
			recommendText = (TextView) contentView.findViewById(R.id.pop_novice_recommend);
			historyText = (TextView) contentView.findViewById(R.id.pop_novice_history);
			discussText = (TextView) contentView.findViewById(R.id.pop_novice_discuss);
			recommendText.setOnClickListener(this);
			historyText.setOnClickListener(this);
			discussText.setOnClickListener(this);
			// The popup is focusable, and the background drawable set next lets a touch outside it
			// dismiss it. The dismiss listener then restores the down arrow.
			sortPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			sortPopup.setBackgroundDrawable(new BitmapDrawable());
			sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					sortImage.setImageResource(R.drawable.icon_xia_sort);
				}
			});
			// Measuring with unspecified specs gives the content's natural size before the popup
			// has been laid out.
			contentView.measure(0, 0);
			popupWidth = contentView.getMeasuredWidth();
			popupHeight = contentView.getMeasuredHeight();
			// The x offset shifts the popup left by the width difference. For example, a 300-pixel
			// popup under a 200-pixel sort layout moves 100 pixels left, so their right edges line
			// up.
			sortPopup.showAsDropDown(sortLayout, -(Math.abs(popupWidth - sortLayout.getWidth())), -10);
		} else {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortImage.setImageResource(R.drawable.icon_xia_sort);
			} else {
				sortPopup.showAsDropDown(sortLayout, -(Math.abs(popupWidth - sortLayout.getWidth())), -10);
			}
		}
	}

	/**
	 * Ensures onPageEnd is sent only after a matching onPageStart, since the hint can be false
	 * before the page was ever visible.
	 */
	private boolean pageStarted = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			pageStarted = true;
			StatService.onPageStart(activity, "买车帮-小白买车");
		} else {
			if (pageStarted) {
				pageStarted = false;
				StatService.onPageEnd(activity, "买车帮-小白买车");
			}
		}
	}
}
