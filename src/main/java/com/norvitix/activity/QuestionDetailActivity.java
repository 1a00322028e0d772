/*
 * An Android screen that shows one question, passed in as Intent extras, together with its
 * answers. onCreate and initData fill the header from the QuestionDetail, while getDataFromServie
 * requests the answers with handlerAnswer as the callback. handlerAnswer rebuilds the answer list
 * through addViewForAnswer each time it runs. The question's owner can mark an answer as best
 * through setBestHandler, and logged-in users can post reply text, whose result goes to
 * handlerReport and triggers a re-fetch. The answer bar is shown or hidden in several places:
 * onCreate, onStart, and for each best answer in addViewForAnswer.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.application.LocalApplication;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.Answer;
import com.norvitix.entity.MenuType;
import com.norvitix.entity.QuestionDetail;
import com.norvitix.http.AsyncHttpPostQuestion;
import com.norvitix.http.AsyncHttpPostReport;
import com.norvitix.http.AsyncHttpPostSetBest;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.TimeFormat;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答详情页面
 */
public class QuestionDetailActivity extends FinalActivity {

	// 头部title正文
	@ViewInject(id = R.id.question_content)
	TextView question_content;

	@ViewInject(id = R.id.content_img)
	ImageView content_img;

	// 头部title昵称
	@ViewInject(id = R.id.title_name)
	TextView title_name;

	// 头部title时间
	@ViewInject(id = R.id.title_time)
	TextView title_time;

	// 头部内容
	@ViewInject(id = R.id.title_content)
	TextView title_content;

	// 正文所有内容
	@ViewInject(id = R.id.answer_sv_content)
	ScrollView answer_sv_content;

	// 所有回答都在这个布局里面显示
	@ViewInject(id = R.id.answer_ll_content)
	LinearLayout answer_ll_content;

	// 头部返回按钮
	@ViewInject(id = R.id.norvitix_ll_frqa_back, click = "onClick")
	LinearLayout norvitix_ll_frqa_back;

	// 头部内容的详情页面（有标签的）
	@ViewInject(id = R.id.ll_detail)
	LinearLayout ll_detail;

	// 常规的网络请求
	private AsyncHttpPostQuestion postQustion;

	// 举报内容
	private AsyncHttpPostReport postReport;

	// 设置最佳答案
	private AsyncHttpPostSetBest postSetBest;

	// 答案的实体类
	private List<Answer> answerList = ListUtil.newArrayList();

	// 进度框
	private ProgressDialog progressDialog;

	private TextView answer_name_nopic;

	private RelativeLayout re_havepic;

