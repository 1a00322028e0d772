/*
 * Lets the user write and submit a question: a description capped at 50 characters, an optional
 * kind picked from an eight-row sliding list, an optional car picked in BrandCarListActivity, an
 * optional text from ll_ll_et_first and an optional picture from the gallery or camera that is
 * cropped and saved as a local file. Every injected clickable view routes to onClick, which fills
 * these fields. The camera, gallery, crop and car-list results come back through onActivityResult.
 * On submit, TiWen runs on a worker thread and passes the collected values to AsyncHttpPostTiWen,
 * whose outcome returns through handlerask on the main thread.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.http.AsyncHttpPostTiWen;
import com.norvitix.util.ConstantsUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.StorageUtil;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class QuestionTiWenActicity extends FinalActivity {
	/**
	 * Maximum description length; afterTextChanged both shows it in num_tv and trims input beyond
	 * it.
	 */
	private final static int total = 50;
	@ViewInject(id = R.id.first_img)
	ImageView first_img;//提问的下拉箭头
	@ViewInject(id = R.id.num_tv)
	TextView num_tv;
	@ViewInject(id = R.id.ll_ll_et_first)
	EditText ll_ll_et_first;
	@ViewInject(id = R.id.ll_tv_second)
	TextView ll_tv_second;
	@ViewInject(id = R.id.ll_tv_third)
	TextView ll_tv_third;
	@ViewInject(id = R.id.ll_img_questions1)
	ImageView ll_img_questions1;
	@ViewInject(id = R.id.ll_img_questions2)
	ImageView ll_img_questions2;
	@ViewInject(id = R.id.ll_img_questions3)
	ImageView ll_img_questions3;
	@ViewInject(id = R.id.ll_img_questions4)
	ImageView ll_img_questions4;
	@ViewInject(id = R.id.ll_img_questions5)
	ImageView ll_img_questions5;
	@ViewInject(id = R.id.ll_img_questions6)
	ImageView ll_img_questions6;
	@ViewInject(id = R.id.ll_img_questions7)
	ImageView ll_img_questions7;
	@ViewInject(id = R.id.ll_img_questions8)
	ImageView ll_img_questions8;
	@ViewInject(id = R.id.re_pic)
	RelativeLayout re_pic;
	/**
	 * True while fr_ll_questionlist is shown; showContent and closeContent keep it in step, and
	 * the ll_re_third toggle and dispatchTouchEvent read it.
	 */
	private Boolean isShow = false;
	@ViewInject(id = R.id.et_content)
	EditText et_content;//提问的问题描述
	@ViewInject(id = R.id.fr_ll_questionlist)
	LinearLayout fr_ll_questionlist;
	@ViewInject(id = R.id.pic_third)
	ImageView pic_third;//提问上传的图片
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_WITH_DATA = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private AsyncHttpPostTiWen postTiWen;
	/**
	 * Built from path in TiWen only when a cropped picture has been saved; otherwise null is sent
	 * in its place.
	 */
	private File imgFile;
	private ProgressDialog progressDialog;
	/**
	 * Set true for a camera capture and false for a gallery pick, so saveCropAvator applies degree
	 * only to camera pictures.
	 */
	private boolean isFromCamera = false;// 区分拍照旋转
	private int degree = 0;
	/**
	 * 0 means no kind is selected; 1 to 8 match the rows ll_re_questions1 to ll_re_questions8, and
	 * the value is sent as is by TiWen.
	 */
	private int kindofquestion = 0;// 0-8
	/**
	 * The layout's original label of ll_tv_third, restored when the ticked kind is unticked.
	 */
	private CharSequence thirdText;
	/**
	 * Stays 0 until the car list returns a selection on request code 4.
	 */
	private Integer cppDetailId = 0;
	private Bitmap bitmap;
	/**
	 * Null means no picture will be uploaded; saveCropAvator sets it and the cancel button clears
	 * it.
	 */
	private String path;
	@ViewInject(id = R.id.ll_re_first, click = "onClick")
	RelativeLayout ll_re_first;
	@ViewInject(id = R.id.ll_ll_first, click = "onClick")
	LinearLayout ll_ll_first;//紧急程度总体
	@ViewInject(id = R.id.pic_first, click = "onClick")
	ImageView pic_first;//上传图片之图库
	@ViewInject(id = R.id.pic_second, click = "onClick")
	ImageView pic_second;//上传图片之拍照
	@ViewInject(id = R.id.btn_cancel, click = "onClick")
	Button btn_cancel;//取消按钮
	@ViewInject(id = R.id.btn_miss, click = "onClick")
	Button btn_miss;
	@ViewInject(id = R.id.ll_back, click = "onClick")
	LinearLayout ll_back;//返回按钮
	@ViewInject(id = R.id.ll_tijiao, click = "onClick")
	LinearLayout ll_tijiao;//提交按钮
	@ViewInject(id = R.id.ll_re_questions1, click = "onClick")
	RelativeLayout ll_re_questions1;//提问的问题种类区域1
	@ViewInject(id = R.id.ll_re_questions2, click = "onClick")
	RelativeLayout ll_re_questions2;//提问的问题种类区域2
	@ViewInject(id = R.id.ll_re_questions3, click = "onClick")
	RelativeLayout ll_re_questions3;//提问的问题种类区域3
	@ViewInject(id = R.id.ll_re_questions4, click = "onClick")
	RelativeLayout ll_re_questions4;//提问的问题种类区域4
	@ViewInject(id = R.id.ll_re_questions5, click = "onClick")
	RelativeLayout ll_re_questions5;//提问的问题种类区域5
	@ViewInject(id = R.id.ll_re_questions6, click = "onClick")
	RelativeLayout ll_re_questions6;//提问的问题种类区域6
	@ViewInject(id = R.id.ll_re_questions7, click = "onClick")
	RelativeLayout ll_re_questions7;//提问的问题种类区域7
	@ViewInject(id = R.id.ll_re_questions8, click = "onClick")
	RelativeLayout ll_re_questions8;//提问的问题种类区域8
	@ViewInject(id = R.id.ll_re_second, click = "onClick")
	RelativeLayout ll_re_second;//选车
	@ViewInject(id = R.id.ll_re_third, click = "onClick")
	RelativeLayout ll_re_third;//提问的问题种类
	private GestureDetector gestureDetector;//左右滑动手势
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_question_tiwen);
		// Captured right after the layout is set, before any kind row can overwrite the label.
		thirdText = ll_tv_third.getText();
		gestureDetector = new GestureDetector(this, onGestureListener);
		// Installs the character counter and length limit on the description box.
		iuputlisten();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("提交中，请稍候");
		// Not cancelable, so the user cannot dismiss it while the submit thread is running; only
		// handlerask dismisses it.
		progressDialog.setCancelable(false);
	}
	private void iuputlisten() {
		et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the full new text so afterTextChanged can test its length against total.
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				int numtoview = s.length();
				// Shows the current length against the limit, for example 12 characters gives
				// "12/50".
				num_tv.setText(numtoview + "/" + total);
				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();
				// Typing a 51st character at the end gives selectionStart = selectionEnd = 51, so
				// delete(50, 51) removes it and the cursor is put back at 50. Calling setText runs
				// this watcher again, but the text then has 50 characters and is not trimmed a
				// second time.
				if (temp.length() > total) {
					s.delete(selectionStart - 1, selectionEnd);
					et_content.setText(s);
					et_content.setSelection(total);
				}
			}
		});
	}
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only a fling whose horizontal travel is more than 150 pixels to the right closes the
			// kind list; other flings are consumed without effect.
			if (e2.getX() - e1.getX() > 150) {
				closeContent();
			}
			return true;
		}
	};
	/**
	 * Receives the clicks of every view injected with click = "onClick" and dispatches them by
	 * view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_tijiao:
			// A description that fails StringUtil.isNotBlank is refused with a toast and nothing
			// is sent.
			if (StringUtil.isNotBlank(et_content.getText().toString())) {
				// Shown on the main thread before the worker starts; it stays up until handlerask
				// gets a result.
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						TiWen();
					}
				}).start();
			} else {
				Toast.makeText(this, "请补充问题概要", Toast.LENGTH_SHORT).show();
			}
			break;
		//用于紧急程度更多的按钮点击
		case R.id.ll_re_first:
			// Opens the ll_ll_first panel and sets the arrow to its up image; btn_miss does the
			// reverse.
			first_img.setImageResource(R.drawable.norvitix_ic_self_up);
			if (ll_ll_first.getVisibility() == View.GONE) {
				ll_ll_first.setVisibility(View.VISIBLE);
			} 
			break;
		//选择图片按钮区域之图库
		case R.id.pic_first:
			// The gallery result arrives with request code 2 and is sent on to cropping.
			Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
			intentGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentGallery, PHOTO_PICKED_WITH_DATA);
			break;
		//选择图片按钮区域之拍照
		case R.id.pic_second:
			// The storage directory must exist before the camera writes ask.png into it.
			File dir = new File(ConstantsUtil.LOCAL_IMAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();// 创建照片的存储目录
			}
			Intent intentphoto = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			File photoFile = new File(ConstantsUtil.LOCAL_IMAGE_PATH, "ask.png");
			StorageUtil.putCameraOutput(this, intentphoto, photoFile);
			// The picture is read back from ask.png in onActivityResult under request code 1.
			startActivityForResult(intentphoto, CAMERA_WITH_DATA);
			break;
			//取消已选图片
		case R.id.btn_cancel:
			pic_third.setVisibility(View.GONE);
			// Clearing path means the next submit sends no picture, though the saved file stays on
			// disk.
			path = null;
			btn_cancel.setVisibility(View.GONE);
			break;
		case R.id.btn_miss:
			first_img.setImageResource(R.drawable.norvitix_ic_self_down);
			if (ll_ll_first.getVisibility() == View.VISIBLE) {
				ll_ll_first.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_re_second:
			Intent kindintent = new Intent(this, BrandCarListActivity.class);
			kindintent.putExtra("from", "TiWenActivity");
			// Request code 4 is handled in onActivityResult by reading the chosen car.
			this.startActivityForResult(kindintent,4);
			break;
		case R.id.ll_re_third:
			if (isShow) {
				closeContent();
			} else {
				showContent();
			}
			break;
		// Each kind row toggles its own tick, sets kindofquestion and puts the kind's name in
		// ll_tv_third when ticked or resets both when unticked, clears the other seven and closes
		// the list.
		case R.id.ll_re_questions1:
			// The other seven rows follow the same pattern with their own index and label.
			kindofquestion = 1;
			if (ll_img_questions1.getVisibility() == View.VISIBLE) {
				ll_img_questions1.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions1.setVisibility(View.VISIBLE);
				ll_tv_third.setText("选车");
			}
			ll_img_questions2.setVisibility(View.GONE);
			ll_img_questions3.setVisibility(View.GONE);
			ll_img_questions4.setVisibility(View.GONE);
			ll_img_questions5.setVisibility(View.GONE);
			ll_img_questions6.setVisibility(View.GONE);
			ll_img_questions7.setVisibility(View.GONE);
			ll_img_questions8.setVisibility(View.GONE);
			closeContent();
			break;
		case R.id.ll_re_questions2:
			kindofquestion = 2;
			if (ll_img_questions2.getVisibility() == View.VISIBLE) {
				ll_img_questions2.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions2.setVisibility(View.VISIBLE);
				ll_tv_third.setText("车型");
			}
			ll_img_questions1.setVisibility(View.GONE);
			ll_img_questions3.setVisibility(View.GONE);
			ll_img_questions4.setVisibility(View.GONE);
			ll_img_questions5.setVisibility(View.GONE);
			ll_img_questions6.setVisibility(View.GONE);
			ll_img_questions7.setVisibility(View.GONE);
			ll_img_questions8.setVisibility(View.GONE);
			closeContent();
			break;
		case R.id.ll_re_questions3:
			kindofquestion = 3;
			if (ll_img_questions3.getVisibility() == View.VISIBLE) {
				ll_img_questions3.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions3.setVisibility(View.VISIBLE);
				ll_tv_third.setText("报价");
			}
			ll_img_questions1.setVisibility(View.GONE);
			ll_img_questions2.setVisibility(View.GONE);
			ll_img_questions4.setVisibility(View.GONE);
			ll_img_questions5.setVisibility(View.GONE);
			ll_img_questions6.setVisibility(View.GONE);
			ll_img_questions7.setVisibility(View.GONE);
			ll_img_questions8.setVisibility(View.GONE);
			closeContent();
			break;
		case R.id.ll_re_questions4:
			kindofquestion = 4;
			if (ll_img_questions4.getVisibility() == View.VISIBLE) {
				ll_img_questions4.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions4.setVisibility(View.VISIBLE);
				ll_tv_third.setText("油耗");
			}
			ll_img_questions1.setVisibility(View.GONE);
			ll_img_questions2.setVisibility(View.GONE);
			ll_img_questions3.setVisibility(View.GONE);
			ll_img_questions5.setVisibility(View.GONE);
			ll_img_questions6.setVisibility(View.GONE);
			ll_img_questions7.setVisibility(View.GONE);
			ll_img_questions8.setVisibility(View.GONE);
			closeContent();
			break;
		case R.id.ll_re_questions5:
			kindofquestion = 5;
			if (ll_img_questions5.getVisibility() == View.VISIBLE) {
				ll_img_questions5.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions5.setVisibility(View.VISIBLE);
				ll_tv_third.setText("保险");
			}
			ll_img_questions1.setVisibility(View.GONE);
			ll_img_questions2.setVisibility(View.GONE);
			ll_img_questions3.setVisibility(View.GONE);
			ll_img_questions4.setVisibility(View.GONE);
			ll_img_questions6.setVisibility(View.GONE);
			ll_img_questions7.setVisibility(View.GONE);
			ll_img_questions8.setVisibility(View.GONE);
			closeContent();
			break;
		case R.id.ll_re_questions6:
			kindofquestion = 6;
			if (ll_img_questions6.getVisibility() == View.VISIBLE) {
				ll_img_questions6.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions6.setVisibility(View.VISIBLE);
				ll_tv_third.setText("汽车知识");
			}
			ll_img_questions1.setVisibility(View.GONE);
			ll_img_questions2.setVisibility(View.GONE);
			ll_img_questions3.setVisibility(View.GONE);
			ll_img_questions4.setVisibility(View.GONE);
			ll_img_questions5.setVisibility(View.GONE);
			ll_img_questions7.setVisibility(View.GONE);
			ll_img_questions8.setVisibility(View.GONE);
			closeContent();
			break;
		case R.id.ll_re_questions7:
			kindofquestion = 7;
			if (ll_img_questions7.getVisibility() == View.VISIBLE) {
				ll_img_questions7.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions7.setVisibility(View.VISIBLE);
				ll_tv_third.setText("信贷");
			}
			ll_img_questions1.setVisibility(View.GONE);
			ll_img_questions2.setVisibility(View.GONE);
			ll_img_questions3.setVisibility(View.GONE);
			ll_img_questions4.setVisibility(View.GONE);
			ll_img_questions5.setVisibility(View.GONE);
			ll_img_questions6.setVisibility(View.GONE);
			ll_img_questions8.setVisibility(View.GONE);
			closeContent();
			break;
		case R.id.ll_re_questions8:
			kindofquestion = 8;
			if (ll_img_questions8.getVisibility() == View.VISIBLE) {
				ll_img_questions8.setVisibility(View.GONE);
				kindofquestion = 0;
				ll_tv_third.setText(thirdText);
			} else {
				ll_img_questions8.setVisibility(View.VISIBLE);
				ll_tv_third.setText("养车费用");
			}
			ll_img_questions1.setVisibility(View.GONE);
			ll_img_questions2.setVisibility(View.GONE);
			ll_img_questions3.setVisibility(View.GONE);
			ll_img_questions4.setVisibility(View.GONE);
			ll_img_questions5.setVisibility(View.GONE);
			ll_img_questions6.setVisibility(View.GONE);
			ll_img_questions7.setVisibility(View.GONE);
			closeContent();
			break;
		}
	}
	/**
	 * 提问
	 */
	private void TiWen() {
		// An empty session is sent as is; the server's answer for an expired login is handled by
		// case -1 in handlerask.
		String strSession = LocalApplication.getInstance().sharereferences
				.getString("session", "");// 获取session
		String strUid = LocalApplication.getInstance().sharereferences
				.getString("uid", "1");
		// The request reports back through handlerask, which was created on the main thread, so
		// its results are handled there.
		postTiWen = new AsyncHttpPostTiWen(handlerask);
		// Sends the saved cropped picture only when path is set; the other parameters are
		// identical in both branches.
		if (path != null) {
			imgFile = new File(path);
			postTiWen.setParams(Integer.parseInt(strUid), cppDetailId,
					kindofquestion, et_content.getEditableText().toString(),
					ll_ll_et_first.getEditableText().toString(), strSession,
					imgFile);
		}else{
			postTiWen.setParams(Integer.parseInt(strUid), cppDetailId,
					kindofquestion, et_content.getEditableText().toString(),
					ll_ll_et_first.getEditableText().toString(), strSession,
					null);
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handlerask = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), "警告：您的登录信息已过期",
						Toast.LENGTH_SHORT).show();
				// Each stored login field is cleared with its own edit and commit before the login
				// screen opens, and this activity then finishes.
				LocalApplication.getInstance().sharereferences.edit()
						.putBoolean("loginState", false).commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("uid", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("session", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("sex", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("nick", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("headUrl", "").commit();
				LocalApplication.getInstance().sharereferences.edit()
						.putString("phone", "").commit();
				Intent intent = new Intent(QuestionTiWenActicity.this,
						MyLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "提交成功",
						Toast.LENGTH_SHORT).show();
				// Finishes after a successful submit; on failure the activity stays open so the
				// user can retry.
				finish();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "提交失败，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches reach the gesture detector only while the kind list is shown. Views still get
		// every event, but the detector's result becomes the return value.
		if (!isShow) {
			return super.dispatchTouchEvent(ev);
		} else {
			super.dispatchTouchEvent(ev);
			return gestureDetector.onTouchEvent(ev);
		}
	}
	public void showContent() {
		// Slides the list in from the right and marks it shown, so swipes can close it.
		fr_ll_questionlist.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.in_from_right));
		fr_ll_questionlist.setVisibility(View.VISIBLE);
		isShow = true;
	}
	public void closeContent() {
		// Used by the ll_re_third toggle, by every kind row after it is clicked, and by a
		// rightward fling.
		fr_ll_questionlist.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.out_to_right));
		fr_ll_questionlist.setVisibility(View.GONE);
		isShow = false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are 1 for the camera, 2 for the gallery, 3 (PHOTO_PICKED_WITH_DATA + 1)
		// for the crop and 4 for the car list, so each result has its own branch.
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				isFromCamera = true;
				File file = new File(ConstantsUtil.LOCAL_IMAGE_PATH, "ask.png");
				degree = BitmapUtil.readPictureDegree(file.getAbsolutePath());
				// The camera writes to the ask.png file passed as EXTRA_OUTPUT, so the result is
				// read from that file and not from data. The rotation is read from the full
				// capture here and applied after cropping in saveCropAvator. From API 24 the file
				// goes to the crop app as a FileProvider content URI.
				startImageAction(StorageUtil.getShareableUri(this, file), PHOTO_PICKED_WITH_DATA + 1);
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				isFromCamera = false;
				Uri uri = data.getData();
				// The gallery's content URI goes to the crop as is, and no rotation is applied
				// later because isFromCamera is false.
				startImageAction(uri, PHOTO_PICKED_WITH_DATA + 1);
			}
			break;
		case PHOTO_PICKED_WITH_DATA + 1:
			if (resultCode == RESULT_OK) {
				// Only a completed crop updates the preview and path; if it is cancelled, the
				// previous picture stays.
				saveCropAvator(data);
			}
			break;
		case 4:
			// The car list leaves its choice in LocalApplication.singleCarList and the shared
			// preference "cppDetailId"; element [1] of the first entry is shown as the car's
			// label.
			if(ListUtil.isNotEmpty(LocalApplication.singleCarList)){
				cppDetailId = LocalApplication.getInstance().sharereferences.getInt("cppDetailId", 0);
				ll_tv_second.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				ll_tv_second.setText(LocalApplication.singleCarList.get(0)[1]);
			}
			break;
		}
	}
	/**
	 * Asks a crop activity for a 1:1 crop and its result as a bitmap in the "data" extra, because
	 * return-data is true; the result comes back under requestCode.
	 */
	private void startImageAction(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The read grant lets the crop app open a FileProvider content URI of the camera's file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
	private void saveCropAvator(Intent data) {
		// Reads the small bitmap the crop returned in the intent; no file is read here.
		bitmap = (Bitmap) data.getParcelableExtra("data");
		// A capture with degree 90 is turned by 90 before preview and saving; gallery pictures and
		// a degree of 0 are left as they are.
		if (isFromCamera && degree != 0) {
			bitmap = BitmapUtil.rotateBitmap(degree, bitmap);
		}
		if (pic_third.getVisibility() == View.GONE) {
			pic_third.setVisibility(View.VISIBLE);
		}
		if (btn_cancel.getVisibility() == View.GONE) {
			btn_cancel.setVisibility(View.VISIBLE);
		}
		pic_third.setImageBitmap(bitmap);
		String filename = "ask_mini.png";
		// path is built by joining the directory and file name, so TiWen uploads the same file
		// that saveBitmap writes next.
		path = ConstantsUtil.LOCAL_IMAGE_PATH + filename;
		BitmapUtil.saveBitmap(ConstantsUtil.LOCAL_IMAGE_PATH, filename, bitmap,
				true);
		// Opens the ll_ll_first panel after a picture is chosen, as the ll_re_first click does.
		if (ll_ll_first.getVisibility() == View.GONE) {
			ll_ll_first.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last cropped bitmap, which pic_third may still show, once the activity is
		// destroyed.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
