/*
 * Loads questions page by page through AsyncHttpGetWeijiejueQuestion and shows them with
 * Question1Adapter over questionList. Each request sends replay, startPage and pageSize. The
 * handler appends each page and then builds the adapter for page 1, refreshes it for later pages,
 * or shows empty or error text. ListViewOnScrollListener asks for the next page when scrolling
 * stops with the footer row visible. Tapping a row fetches that question's detail, and a second
 * handler, handlerDetail, opens the detail screen.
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
import com.norvitix.adapter.Question1Adapter;
import com.norvitix.entity.MenuType;
import com.norvitix.entity.QuestionDetail;
import com.norvitix.entity.QuestionWeijiejue;
import com.norvitix.http.AsyncHttpGetQuestionDetail;
import com.norvitix.http.AsyncHttpGetWeijiejueQuestion;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

@SuppressLint("InflateParams")
public class QuestionFragment_Weijiejue extends Fragment {

	private ProgressWheel question_loading__pw;
	private TextView question_tv_toast;
	
	// 底部Loading
	private LinearLayout listview_loading_llyt;
	// ListView
	private ListView quest_weijiejue_listview;

	private MainActivity mainActivity;
	private AsyncHttpGetWeijiejueQuestion weijiejueQuestionGet;
	/**
	 * Ten rows per page. Only a first page of exactly ten gets the loading footer, and the footer
	 * is what lets scrolling ask for more.
	 */
	private Integer pageSize=10;
	/**
	 * Index of the last visible row. It is updated on every scroll and read when scrolling stops.
	 */
	private int lastItem;
	private Integer startPage;
	/**
	 * replay stays 0 and is always sent as the first request parameter.
	 */
	private Integer replay=0;
	
	private boolean isMore = true;
	private boolean isLoading = false;
	
	private Question1Adapter questionAdapter;
	/**
	 * The adapter is built over this same list, and the handler appends to it before each refresh.
	 */
	private List<QuestionWeijiejue> questionList=ListUtil.newArrayList();
	
	// 网络错误
	private RelativeLayout re_img_content;
	private TextView tv_content;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_weijiejue, container, false);
		question_loading__pw=(ProgressWheel)view.findViewById(R.id.question_loading_pw);
		question_tv_toast=(TextView)view.findViewById(R.id.question_tv_toast);
		listview_loading_llyt=(LinearLayout)inflater.inflate(R.layout.listview_loading_view, null);
		quest_weijiejue_listview=(ListView)view.findViewById(R.id.quest_weijiejue_listvie);
		quest_weijiejue_listview.setFastScrollEnabled(true);
		quest_weijiejue_listview.setOnScrollListener(new ListViewOnScrollListener());
		quest_weijiejue_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   // A click fetches the full details first. The detail screen opens only when
			   // handlerDetail receives what 1 while this list is still attached; other replies
			   // do nothing.
			   if(position>=questionList.size())
			   {
				   return;
			   }
			   // Position is used directly as the list index. With ten items the footer sits at
			   // position 10 and is caught by the check above.
			   int qid=questionList.get(position).getId();
			   getQuestionDetail = new AsyncHttpGetQuestionDetail(handlerDetail);
			   getQuestionDetail.setParams(qid);
			   getQuestionDetail.getDetail();
		   } 
		});
		
		
		question_loading__pw.setText("loading");
		question_loading__pw.spin();
		
		re_img_content=(RelativeLayout)view.findViewById(R.id.re_img_content);
		tv_content=(TextView)view.findViewById(R.id.tv_content);
		
		// 初始化问题
		startPage=1;
		// Clearing the list and resetting to page 1 makes a recreated view start over instead of
		// appending to the earlier pages.
		questionList.clear();
		initQestionData();
		return view;
	}
	private QuestionDetail questionDetail;
	private AsyncHttpGetQuestionDetail getQuestionDetail;
	private MenuType menuType;
	
	@SuppressLint("HandlerLeak")
	private Handler handlerDetail = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// 切换tab后本列表已移除，不再打开详情
					if(!isAdded())
					{
						break;
					}
					// The detail arrives in obj and the menu type in the message bundle under
					// "type". Both are passed on as extras to QuestionDetailActivity.
					questionDetail=(QuestionDetail)msg.obj;
					menuType=(MenuType)msg.getData().get("type");
					Intent dIntent=new Intent(mainActivity, QuestionDetailActivity.class);
					dIntent.putExtra("questionDetail", questionDetail);
					dIntent.putExtra("menuType", menuType);
					startActivity(dIntent);
					break;
			}
			
		}

		
	};
	
	/**
	 * 初始化问题
	 */
	private void initQestionData()
	{
		weijiejueQuestionGet = new AsyncHttpGetWeijiejueQuestion(handler);
		weijiejueQuestionGet.setParams(replay,startPage,pageSize);
		weijiejueQuestionGet.getQuestions();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					List<QuestionWeijiejue> smallList =(List<QuestionWeijiejue>)msg.obj;
					// Rows are added before the size checks, so the adapter built or refreshed
					// below already holds the new page.
					questionList.addAll(smallList);
					if(smallList.size()>0)
					{
						if(startPage==1)
						{	
							question_loading__pw.stopSpinning();
							question_loading__pw.setVisibility(View.GONE);
							quest_weijiejue_listview.setVisibility(View.VISIBLE);
							questionAdapter=new Question1Adapter(mainActivity, questionList);
							if(smallList.size()==pageSize)
							{
								quest_weijiejue_listview.addFooterView(listview_loading_llyt);	
							}
							quest_weijiejue_listview.setAdapter(questionAdapter);
						}else
						{
							questionAdapter.refreshDatas(questionList);
						}
					}else
					{
						if (startPage==1)
						{
							question_loading__pw.stopSpinning();
							question_loading__pw.setVisibility(View.GONE);
							
							re_img_content.setVisibility(View.VISIBLE);
					    	tv_content.setText("服务器暂无数据");
						}else
						{
							quest_weijiejue_listview.removeFooterView(listview_loading_llyt);
							mainActivity.showToast("已没有更多信息");
						}
					}
					break;
				case -1:
					// This undoes the page step made by the scroll listener, so the next scroll
					// retries the failed page; page 1 is left as it is. The error panel is shown
					// for a failure on any page.
					if(startPage>1)
					{
						startPage=startPage-1;
					}
					question_loading__pw.stopSpinning();
					question_loading__pw.setVisibility(View.GONE);
					
					re_img_content.setVisibility(View.VISIBLE);
					tv_content.setText("连接服务器超时，请检查网络后重试");
					break;
			}
			// Cleared after every reply so the scroll listener can start the next request.
			isLoading=false;
		}
	};
	
	// 监听页面底部加载内容
	private class ListViewOnScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// With ten items plus the footer, rows are indexed 0 to 10. A first visible row of 3
			// with 8 rows visible gives 10, which equals questionList.size().
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Only the footer row can have an index equal to the list size. A first page shorter
			// than ten gets no footer and so never triggers another request, and once the footer
			// is removed after an empty page, no further request starts.
			if (lastItem == questionList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				if (isMore&& !isLoading)
				{
					isLoading = true;
					listview_loading_llyt.setVisibility(View.VISIBLE);
					startPage=startPage+1;
					initQestionData();
				}
			}
		}
	}

}