	// 专门处理答案的Handler 答案列表
	@SuppressLint("HandlerLeak")
	private Handler handlerAnswer = new Handler() {
		// Result codes: 0 shows a generic failure toast, -1 shows a timeout toast, and 1 carries
		// the answers; any other code is ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The whole list is replaced and every row is rebuilt after removeAllViews, so a
				// repeated fetch never duplicates rows.
				answerList = (List<Answer>) msg.obj;
				answer_ll_content.removeAllViews();
				for (Answer answer : answerList) {
					addViewForAnswer(answer);
				}
				break;

			default:
				break;
			}
		};
	};
	// 专门处理答案的Handler 举报回复
	@SuppressLint("HandlerLeak")
	private Handler handlerReport = new Handler() {

		// Only code 1 does real work: it re-requests the answers so the list reflects the posted
		// reply; the failure codes just show toasts.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				getDataFromServie();
				break;

			default:
				break;
			}
		};
	};
	// 这里初始化头部的items，头部动态增加
	@ViewInject(id = R.id.ll_bottom)
	LinearLayout ll_bottom;

	@ViewInject(id = R.id.ll_allBtn)
	LinearLayout ll_allBtn;

	@ViewInject(id = R.id.first_btn)
	TextView first_btn;

	@ViewInject(id = R.id.second_btn)
	TextView second_btn;

	@ViewInject(id = R.id.third_btn)
	TextView third_btn;

	@ViewInject(id = R.id.re_one)
	RelativeLayout re_one;

	@ViewInject(id = R.id.re_two)
	RelativeLayout re_two;

	@ViewInject(id = R.id.re_three)
	RelativeLayout re_three;

	private List<String> nameList;

	@ViewInject(id = R.id.ll_wolaihuida, click = "onClick")
	LinearLayout ll_wolaihuida;

	@ViewInject(id = R.id.fr_wolaihuida)
	LinearLayout fr_wolaihuida;

	@ViewInject(id = R.id.et_wolaihuida)
	EditText et_wolaihuida;

	@ViewInject(id = R.id.tv_qvxiao, click = "onClick")
	TextView tv_qvxiao;

	@ViewInject(id = R.id.tv_tijiao, click = "onClick")
	TextView tv_tijiao;

	private String reportContent;

	private QuestionDetail dtail;

	private MenuType menuType;

	private Integer havebestanswer;

	// 设置最佳答案
	@SuppressLint("HandlerLeak")
	private Handler setBestHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed before the switch, so it closes for every result code,
			// including unknown ones.
			progressDialog.dismiss(); // 隐藏进度框
			switch (msg.what) {
			case 1: // 设置成功
				Toast.makeText(QuestionDetailActivity.this, "设置最佳回答成功", Toast.LENGTH_SHORT).show();
				answer_ll_content.removeAllViews();
				getDataFromServie();
				break;
			case -1: // 网络异常
				Toast.makeText(QuestionDetailActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			// For code 2 the handler expects msg.obj to be the server's message String and shows
			// it as is.
			case 2: // 返回错误编码
				String info = (String) msg.obj;
				Toast.makeText(QuestionDetailActivity.this, info, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Set once a best answer is seen in addViewForAnswer and never cleared afterwards, so it lasts
	 * for the life of the activity across list rebuilds.
	 */
	private boolean isBest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_question_questiondetail);
		// The extras are read without null checks; later code calls dtail methods directly, so the
		// "questionDetail" extra must be present.
		dtail = (QuestionDetail) this.getIntent().getSerializableExtra("questionDetail");
		menuType = (MenuType) this.getIntent().getSerializableExtra("menuType");
		havebestanswer = getIntent().getIntExtra("havebestanswer", 0);
		// The answer bar is only made visible here when havebestanswer is 0 or missing; otherwise
		// it keeps its layout default.
		if (havebestanswer == 0) {
			ll_bottom.setVisibility(View.VISIBLE);
			ll_wolaihuida.setVisibility(View.VISIBLE);
		}
		progressDialog = new ProgressDialog(QuestionDetailActivity.this);
		progressDialog.setMessage("请稍候");
		progressDialog.setCancelable(false);
		// The request is started before the header is filled; answer rows are added later, when
		// handlerAnswer receives the result.
		getDataFromServie();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so for the question's owner this hides the answer bar even
		// when onCreate had just shown it. The ids are compared as strings because the stored uid
		// is a String.
		if (String.valueOf(dtail.getUid()).equals(LocalApplication.getInstance().sharereferences.getString("uid", ""))) {
			ll_bottom.setVisibility(View.GONE);
			ll_wolaihuida.setVisibility(View.GONE);
		}
	}

	/**
	 * Always requests page 1 with pageSize 10 for this question's id; there is no paging state in
	 * this class.
	 */
	private void getDataFromServie() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("qid", dtail.getId());
			obj.put("page", 1);
			obj.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The envelope is built by concatenation with msgType 123, then encoded with Base64Util
		// before sending.
		String param = "{msgType:123,param:" + obj.toString() + "}";

		// The hand-built envelope string is Base64-encoded using the platform default charset of
		// getBytes().
		String upmsg = Base64Util.base64Encode(param.getBytes());
		// A new request object is created on every call, bound to handlerAnswer, whose case 1
		// expects a List<Answer> in msg.obj.
		postQustion = new AsyncHttpPostQuestion(handlerAnswer);
		postQustion.setParams(upmsg);
		postQustion.getAnswers();
	}

	private void initData() {
		
		nameList = ListUtil.newArrayList();
		title_content.setText(dtail.getTitle());
		if (dtail.getNick() != null) {
			title_name.setText(dtail.getNick());
		} else if (dtail.getUname() != null) {
			title_name.setText(dtail.getUname());
		}
		title_time.setText(TimeFormat.timeFormat(dtail.getCreate_time()));
		if(StringUtil.isNotBlank(dtail.getContent())){
			if (dtail.getContent().contains(".png")) {
				// Example: for the content <img src="a/b.png">text, imgTmp[0] is <img src="a/b;
				// skipping its first 10 characters and adding .png gives a/b.png. txtTmp[1] is
				// text. Math.min keeps substring from throwing when the prefix is shorter than 10
				// characters.
				String[] imgTmp = dtail.getContent().split(".png");
				String[] txtTmp = dtail.getContent().split(">");
				String imgUrl = imgTmp[0].substring(Math.min(10, imgTmp[0].length()), imgTmp[0].length()) + ".png";
				content_img.setVisibility(View.VISIBLE);
				content_img.setTag(imgUrl);
				AsyncImageLoader.getInstance(this).loadBitmaps(ll_detail, content_img, imgUrl);
				// Text after the first > is shown only when there is such text; otherwise the
				// question has just the image.
				if (txtTmp.length>1) {
					question_content.setVisibility(View.VISIBLE);
					question_content.setText(txtTmp[1]);
				}
			} else {
				question_content.setVisibility(View.VISIBLE);
				question_content.setText(dtail.getContent());
			}
		}
		// The chip labels are collected in a fixed order (first name, alias name, menu type name),
		// and blank values are skipped, so the list holds 0 to 3 entries.
		if (dtail.getFirstName() != null && dtail.getFirstName().length() > 0) {
			nameList.add(dtail.getFirstName());
		}
		if (dtail.getAlias_name() != null && dtail.getAlias_name().length() > 0) {
			nameList.add(dtail.getAlias_name());
		}
		if (menuType != null && StringUtil.isNotBlank(menuType.getName())) {
			nameList.add(menuType.getName());
		}
		// Each chip slot is filled in order and any unused slots are hidden; with no labels the
		// whole chip row is hidden. The default branch cannot be reached because the list never
		// holds more than 3 entries.
		switch (nameList.size()) {
		case 0:
			ll_allBtn.setVisibility(View.GONE);
			break;
		case 1:
			first_btn.setText(nameList.get(0));
			re_two.setVisibility(View.GONE);
			re_three.setVisibility(View.GONE);
			break;
		case 2:
			first_btn.setText(nameList.get(0));
			second_btn.setText(nameList.get(1));
			re_three.setVisibility(View.GONE);
			break;
		case 3:
			first_btn.setText(nameList.get(0));
			second_btn.setText(nameList.get(1));
			third_btn.setText(nameList.get(2));
			break;

		default:
			break;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_ll_frqa_back:
			this.finish();
			break;
		case R.id.ll_wolaihuida:
			// When the user is not logged in, a toast is shown and the login screen opens after a
			// 1000 ms delay so the toast can be seen first.
			Boolean islogin = LocalApplication.getInstance().sharereferences.getBoolean("loginState", false);
			if (islogin) {
				ll_wolaihuida.setVisibility(View.GONE);
				fr_wolaihuida.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getApplicationContext(), "请先登录您的账号", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(QuestionDetailActivity.this, MyLoginActivity.class);
						startActivity(intent);
					}
				}, 1000);
			}
			break;
		case R.id.tv_qvxiao:
			if (fr_wolaihuida.getVisibility() == View.VISIBLE) {
				fr_wolaihuida.setVisibility(View.GONE);
				ll_wolaihuida.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_tijiao:
			// The reply panel is collapsed before the text is checked, so it closes even when the
			// text is empty. The EditText is not cleared, so the same text is still there when the
			// panel is reopened.
			if (fr_wolaihuida.getVisibility() == View.VISIBLE) {
				fr_wolaihuida.setVisibility(View.GONE);
				ll_wolaihuida.setVisibility(View.VISIBLE);
			}
			reportContent = et_wolaihuida.getEditableText().toString();
			if (reportContent.length() > 0) {
				upLoadReport();
			} else {
				Toast.makeText(getApplicationContext(), "回复不能为空。", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 网络请求 上传举报内容
	private void upLoadReport() {
		// The request is prepared on a background thread; its result comes back through
		// handlerReport, which refreshes the answers on code 1.
		new Thread(new Runnable() {

			@Override
			public void run() {
				postReport = new AsyncHttpPostReport(handlerReport);
				JSONObject obj = new JSONObject();
				try {
					obj.put("uid", dtail.getUid());
					obj.put("qid", dtail.getId());
					obj.put("source", 1);
					obj.put("content", reportContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String session = LocalApplication.getInstance().sharereferences.getString("session", "");
				String uid = LocalApplication.getInstance().sharereferences.getString("uid", "");
				// The session is quoted in the envelope while the uid is inserted unquoted. The
				// content sent is the reply text stored by onClick.
				String param = "{msgType:126,param:" + obj.toString() + ",session:'" + session + "',uid:" + uid + "}";

				String upmsg = Base64Util.base64Encode(param.getBytes());
				postReport.setParams(upmsg);
			}
		}).start();
	}

	// 这里动态添加内容
	@SuppressLint({ "InflateParams", "NewApi" })
	private void addViewForAnswer(final Answer answer) {
		// The row is inflated with no parent, so layout params from the item XML are not applied
		// until it is added to answer_ll_content.
		final LinearLayout answerView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.fragment_question_questiondetail_item, null);
		ImageView answer_head = (ImageView) answerView.findViewById(R.id.answer_head);
		TextView answer_name = (TextView) answerView.findViewById(R.id.answer_name);
		TextView answer_time = (TextView) answerView.findViewById(R.id.answer_time);
		TextView answer_content = (TextView) answerView.findViewById(R.id.answer_content);
		// These two fields are overwritten for each row, so after a rebuild they point at the
		// views of the last answer added.
		answer_name_nopic = (TextView) answerView.findViewById(R.id.answer_name_nopic);
		re_havepic = (RelativeLayout) answerView.findViewById(R.id.re_havepic);

		ImageView answer_bestBtn = (ImageView) answerView.findViewById(R.id.answer_bestBtn);
		FrameLayout fr_all_answer = (FrameLayout) answerView.findViewById(R.id.fr_all_answer);
		Button answer_btn_this = (Button) answerView.findViewById(R.id.answer_btn_this);

		// The best-answer button is only offered when the viewer owns the question.
		if (String.valueOf(dtail.getUid()).equals(LocalApplication.getInstance().sharereferences.getString("uid", ""))) {

			if (answer.getBest_answer() == 0) {
				// Once isBest is true, the button's visibility is left at the item layout default.
				// For best flags [0, 1, 0], the first row's button is made visible, the second row
				// sets isBest and hides its button, and the third row is left at the layout
				// default.
				if (isBest) {
				} else
					answer_btn_this.setVisibility(View.VISIBLE);
			} else {
				isBest = true;
				answer_btn_this.setVisibility(View.GONE);
			}

		} else {
			answer_btn_this.setVisibility(View.GONE);
		}
		answer_btn_this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the background thread starts;
				// setBestHandler dismisses it.
				progressDialog.show(); // 显示进度狂
				new Thread(new Runnable() {

					@Override
					public void run() {
						String uid = LocalApplication.getInstance().sharereferences.getString("uid", "");
						String session = LocalApplication.getInstance().sharereferences.getString("session", "");
						JSONObject json = new JSONObject();
						try {
							json.put("uid", uid);
							json.put("tqrId", answer.getId()); // 回复Id
							json.put("qId", answer.getQid());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This envelope also carries clientType 1. The uid comes from the
						// logged-in user, not from the answer.
						String param = "{msgType:125,session:'" + session + "',uid:" + uid + ",clientType:1,param:"
								+ json.toString() + "}";
						String codeParam = Base64Util.base64Encode(param.getBytes());
						postSetBest = new AsyncHttpPostSetBest(setBestHandler);
						postSetBest.setParams(codeParam);
					}
				}).start();

			}
		});
		// 设置头像
		if (answer.getHead() != null) {
			// The tag records the URL so the loader can match the image to this view.
			answer_head.setVisibility(View.VISIBLE);
			answer_head.setTag(answer.getHead());
			AsyncImageLoader.getInstance(this).loadBitmaps(answerView, answer_head, answer.getHead());
			if (answer.getNick() != null) {
				answer_name.setText(answer.getNick());
			} else {
				answer_name.setVisibility(View.GONE);
			}
		} else { // 没有则显示名字
			// Without a head image, the avatar block is hidden and the name falls back from nick,
			// to name, to a fixed anonymous label.
			re_havepic.setVisibility(View.GONE);
			answer_name_nopic.setVisibility(View.VISIBLE);

			if (answer.getNick() != null) {
				answer_name_nopic.setText(answer.getNick());
			} else if (answer.getNick() == null && answer.getName() != null) {
				answer_name_nopic.setText(answer.getName());
			} else if (answer.getNick() == null && answer.getName() == null) {
				answer_name_nopic.setText("匿名网友");
			}

		}

		if (answer.getCreate_time() != null) {
			answer_time.setText(TimeFormat.timeFormat(answer.getCreate_time()));
		} else {
			answer_time.setVisibility(View.GONE);
		}
		if (answer.getReplay_content() != null) {
			answer_content.setText(answer.getReplay_content());
		} else {
			answer_content.setVisibility(View.GONE);
		}

		// 判断是否是最佳答案
		if (answer.getBest_answer() == 1) {
			// Best answers get a badge and a highlighted background.
			answer_bestBtn.setVisibility(View.VISIBLE);
			fr_all_answer.setBackground(getResources().getDrawable(R.drawable.best_answer_bg));
			// 隐藏回答按钮
			if (ll_bottom.getVisibility() == View.VISIBLE && ll_wolaihuida.getVisibility() == View.VISIBLE) {
				// The answer bar is hidden only when both parts are currently visible, so a best
				// answer in the list removes the option to answer.
				ll_bottom.setVisibility(View.GONE);
				ll_wolaihuida.setVisibility(View.GONE);
			}

		}
		// 添加view到答案详情里
		answer_ll_content.addView(answerView);
	}
}
