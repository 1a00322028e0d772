/*
 * Shows the signed-in user's own questions in a list and opens a question's details when a row is
 * tapped. Each onStart spins the progress wheel and calls postMethod, which builds a
 * Base64-encoded request on a worker thread and hands it to AsyncHttpPostMyQa together with
 * handler. handler gets the result as a Message, stores the returned list in lists, and then
 * either shows it through initView or shows the empty-state text. A row click sends that row's id
 * to AsyncHttpGetQuestionDetail, whose reply reaches handlerDetail, which starts
 * QuestionDetailActivity.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.QuestionDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.MyAskAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MyWenDa;
import com.norvitix.entity.QuestionDetail;
import com.norvitix.http.AsyncHttpGetQuestionDetail;
import com.norvitix.http.AsyncHttpPostMyQa;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的提问子界面
 * 
 **/
public class MyQaAskFragment extends Fragment {
	
	private ListView listview;
	private MyAskAdapter adapter;
	private ProgressWheel question_loading__pw;			//加载进度
	private RelativeLayout re_img_content;				//没有数据的背景
	private TextView tv_content;						//没数据提示语
	
	private AsyncHttpPostMyQa postMyQa;					//我的提问的请求类
	private AsyncHttpGetQuestionDetail getQuestionDetail;   //问答详情请求
	private QuestionDetail questionDetail;				//问答详情类  请求详情返回
	
	//声明基本数据
	private int answer = 1;
	/**
	 * Like answer, pageIndex and size are never changed, so every request asks for page 1 with up
	 * to 1000 items in a single call.
	 */
	private int pageIndex = 1;
	private int size = 1000;
	
	//我的提问列表数据
	private List<MyWenDa> lists = ListUtil.newArrayList();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//加载布局
		View view= inflater.inflate(R.layout.fragment_self_fr_ask, container, false);
		//初始化界面
		question_loading__pw=(ProgressWheel)view.findViewById(R.id.question_loading_pw);
		//提问listview
		listview=(ListView)view.findViewById(R.id.myqa_ask_listvie);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions index lists directly, and lists is the object last delivered to
				// handler; Integer.parseInt throws NumberFormatException if the id is not a
				// decimal integer.
				int qid=Integer.parseInt(lists.get(position).getId());
				//请求问答详情，传入问题id
				getQuestionDetail=new AsyncHttpGetQuestionDetail(handlerDetail);
				getQuestionDetail.setParams(qid);
				getQuestionDetail.getDetail();
			}
		});
		
		re_img_content=(RelativeLayout)view.findViewById(R.id.re_img_content);
		tv_content=(TextView)view.findViewById(R.id.tv_content);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//设置等待数据加载界面
		question_loading__pw.setText("loading");
		// Because the load is started in onStart, the list is requested again each time the
		// fragment starts, not just once after the view is created.
		question_loading__pw.spin();
		// 初始化数据
		postMethod();
	}
	
	/**
	 * post提交数据
	 */
	public void postMethod(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//获取uid，session
				String uid=LocalApplication.getInstance().sharereferences.getString("uid", "");
				String session=LocalApplication.getInstance().sharereferences.getString("session", "");
				
				//设置uid, answer,pageIndex,size
				JSONObject json=new JSONObject();
				try {
					json.put("uid", uid);
					json.put("answer", answer);
					json.put("pageIndex", pageIndex);
					json.put("size", size);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The envelope is built by string concatenation: session is wrapped in single
				// quotes while uid is inserted bare, so uid "42" and session "abc" end the text
				// with session:'abc',uid:42}. The whole text is then Base64-encoded from its bytes
				// in the platform default charset.
				String param="{msgType:116,param:"+json.toString()+",session:'"+session+"',uid:"+uid+"}";
				String upmsg= Base64Util.base64Encode(param.getBytes());
				
				//进行网络请求，
				postMyQa=new AsyncHttpPostMyQa(handler);
				postMyQa.setParams(upmsg);
			}
		}).start();
	}
	
	/**
	 * 网络请求handler
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes -1 and 0 take identical steps and end in the same empty-state text, so a
			// failed request and a server error code look the same to the user.
			switch (msg.what) {
			case -1:		// 网络请求异常
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				re_img_content.setVisibility(View.VISIBLE);
				tv_content.setText("暂无提问");
				break;
			case 0:			//错误码非0
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				re_img_content.setVisibility(View.VISIBLE);
				tv_content.setText("暂无提问");
				break;
			case 1:			//网络请求成功
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				// The cast is unchecked: msg.obj must be a List of MyWenDa, and it replaces the
				// list that the click listener reads.
				lists=(List<MyWenDa>)msg.obj;
				if(lists.size()>0){
					initView();
				}else{
					re_img_content.setVisibility(View.VISIBLE);
					tv_content.setText("暂无提问");
				}
				break;
				
			}
			
		};
	};
	
	/**
	 * 详情请求的handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerDetail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only code 1 is handled; any other result from the detail request is ignored, so that
			// tap opens nothing.
			switch (msg.what) {
			case 1:			//假如请求到了后台返回数据
				questionDetail = (QuestionDetail) msg.obj;
				Intent dIntent = new Intent(getActivity(),QuestionDetailActivity.class);
				dIntent.putExtra("havebestanswer", 1);
				dIntent.putExtra("questionDetail", questionDetail);
				startActivity(dIntent);
				break;

			}
		}
	};
	
	public void initView() {
		question_loading__pw.stopSpinning();
		question_loading__pw.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		// A new adapter is built on every successful load, since postMethod runs again on each
		// onStart.
		adapter=new MyAskAdapter(lists, getActivity());
		listview.setAdapter(adapter);
	}
}
