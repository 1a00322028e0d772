/*
 * Shows a paged list of questions fetched with AsyncHttpGetYijiejueQuestion and loads the next
 * page when the user scrolls to the loading footer. Each page arrives on handler, which appends it
 * to questionList. The first non-empty page creates the adapter, and later pages refresh it.
 * startPage, isLoading and questionList are shared by the scroll listener, the request method and
 * handler, and the handler is what clears isLoading. Tapping a row fetches that question's detail
 * through handlerDetail, which then opens QuestionDetailActivity.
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

import com.norvitix.activity.MainActivity;
import com.norvitix.activity.QuestionDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.QuestionAdapter;
import com.norvitix.entity.MenuType;
import com.norvitix.entity.Question;
import com.norvitix.entity.QuestionDetail;
import com.norvitix.http.AsyncHttpGetQuestionDetail;
import com.norvitix.http.AsyncHttpGetYijiejueQuestion;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

@SuppressLint("InflateParams")
public class QuestionFragment_Yijiejue extends Fragment {

	private MainActivity mainActivity;

	/**
	 * startPage is 1-based and only the scroll listener advances it; replay and pageSize are sent
	 * unchanged with every page request.
	 */
	private Integer startPage = 1, pageSize = 10, replay = 1;
	private boolean isMore = true;
	/**
	 * Set by the scroll listener before a page request and cleared by handler on any reply, so a
	 * second scroll stop cannot start a duplicate request for the same page.
	 */
	private boolean isLoading = false;

	private List<Question> questionList = ListUtil.newArrayList();
	private AsyncHttpGetYijiejueQuestion yijiejueQuestionGet;

	private ListView quest_yijiejue_listview;
	private QuestionAdapter questionAdapter;
	private LinearLayout listview_loading_llyt;

	private ProgressWheel question_loading__pw;
	private TextView question_tv_toast;

	private RelativeLayout re_img_content; 
	private TextView tv_content;
	private AsyncHttpGetQuestionDetail getQuestionDetail;
	private QuestionDetail questionDetail;
	private MenuType menuType;

	/**
	 * Adapter position of the last visible row, including the footer row, updated on every scroll
	 * callback.
	 */
	private int lastItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_question_yijiejue,
				container, false);

		question_loading__pw = (ProgressWheel) view
				.findViewById(R.id.question_loading_pw);
		question_tv_toast = (TextView) view.findViewById(R.id.question_tv_toast);

		// 加载更多
		listview_loading_llyt = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);
		// 问题列表
		quest_yijiejue_listview = (ListView) view
				.findViewById(R.id.quest_yijiejue_listvie);
		quest_yijiejue_listview.setFastScrollEnabled(true);
		quest_yijiejue_listview.setOnScrollListener(new ListViewOnScrollListener());
		quest_yijiejue_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The footer row sits at position questionList.size(), so a tap on it returns here
				// instead of indexing past the list.
				if (position >= questionList.size()) {
					return;
				}
				int qid = questionList.get(position).getId();
				
				// A new request object is made per tap; its result comes back on handlerDetail,
				// not here.
				getQuestionDetail = new AsyncHttpGetQuestionDetail(handlerDetail);
				getQuestionDetail.setParams(qid);
				getQuestionDetail.getDetail();
			}
		});

		question_loading__pw.setText("loading");
		question_loading__pw.spin();
		
		re_img_content = (RelativeLayout) view.findViewById(R.id.re_img_content) ;
		tv_content = (TextView) view.findViewById(R.id.tv_content);

		// Fields outlive the view, so a recreated view would otherwise append page 1 again to the
		// old list.
		startPage = 1;
		questionList.clear();
		// 初始化数据
		initQestionData();

		return view;

	}

	// 请求数据
	private void initQestionData() {
		// A new request object per page; it reports back to handler with what 1 on success or -1
		// on failure.
		yijiejueQuestionGet = new AsyncHttpGetYijiejueQuestion(handler);
		yijiejueQuestionGet.setParams(replay, startPage, pageSize);
		yijiejueQuestionGet.getQuestions();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<Question> smallList = (List<Question>) msg.obj;
				// Appending before the branch means both the new adapter and refreshDatas receive
				// the whole accumulated list.
				questionList.addAll(smallList);

				if (smallList.size() > 0) {
					if (startPage == 1) {
						question_loading__pw.stopSpinning();
						question_loading__pw.setVisibility(View.GONE);
						quest_yijiejue_listview.setVisibility(View.VISIBLE);
						questionAdapter = new QuestionAdapter(mainActivity,
								questionList);
						// The footer is only added when the first page is full, e.g. 10 of
						// pageSize 10; with 7 rows there is no footer and scrolling never requests
						// page 2. It is added before setAdapter, which older ListView versions
						// require.
						if(smallList.size() == pageSize){
							quest_yijiejue_listview.addFooterView(listview_loading_llyt);
						}
						quest_yijiejue_listview.setAdapter(questionAdapter);
					} else {
						questionAdapter.refreshDatas(questionList);
					}
				} else {
					if (startPage == 1) {
						question_loading__pw.stopSpinning();
						question_loading__pw.setVisibility(View.GONE);
						
						re_img_content.setVisibility(View.VISIBLE);
						tv_content.setText("服务器暂无数据");
					} else {
						// An empty later page means the end was reached, so the footer is removed
						// and further scroll loads stop.
						quest_yijiejue_listview.removeFooterView(listview_loading_llyt);
						mainActivity.showToast("已没有更多信息");
					}
				}

				break;

			case -1:
				// Undoing the increment makes the next scroll retry the failed page: if page 3
				// fails, startPage returns to 2 and the next trigger asks for 3 again.
				if (startPage > 1) {
					startPage--;
				}
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				re_img_content.setVisibility(View.VISIBLE);
				tv_content.setText("连接服务器超时，请检查网络后重试");
				break;
			}

			// Cleared for every message code, so a failed or unknown reply still unblocks scroll
			// loading.
			isLoading = false;
		}
	};
	
	
	@SuppressLint("HandlerLeak")
	private Handler handlerDetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 切换tab后本列表已移除，不再打开详情
				if (!isAdded()) {
					break;
				}
				questionDetail = (QuestionDetail) msg.obj;

				// The menu type is read from the message Bundle under the key "type", beside the
				// detail object in msg.obj.
				menuType = (MenuType) msg.getData().get("type");

				Intent dIntent = new Intent(mainActivity,
						QuestionDetailActivity.class);
				dIntent.putExtra("questionDetail", questionDetail);
				dIntent.putExtra("menuType", menuType);
				dIntent.putExtra("havebestanswer", 1);// 1 有采纳答案
				startActivity(dIntent);

				break;
			}
		}
	};
	

	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With firstVisibleItem 5 and visibleItemCount 6, lastItem is 10, which is the footer
			// index once 10 questions are loaded.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when the footer is the last visible row, scrolling has stopped, and no
			// request is pending. Without a footer lastItem tops out at size minus one, so this
			// never fires.
			if (lastItem == questionList.size()  
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isMore && !isLoading) {
				isLoading = true;
				listview_loading_llyt.setVisibility(View.VISIBLE);
				startPage += 1;
				initQestionData();
			}
		}

	}

}
