/*
 * Search screen: typing toggles the action label between "搜索" and "取消", and tapping the action
 * either closes the screen or posts the typed text as a question search. The search result comes
 * back through psotSerchhandler, which fills the list or shows an empty or error panel. Tapping a
 * result fetches that question's detail, and handlerDetail then opens QuestionDetailActivity with
 * it. The action label text is the shared state that decides what a tap does.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.adapter.SerchQuestionAdapter;
import com.norvitix.entity.QuestionDetail;
import com.norvitix.entity.SerchQuestion;
import com.norvitix.http.AsyncHttpGetQuestionDetail;
import com.norvitix.http.AsyncHttpPostSerchQuestion;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class QuestionSerchActivity extends FinalActivity {

	private ListView listview;
	private SerchQuestionAdapter adapter;
	/**
	 * Replaced wholesale by each successful search result; item clicks index into whichever list
	 * is current.
	 */
	private List<SerchQuestion> qustionList = ListUtil.newArrayList();
	private AsyncHttpPostSerchQuestion postSerchQuestion;
	private String serchContent;
	private AsyncHttpGetQuestionDetail getQuestionDetail;
	private QuestionDetail questionDetail;
	/**
	 * Annotated views are bound by the annotation framework once the layout is set, so they are
	 * usable only after setContentView.
	 */
	@ViewInject(click = "onClick", id = R.id.imgCancel)
	ImageView imgCancel;
	@ViewInject(id = R.id.editext)
	EditText editext;
	@ViewInject(click = "onClick", id = R.id.norvitix_ll_frqa_qvxiao)
	LinearLayout norvitix_ll_frqa_qvxiao;
	@ViewInject(id = R.id.textView)
	TextView textView;
	@ViewInject(id = R.id.question_loading_pw)
	ProgressWheel question_loading_pw;

	private RelativeLayout re_img_content;
	private TextView tv_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_question_questionserch);
		re_img_content=(RelativeLayout)findViewById(R.id.re_img_content);
		tv_content=(TextView)findViewById(R.id.tv_content);
		// Must follow setContentView, because initView uses the injected editext and textView.
		initView();
	}

	public void initView() {
		listview = (ListView) findViewById(R.id.question_listvie);
		listview.setFastScrollEnabled(true);
		editext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text turns the action into a search; clearing the text turns it
				// back into a close action.
				if (s.toString().length() > 0) {
					textView.setText("搜索");
				} else {
					textView.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCancel:
			editext.setText("");
			break;
		case R.id.norvitix_ll_frqa_qvxiao:
			// The label, not the field content, picks the branch, so after a successful search
			// resets it to "取消" the next tap closes the screen until the text is edited again.
			if (textView.getText().toString().equals("取消")) {
				finish();
			} else {
				hideSoftInputView();
				question_loading_pw.setVisibility(View.VISIBLE);
				question_loading_pw.setText("loading");
				question_loading_pw.spin();
				serchContent = editext.getEditableText().toString();
				// A request is sent only for non-empty text.
				if (serchContent.length() > 0) {
					postSerchQuestion = new AsyncHttpPostSerchQuestion(psotSerchhandler);
					postSerchQuestion.setParams(serchContent);
					postSerchQuestion.getResult();
				}
			}
			break;
		default:
			break;
		}
	}

	
	@SuppressLint("HandlerLeak")
	private Handler psotSerchhandler = new Handler() {
		// Codes come from AsyncHttpPostSerchQuestion: 1 carries the result list, -1 means a
		// timeout and 0 a failure; every handled code stops the progress wheel first.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				question_loading_pw.stopSpinning();
				question_loading_pw.setVisibility(View.GONE);
				qustionList = (List<SerchQuestion>) msg.obj;
				if (qustionList.size() > 0) {
					// The label goes back to close even though the search text remains in the
					// field.
					textView.setText("取消");
					listview.setVisibility(View.VISIBLE);
					re_img_content.setVisibility(View.GONE);
					// Adapter and click listener are rebuilt on every non-empty result, so the
					// listener always reads from the list the adapter shows.
					adapter = new SerchQuestionAdapter(qustionList,getApplicationContext());
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The row position maps straight to the list index, e.g. tapping the
							// third row sends the id of qustionList.get(2).
							int qid = qustionList.get(
									position).getId();
							getQuestionDetail = new AsyncHttpGetQuestionDetail(
									handlerDetail);
							getQuestionDetail.setParams(qid);
							getQuestionDetail.getDetail();
						}
					});
				} else{
					listview.setVisibility(View.GONE);
					re_img_content.setVisibility(View.VISIBLE);
					tv_content.setText("暂时没有相关问题");
				}
				break;
			case -1:
				question_loading_pw.stopSpinning();
				question_loading_pw.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			// Unlike the timeout case, the list stays as it was and the empty panel shows the
			// failure text.
			case 0:
				question_loading_pw.stopSpinning();
				question_loading_pw.setVisibility(View.GONE);
				re_img_content.setVisibility(View.VISIBLE);
				tv_content.setText("获取数据失败");
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerDetail = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Only code 1 is handled; any other result from the detail request is silently ignored
			// and no screen opens.
			switch (msg.what) {
			case 1:
				questionDetail = (QuestionDetail) msg.obj;
				Intent dIntent = new Intent(QuestionSerchActivity.this,
						QuestionDetailActivity.class);
				dIntent.putExtra("questionDetail", questionDetail);
				startActivity(dIntent);
				break;

			}
		};
	};
	
	/**
	 * 强制收起软键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// The keyboard is hidden only when the window's mode isn't already hidden and some view
		// holds focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
