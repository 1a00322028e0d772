/*
 * Same paged question list and detail launch as the other fragment, with two differences: requests
 * send 1 as the first parameter, and the detail screen receives an extra havebestanswer flag of 1.
 * Page one is requested in onCreateView and each reply is appended to questionList by the handler,
 * which builds or refreshes the adapter. The scroll listener loads the next page when scrolling
 * stops on the footer row, guarded by isLoading. Tapping a question row fetches its detail, and
 * handlerDetail opens QuestionDetailActivity only while the fragment is still added.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.CarQuestionActivity;
import com.norvitix.activity.QuestionDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarQuestionAdapter;
import com.norvitix.entity.CarQuestion;
import com.norvitix.entity.MenuType;
import com.norvitix.entity.QuestionDetail;
import com.norvitix.http.AsyncHttpGetCarQuestion;
import com.norvitix.http.AsyncHttpGetQuestionDetail;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

@SuppressLint("InflateParams")
public class CarQuestionYijiejue extends Fragment {
	private LinearLayout listview_loading_llyt;
	private ProgressWheel question_loading__pw;
	private ListView quest_yijiejue_listview;
	/**
	 * Host activity cast in onAttach; its id is read by every list request, so onAttach must come
	 * first.
	 */
	private CarQuestionActivity carQuestionActivity;
	private CarQuestionAdapter questionAdapter;
	private QuestionDetail questionDetail;
	private MenuType menuType;
	private AsyncHttpGetCarQuestion yijiejueQuestionGet;
	private AsyncHttpGetQuestionDetail getQuestionDetail;
	/**
	 * Also reset to 1 in onCreateView, so the initial value matters only until the view is first
	 * created.
	 */
	private Integer startPage = 1;
	private Integer pageSize = 10;
	/**
	 * Sent as the first request parameter; this list sends 1.
	 */
	private Integer replay = 1;
	private boolean isMore = true;
	/**
	 * Guards against a second scroll-triggered request until the handler clears it after any
	 * reply.
	 */
	private boolean isLoading = false;
	/**
	 * Holds every page received and is shared with the adapter, which refreshDatas updates in
	 * place.
	 */
	private List<CarQuestion> questionList = ListUtil.newArrayList();
	private int lastItem;
	private RelativeLayout re_img_content;
	private TextView tv_content;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		carQuestionActivity = (CarQuestionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_yijiejue,
				container, false);
		question_loading__pw = (ProgressWheel) view
				.findViewById(R.id.question_loading_pw);
		// Parentless inflate because the footer is attached later with addFooterView.
		listview_loading_llyt = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);
		quest_yijiejue_listview = (ListView) view
				.findViewById(R.id.quest_yijiejue_listvie);
		quest_yijiejue_listview.setFastScrollEnabled(true);
		quest_yijiejue_listview
				.setOnScrollListener(new ListViewOnScrollListener());
		quest_yijiejue_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the footer row have position equal to or past the list size and are
				// ignored.
				if (position >= questionList.size()) {
					return;
				}
				int qid = questionList.get(position).getId();
				getQuestionDetail = new AsyncHttpGetQuestionDetail(
						handlerDetail);
				getQuestionDetail.setParams(qid);
				getQuestionDetail.getDetail();
			}
		});
		question_loading__pw.setText("loading");
		question_loading__pw.spin();

		re_img_content = (RelativeLayout) view
				.findViewById(R.id.re_img_content);
		tv_content = (TextView) view.findViewById(R.id.tv_content);

		// Restarts from page 1 with an empty list so a recreated view does not keep earlier pages.
		startPage = 1;
		questionList.clear();
		initQestionData();
		return view;
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerDetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 1 opens the detail; other codes are ignored.
			switch (msg.what) {
			case 1:
				// 切换tab后本列表已移除，不再打开详情
				if (!isAdded()) {
					break;
				}
				questionDetail = (QuestionDetail) msg.obj;
				menuType = (MenuType) msg.getData().get("type");
				Intent dIntent = new Intent(carQuestionActivity,
						QuestionDetailActivity.class);
				dIntent.putExtra("questionDetail", questionDetail);
				dIntent.putExtra("menuType", menuType);
				// Extra flag that only this list adds to the detail intent.
				dIntent.putExtra("havebestanswer", 1);
				CarQuestionYijiejue.this.startActivity(dIntent);
				break;
			}
		}
	};

	/**
	 * Reads startPage at call time, so the scroll listener increments it before calling.
	 */
	private void initQestionData() {
		yijiejueQuestionGet = new AsyncHttpGetCarQuestion(handler);
		yijiejueQuestionGet.setCarParams(replay, carQuestionActivity.id,
				startPage, pageSize);
		yijiejueQuestionGet.getQuestions();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<CarQuestion> smallList = (List<CarQuestion>) msg.obj;
				// Appending first means an empty reply changes nothing in the list.
				questionList.addAll(smallList);
				if (smallList.size() > 0) {
					if (startPage == 1) {
						question_loading__pw.stopSpinning();
						question_loading__pw.setVisibility(View.GONE);
						quest_yijiejue_listview.setVisibility(View.VISIBLE);
						questionAdapter = new CarQuestionAdapter(
								carQuestionActivity, questionList);
						// Footer added only if the first page came back full; a short first page
						// leaves the list without a footer.
						if (smallList.size() == pageSize) {
							quest_yijiejue_listview
									.addFooterView(listview_loading_llyt);
						}
						quest_yijiejue_listview.setAdapter(questionAdapter);
					} else {
						questionAdapter.refreshDatas(questionList);
					}
				} else {
					// Empty first page: hide the spinner and show the no-data text.
					if (startPage == 1) {
						question_loading__pw.stopSpinning();
						question_loading__pw.setVisibility(View.GONE);
						re_img_content.setVisibility(View.VISIBLE);
						tv_content.setText("服务器暂无数据");
					} else {
						// Empty later page: drop the footer and show the no-more-data toast.
						quest_yijiejue_listview
								.removeFooterView(listview_loading_llyt);
						carQuestionActivity.showToast("已没有更多信息");
					}
				}
				break;
			case -1:
				// Undoes the increment from the scroll listener so a failed page is requested
				// again on the next scroll.
				if (startPage > 1) {
					startPage--;
				}
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				re_img_content.setVisibility(View.VISIBLE);
				tv_content.setText("连接服务器超时，请检查网络后重试");
				break;
			}
			// Cleared for every message, so the next scroll can start a request.
			isLoading = false;
		}
	};

	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItem is the adapter position of the bottom visible row: 0 + 11 - 1 = 10 for
			// eleven rows from the top.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// the loading footer sits right after the last question
			if (lastItem == questionList.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isMore && !isLoading) {
					isLoading = true;
					// Shows the footer before the request as the loading indicator.
					listview_loading_llyt.setVisibility(View.VISIBLE);
					startPage++;
					initQestionData();
				}
			}
		}
	}
}
