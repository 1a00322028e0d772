/*
 * Fetches the current user's Q&A list through AsyncHttpPostMyQa and shows it with MyAnswerAdapter;
 * tapping an entry fetches that question's detail and opens QuestionDetailActivity with it.
 * onStart restarts the spinner and calls postMethod, which builds the Base64-encoded request from
 * the uid and session in shared preferences on a background thread. Results reach handler, which
 * either shows the list through initView or shows an empty-state message. A tap starts a second
 * request whose result goes to handlerDetail, and lists is replaced as a whole by each successful
 * result.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.QuestionDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.MyAnswerAdapter;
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

@SuppressLint("NewApi") public class MyQaAnswerFragment extends Fragment{
	
	private ListView listview;
	
	private ProgressWheel question_loading__pw;
	
	private RelativeLayout re_img_content;//若无回答布局
	private TextView tv_content;//若无回答文字布局
	
	private AsyncHttpPostMyQa postMyQa;
	private AsyncHttpGetQuestionDetail getQuestionDetail;
	
	/**
	 * These three values go into the request JSON as they are: answer 0, page 1, and up to 1000
	 * entries in a single page, with no later page requested here.
	 */
	private int answer=0;
	private int pageIndex=1;
	private int size=1000;
	
	private List<MyWenDa> lists=ListUtil.newArrayList();
	private MyAnswerAdapter adapter;
	private QuestionDetail questionDetail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myview=inflater.inflate(R.layout.fragment_self_fr_answer, container,false);
		question_loading__pw=(ProgressWheel) myview.findViewById(R.id.question_loading_pw);
		listview=(ListView) myview.findViewById(R.id.myqa_ask_listvie);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item id is a string that must parse as a decimal int, or parseInt throws
				// NumberFormatException. Each tap creates a new detail request.
				int qid=Integer.parseInt(lists.get(position).getId());
				Log.v("获取QID", ""+qid);
				getQuestionDetail=new AsyncHttpGetQuestionDetail(handlerDetail);
				getQuestionDetail.setParams(qid);
				getQuestionDetail.getDetail();
				
			}
		});
		
		re_img_content=(RelativeLayout) myview.findViewById(R.id.re_img_content);
		tv_content=(TextView) myview.findViewById(R.id.tv_content);
		
		return myview;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		question_loading__pw.setText("loading");
		question_loading__pw.spin();
		postMethod();
	}
	
	public void postMethod(){
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sharemsg=LocalApplication.getInstance().sharereferences;
				// A missing uid or session falls back to an empty string, which is then written
				// into the payload.
				String uid=sharemsg.getString("uid", "");
				String session=sharemsg.getString("session", "");
				JSONObject json=new JSONObject();
				try {
					json.put("uid", uid);
					json.put("answer", answer);
					json.put("pageIndex", pageIndex);
					json.put("size", size);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The payload is built by hand, with the session quoted and the uid left bare. The
				// whole text is then encoded with Base64Util.
				String param="{msgType:116,param:"+json.toString()+",session:"+"'"+session+"'"+",uid:"+uid+"}";
				String upmsg=Base64Util.base64Encode(param.getBytes());
				
				// The result of this request arrives at handler as a message.
				postMyQa=new AsyncHttpPostMyQa(handler);
				postMyQa.setParams(upmsg);
				
			}
		}).start();
		
	}
	
	@SuppressLint("HandlerLeak") private Handler handler=new Handler(){
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				// A successful result replaces lists with the returned list, and the click
				// listener then indexes that list by position.
				lists=(List) msg.obj;
				if(lists.size()>0){
					initView();
				}else{
					re_img_content.setVisibility(View.VISIBLE);
					tv_content.setText("暂无问答");
				}
				break;
			// Codes 0 and -1 show the same empty-state text, which differs from the text shown for
			// an empty list under code 1.
			case 0:
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				re_img_content.setVisibility(View.VISIBLE);
				tv_content.setText("暂无回答");
				break;
			case -1:
				question_loading__pw.stopSpinning();
				question_loading__pw.setVisibility(View.GONE);
				re_img_content.setVisibility(View.VISIBLE);
				tv_content.setText("暂无回答");
				break;	
			default:
				break;
			}
		};
	};
	
	public void initView(){
		question_loading__pw.stopSpinning();
		question_loading__pw.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		
		// The adapter is built on the current lists; a later result only appears if initView runs
		// again.
		adapter=new MyAnswerAdapter( lists,getActivity());
		listview.setAdapter(adapter);
	}
	
	@SuppressLint("HandlerLeak") private Handler handlerDetail=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Only code 1 opens the detail screen, and other codes are dropped without
				// feedback. The detail is passed as an intent extra, so QuestionDetail must be
				// Serializable or Parcelable.
				questionDetail=(QuestionDetail) msg.obj;
				Intent dIntent=new Intent(getActivity(),QuestionDetailActivity.class);
				dIntent.putExtra("questionDetail", questionDetail);
				startActivity(dIntent);
				
				break;
			default:
				break;
			}
		};
	};
}
