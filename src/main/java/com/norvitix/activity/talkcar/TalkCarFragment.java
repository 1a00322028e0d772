/*
 * Shows one tab's paged list of AutoTalking items, fetched from BlogApi and for some tabs first
 * shown from a JSON cache kept in preferences. Refresh, load-more and the unread banner all go
 * through loadTalkings. That method advances a cursor made of indexT and lastId, and a refresh
 * resets the cursor to -1 and "0". Taps on items and comments record editPosition before starting
 * another screen, and the parent later passes the result back through replaceEditedTalking,
 * removeEditedTalking or replaceTalkingAt. A comment broadcast is listened for only while the tab
 * is visible, and vertical gestures or scrolling slide the add button out of view and back.
 */
package com.norvitix.activity.talkcar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.norvitix.activity.R;
import com.norvitix.adapter.TalkCarAdapter;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoTalking;
import com.norvitix.entity.KanCheResponse;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.loading.CLoadingView;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TalkCarFragment extends BaseV4Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TalkCarAdapter.OnCommentClickListener, XListView.XListViewListener {
	private XListView listView;
	private CLoadingView loadingView;
	private TalkCarAdapter adapter;
	private List<AutoTalking> talkings = new ArrayList<AutoTalking>();
	private KanCheResponse response;
	/**
	 * indexT and lastId form the paging cursor sent with each request. A refresh restores -1 and
	 * "0".
	 */
	private int indexT = -1;
	private String lastId = "0";
	/**
	 * tabType is 0, 1 or 2 and selects the request codes and the cache key. A loadMode of 0
	 * enables the cache and the index_t parameter.
	 */
	private int tabType;
	private int loadMode;
	/**
	 * Index into talkings of the item most recently opened. Results applied later replace or
	 * remove this index.
	 */
	private int editPosition = -1;
	private String cachedJson;
	private List<AutoTalking> cachedList;
	private int unreadCount;
	private TextView unreadTextView;
	private Button addButton;
	/**
	 * Points where the touch went down and up, compared on ACTION_UP to classify a vertical swipe.
	 */
	float touchDownX = 0.0F;
	float touchUpX = 0.0F;
	float touchDownY = 0.0F;
	float touchUpY = 0.0F;
	/**
	 * Tracks whether the add button is at its shown offset, so neither animation starts twice in a
	 * row.
	 */
	private boolean addButtonShown = true;
	/**
	 * Previous first visible row, compared in onScroll to find the scroll direction.
	 */
	private int lastFirstVisibleItem = 0;

	/**
	 * Type and mode live in fields and are also kept in the arguments bundle.
	 */
	public static TalkCarFragment newInstance(int type, int mode) {
		TalkCarFragment fragment = new TalkCarFragment();
		fragment.tabType = type;
		fragment.loadMode = mode;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			// The arguments win when present. A re-created instance has lost the field values but
			// still has its arguments.
			tabType = getArguments().getInt("type", tabType);
			loadMode = getArguments().getInt("mode", loadMode);
		}
		View contentView = inflater.inflate(R.layout.fragment_talk_car, container, false);
		listView = (XListView) contentView.findViewById(R.id.talk_car_list_listview);
		loadingView = (CLoadingView) contentView.findViewById(R.id.talk_car_list_pw);
		unreadTextView = (TextView) contentView.findViewById(R.id.talk_car_list_unread);
		addButton = (Button) contentView.findViewById(R.id.bt_add);
		bindListeners();
		adapter = new TalkCarAdapter(getActivity(), talkings, this, this);
		listView.setAdapter(adapter);
		// Tab 2 always loads from the network. The others, in mode 0, show the cached JSON if any
		// and request only the unread count.
		if (tabType == 2) {
			loadTalkings(true);
		} else {
			if (loadMode == 0) {
				cachedJson = LocalApplication.getInstance().prefs.getString("talkcar" + tabType, "");
				if (TextUtils.isEmpty(cachedJson)) {
					loadTalkings(true);
				} else {
					showCachedList();
					loadUnreadCount();
					// The cursor still holds its start values after loading the cache, so
					// load-more stays off until a refresh sets the cursor.
					listView.setPullLoadEnable(false);
				}
			} else {
				loadTalkings(true);
			}
		}

		// The add button is kept only for tab 0 in mode 0.
		if (tabType != 0 || loadMode != 0) {
			addButton.setVisibility(View.GONE);
		}
		return contentView;
	}

	private void registerCommentReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lock.cooments");
		filter.setPriority(Integer.MAX_VALUE);
		// setUserVisibleHint can run before attach, when getActivity() is null. onAttach covers
		// that case.
		if (getActivity() == null) {
			return;
		}
		getActivity().registerReceiver(commentReceiver, filter);
	}

	private void unregisterCommentReceiver() {
		if (getActivity() != null && commentReceiver != null) {
			try {
				// Android throws IllegalArgumentException for a receiver that is not registered,
				// and hiding an unregistered tab reaches this call.
				getActivity().unregisterReceiver(commentReceiver);
			} catch (IllegalArgumentException e) {

			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The receiver is registered only while visible, so a comment broadcast is handled only by
		// the tab in view.
		if (isVisibleToUser) {
			registerCommentReceiver();
		} else {
			unregisterCommentReceiver();
		}
	}

	/**
	 * A pager may mark this tab visible before it is attached; it registers once attached.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getUserVisibleHint()) {
			registerCommentReceiver();
		}
	}

	@Override
	public void onDestroy() {
		unregisterCommentReceiver();
		super.onDestroy();
	}

	private void bindListeners() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		unreadTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A banner tap resets the cursor and reloads, which also rewrites the cache.
				indexT = -1;
				lastId = "0";
				unreadTextView.setVisibility(View.GONE);
				loadTalkings(true);
			}
		});
		addButton.setOnClickListener(this);

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
					touchDownY = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchUpX = event.getX();
					touchUpY = event.getY();
					// A swipe counts only if it moved more than 30 px vertically and more
					// vertically than horizontally. For example, down at y=500 and up at y=440
					// with 10 px sideways gives 60 > 30 and 10 < 60, so the button hides.
					if ((touchDownY - touchUpY > 30.0F) &&
							Math.abs(touchUpX - touchDownX) <
									Math.abs(touchUpY - touchDownY)) {
						// 向上手势
						if (addButtonShown) {
							hideAddButtonAnimator().start();
						}
						addButtonShown = false;
					} else if (((touchUpY - touchDownY) > 30.0F) &&
							Math.abs(touchUpX - touchDownX) <
									Math.abs(touchUpY - touchDownY)) {
						// 向下手势
						if (!addButtonShown) {
							showAddButtonAnimator().start();
						}
						addButtonShown = true;
					}
				}
				// Returning false leaves the event to the list, so scrolling and clicks still
				// work.
				return false;
			}
		});

		listView.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onXScrolling(View view) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The button always comes back once scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!addButtonShown) {
						showAddButtonAnimator().start();
					}
					addButtonShown = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// A first visible row that moves down the list means scrolling forward, which
				// hides the button. Moving back shows it, and no change leaves it as it is.
				if (firstVisibleItem > lastFirstVisibleItem) {
					if (addButtonShown) {
						hideAddButtonAnimator().start();
					}
					addButtonShown = false;
				} else if (firstVisibleItem < lastFirstVisibleItem) {
					if (!addButtonShown) {
						showAddButtonAnimator().start();
					}
					addButtonShown = true;
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	private AnimatorSet showAddButtonAnimator() {
		AnimatorSet set = new AnimatorSet();
		// The button slides 100 dp below its place and back over 500 ms. With a density of 2 that
		// is 200 px.
		set.setDuration(500);
		set.playTogether(
				ObjectAnimator.ofFloat(addButton, "translationY",
						100 * LocalApplication.getInstance().screenDensity,
						0));
		return set;
	}

	private AnimatorSet hideAddButtonAnimator() {
		AnimatorSet set = new AnimatorSet();
		set.setDuration(500);
		set.playTogether(
				ObjectAnimator.ofFloat(addButton, "translationY", 0,
						100 * LocalApplication.getInstance().screenDensity));
		return set;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header views, so the headers are subtracted to index talkings.
		// With one header, position 3 becomes index 2.
		int pos = position - listView.getHeaderViewsCount();
		Intent intent = new Intent(getActivity(), AutoTalkingInfoAction.class);
		editPosition = pos;
		intent.putExtra("auto", talkings.get(pos));

		// Request codes 5, 6 and 7 match cases 5 to 7 in AutoTalkingFragment.onActivityResult.
		// Only tab 0 starts through the parent fragment when one exists.
		switch (tabType) {
			case 0:
				intent.putExtra("type", 5);
				if (getParentFragment() == null) {
					getActivity().startActivityForResult(intent, 5);
				} else {
					getParentFragment().startActivityForResult(intent, 5);
				}
				break;
			case 1:
				intent.putExtra("type", 6);
				if (getParentFragment() == null) {
					getActivity().startActivityForResult(intent, 6);
				} else {
					getActivity().startActivityForResult(intent, 6);
				}
				break;
			case 2:
				intent.putExtra("type", 7);
				if (getParentFragment() == null) {
					getActivity().startActivityForResult(intent, 7);
				} else {
					getActivity().startActivityForResult(intent, 7);
				}
				break;
			default:
				break;
		}
	}

	private void showCachedList() {
		loadingView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		// Parsed with fastjson, and it replaces the list contents. An empty cachedJson never
		// reaches this point.
		cachedList = JSON.parseArray(cachedJson, AutoTalking.class);
		talkings.clear();
		talkings.addAll(cachedList);
		adapter.notifyDataSetChanged();
	}

	private void loadUnreadCount() {
		// The newest cached id is sent as "bid", so an empty cache skips the request.
		if (cachedList == null || cachedList.size() < 1) {
			return;
		}
		BlogApi blogApi = BlogApi.newInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", tabType + "");
		params.put("bid", cachedList.get(0).id);
		blogApi.getUnreadBlogNum(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object responseInfo) {
				// The response is a numeric string. A value of 0 hides the banner.
				unreadCount = Integer.valueOf((String) responseInfo);
				if (unreadCount != 0) {
					unreadTextView.setText("有" + unreadCount + "条新侃车，点击查看");
					unreadTextView.setVisibility(View.VISIBLE);
				} else {
					unreadTextView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}

	private void loadTalkings(final boolean isRefresh) {
		final BlogApi blogApi = BlogApi.newInstance();
		Map<String, String> params = new HashMap<String, String>();
		// The uid defaults to "0" when nobody is logged in. The id parameter is the last id
		// already shown, and each page holds 10 items.
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		if (loadMode == 0) {
			params.put("index_t", indexT + "");
		}

		params.put("type", tabType + "");
		params.put("id", lastId);
		params.put("pageSize", "10");
		blogApi.getBlogsByType(params, loadMode, new ResponseCallback() {
			@Override
			public void onSuccess(Object responseInfo) {
				if (unreadTextView.getVisibility() == View.VISIBLE) {
					unreadTextView.setVisibility(View.GONE);
				}
				loadingView.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh();
				listView.stopLoadMore();
				response = (KanCheResponse) responseInfo;
				// A refresh saves the new first page as the cache with Jackson and then empties
				// the list before the page is merged in.
				if (isRefresh) {
					listView.setPullLoadEnable(true);
					try {
						if (tabType != 2 && loadMode == 0) {
							String json = BlogApi.mapper.writeValueAsString(response.autoTalkingList);
							LocalApplication.getInstance().editor
									.putString("talkcar" + tabType, json).commit();
						}
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
					talkings.removeAll(talkings);
				}
				if (response.autoTalkingList != null) {
					// A page shorter than 10 items is taken as the end, so load-more turns off.
					if (response.autoTalkingList.size() < 10) {
						listView.setPullLoadEnable(false);
					}
					// For example, a shown list a,b,c and a new page c,d gives a,b,c,d. The old c
					// is removed and the new c is appended, so each id appears once.
					Iterator<AutoTalking> itTalkings = talkings.iterator();

					// drop already shown items that come again in the new page
					while (itTalkings.hasNext()) {
						AutoTalking item = itTalkings.next();
						Iterator<AutoTalking> itRes = response.autoTalkingList.iterator();
						while (itRes.hasNext()) {
							AutoTalking newItem = itRes.next();
							if (item.id.equals(newItem.id)) {
								itTalkings.remove();
								break;
							}
						}
					}
					talkings.addAll(response.autoTalkingList);
					adapter.notifyDataSetChanged();
				}
				// The server's index_t is kept unless it is -1.
				if (response.index_t != -1) {
					indexT = response.index_t;
				}
				if (response.autoTalkingList != null && response.autoTalkingList.size() != 0) {
					// The last id in the page becomes the cursor, and an empty page leaves the
					// cursor unchanged.
					lastId = response.autoTalkingList.get(response.autoTalkingList.size() - 1).id;
				}
			}

			@Override
			public void onFailure(String error) {
				// On failure only the loading indicators are reset. The cursor is untouched, so a
				// retry asks for the same page.
				loadingView.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	public void addTalking(AutoTalking autoTalking) {
		// New items go to the top, matching newest-first order.
		talkings.add(0, autoTalking);
		adapter.notifyDataSetChanged();
	}

	public void replaceEditedTalking(AutoTalking autoTalking) {
		// Any exception, such as an editPosition of -1, is ignored and the list stays as it was.
		try {
			talkings.remove(editPosition);
			talkings.add(editPosition, autoTalking);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	public void refreshFromStart() {
		indexT = -1;
		lastId = "0";
		loadTalkings(true);
	}

	@Override
	public void onCommentClick(int pos) {
		// The login check here treats an empty uid as logged out.
		if (TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("uid", ""))) {
			Intent intent = new Intent(getActivity(),
					Login2Activity.class);
			getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), AddTalkCarCommentAction.class);
			intent.putExtra("auto", talkings.get(pos));
			intent.putExtra("position", pos);
			editPosition = pos;
			// Tab 0 uses code 8 and the others use 9, and AutoTalkingFragment routes 8 to tab 0
			// and 9 to tab 1. The "position" extra comes back for replaceTalkingAt.
			if (tabType == 0) {
				if (getParentFragment() == null) {
					getActivity().startActivityForResult(intent, 8);
				} else {
					getParentFragment().startActivityForResult(intent, 8);
				}
			} else {
				if (getParentFragment() == null) {
					getActivity().startActivityForResult(intent, 9);
				} else {
					getActivity().startActivityForResult(intent, 9);
				}
			}
		}
	}

	public void replaceTalkingAt(AutoTalking auto, int position) {
		// position is the index sent out by onCommentClick and returned in the result.
		talkings.remove(position);
		talkings.add(position, auto);
		adapter.notifyDataSetChanged();
	}

	public void removeEditedTalking() {
		// Deletes the item at editPosition, which was recorded when its detail screen was opened.
		talkings.remove(editPosition);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.bt_add:
				// Unlike the other login checks, this one treats a uid of "0" as logged out.
				if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
					intent = new Intent();
					intent.setClass(activity, AddAutoTalkingActivity.class);
					intent.putExtra("type", 0);
					if (getParentFragment() == null) {
						getActivity().startActivityForResult(intent, addRequestCode);
					} else {
						getParentFragment().startActivityForResult(intent, addRequestCode);
					}
				} else {
					intent = new Intent();
					intent.setClass(activity, Login2Activity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		indexT = -1;
		lastId = "0";
		loadTalkings(true);
	}

	@Override
	public void onLoadMore() {
		loadTalkings(false);
	}

	/**
	 * This value has to stay a compile-time constant to serve as the case label in
	 * onActivityResult.
	 */
	private final int addRequestCode = 1001;

	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lock.cooments")) {
				int position = intent.getIntExtra("position", -1);
				// A missing or out-of-range position is ignored, so a list that changed since the
				// broadcast was sent cannot cause an index error.
				if (position < 0 || position >= talkings.size()) {
					return;
				}
				Intent intent2 = new Intent(context,
						AutoTalkingInfoAction.class);
				editPosition = position;
				intent2.putExtra("auto", talkings.get(position));
				intent2.putExtra("comments", 1);
				if (tabType == 0) {
					try {
						// With no parent fragment this throws, and the catch starts the screen
						// from this fragment instead. Tab 2 starts nothing.
						getParentFragment().startActivityForResult(intent2, 5);
					} catch (Exception e) {
						startActivityForResult(intent2, 5);
					}
				} else if (tabType == 1) {
					try {
						getParentFragment().startActivityForResult(intent2, 6);
					} catch (Exception e) {
						startActivityForResult(intent2, 6);
					}
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful add made with addRequestCode triggers a full refresh.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case addRequestCode:
					onRefresh();
					break;
				default:
					break;
			}
		}
	}
}
