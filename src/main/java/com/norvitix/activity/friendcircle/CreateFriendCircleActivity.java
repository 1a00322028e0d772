/*
 * Lets the user compose a post of text and pictures and publish it as one multipart request, with
 * the "type" extra (default 1) choosing the title and the posted type. Pictures arrive from the
 * album screen (request 444), either as one "camera" path or as a batch of paths. A background
 * thread scales and saves each batch path into the temp directory, then hands the results back
 * through handler on the main thread. pictures holds the files to upload and feeds the grid;
 * pictureSources holds album paths already taken, so repeats are skipped. Text or pictures turn
 * the submit text red, and backing out with content asks for confirmation through PromptDialog,
 * whose onConfirm finishes.
 */
package com.norvitix.activity.friendcircle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.DisplayCompleteGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑新鲜事
 * 
 */
public class CreateFriendCircleActivity extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, PictureGridAdapter.OnPictureDeleteListener,
		PromptDialog.PromptListener {

	private EditText contentEdit;
	private TextView countText;

	private DisplayCompleteGridView pictureGrid;
	private PictureGridAdapter pictureAdapter;
	/**
	 * Local file paths uploaded as file1, file2 and so on; the adapter holds this same list
	 * object, so each change must be followed by notifyDataSetChanged.
	 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * onDelete removes the same index here as in pictures, so it relies on both lists lining up by
	 * position.
	 */
	private List<String> pictureSources = new ArrayList<String>();// 保存不重复的图片来源

	/**
	 * Written by the copy thread for each saved picture and read by the camera branch to locate
	 * the taken photo.
	 */
	private String photoFileName;
	private int type;// 1:优惠信息，否则:一起吐槽
	/**
	 * A new dialog is built each time back is pressed with content present.
	 */
	private PromptDialog exitDialog;

	/**
	 * Assigned in initUIAcionBar, not initViews; onTextChanged and updateSubmitColor both recolor
	 * it.
	 */
	private TextView submitText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_friend_circle);

		type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			initUIAcionBar("优惠信息");
		} else {
			initUIAcionBar("一起吐槽");
		}

		initViews();
		initListeners();

		// Built after initViews because it is attached to pictureGrid; it receives the pictures
		// list itself, not a copy.
		pictureAdapter = new PictureGridAdapter(mContext, pictures, this);
		pictureGrid.setAdapter(pictureAdapter);

	}

	/**
	 * Replaces the base action bar with a custom view whose back and submit views both route to
	 * onClick here. onCreate calls it before any text can change, so submitText exists by the time
	 * onTextChanged runs.
	 */
	@Override
	public void initUIAcionBar(String title) {
		actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		View view = getLayoutInflater().inflate(
				R.layout.create_circle_actionbar, null);
		actionBar.setCustomView(view);

		View backView = view
				.findViewById(R.id.create_circle_actionbar_back_layout);
		backView.setOnClickListener(this);

		submitText = (TextView) view
				.findViewById(R.id.create_circle_actionbar_submit);
		submitText.setOnClickListener(this);

		TextView title_TextView = (TextView) view
				.findViewById(R.id.create_circle_actionbar_title);
		title_TextView.setText(title);
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.create_friend_circle_edit);
		countText = (TextView) findViewById(R.id.create_friend_circle_num);

		pictureGrid = (DisplayCompleteGridView) findViewById(R.id.create_friend_circle_gridview);
	}

	private void initListeners() {
		contentEdit.addTextChangedListener(this);

		pictureGrid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick is not called, so only these two ids react to clicks.
		switch (v.getId()) {
		case R.id.create_circle_actionbar_back_layout:
			onBackPressed();
			break;
		case R.id.create_circle_actionbar_submit:
			submit();
			break;
		}
	}

	/**
	 * 发送
	 */
	private void submit() {
		// The request is sent even with empty text and no pictures. Files are keyed by position:
		// three pictures become file1, file2 and file3 in list order. The token falls back to an
		// empty string.
		this.showProcessDilaog();
		NetworkRequest request = NetworkRequest.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token",
				LocalApplication.getInstance().prefs.getString("token", ""));
		params.put("type", type + "");
		params.put("message", contentEdit.getText().toString());

		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < pictures.size(); i++) {
			files.put("file" + (i + 1), new File(pictures.get(i)));
		}

		request.fetchWithCallback(ApiEndpoints.fcircleNewPublishUrl, params, files,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object data) {
						showToast("发帖成功");
						dissmissDialog();
						// The "com.circle_list.refresh" broadcast goes out before finish so a
						// listening list screen can reload.
						Intent intent = new Intent("com.circle_list.refresh");
						sendBroadcast(intent);
						finish();
					}

					@Override
					public void onFailure(String msg) {
						showToast(msg);
						dissmissDialog();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Text that is empty after trimming, with no pictures, closes at once after hiding the
		// keyboard; anything else asks first.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
				&& pictures.size() == 0) {
			hiddenSoftInputmethod(contentEdit);
			this.finish();
		} else {
			exitDialog = new PromptDialog(mContext, "是否退出圈子编辑？", this);
			exitDialog.show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Receives the message from the album copy thread so adding the batch (obj: its copies, then
	 * their album sources) to pictures and pictureSources, the grid refresh, button color and
	 * dialog dismissal run on the thread that owns the views. msg.what is not checked.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Index 0 holds the saved copies and index 1 their album sources, matching the array
			// the copy thread builds.
			Object[] lists = (Object[]) msg.obj;
			pictures.addAll((List<String>) lists[0]);
			pictureSources.addAll((List<String>) lists[1]);
			pictureAdapter.notifyDataSetChanged();

			updateSubmitColor();

			dissmissDialog();
		}
	};

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The count uses the untrimmed length, so "abc " shows 4/140.
		countText.setText(contentEdit.getText().toString().length() + "/140");
		// 有内容或图片时提交按钮为红色，否则为灰色
		if (contentEdit.getText().toString().trim().length() < 1
				&& pictures.size() <= 0) {
			submitText.setTextColor(getResources().getColor(R.color.gray_color));
		} else {
			submitText.setTextColor(getResources().getColor(R.color.red));
		}

		// The toast fires only when the length is exactly 140, not above it.
		if (contentEdit.getText().toString().length() == 140) {
			showToast("最大内容字数为140字");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no pictures any tap opens the album. With 1 to 8, only position equal to the count
		// (the cell past the last picture) opens it and other cells open the viewer. With 9 or
		// more, every tap opens the viewer.
		if (pictures.size() == 0) {
			// Request code 1 is answered in onRequestPermissionsResult, which opens the album when
			// the permission is granted.
			if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(CreateFriendCircleActivity.this, new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
			} else {
				AlbumHelper.init(CreateFriendCircleActivity.this);
				Intent intent = new Intent(mContext, PhotoWallActivity.class);
				// The album screen is told how many pictures are already chosen.
				intent.putExtra("number", pictures.size());
				startActivityForResult(intent, 444);
			}
		} else if (pictures.size() < 9) {
			if (position == pictures.size()) {
				if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(CreateFriendCircleActivity.this, new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
				} else {
					AlbumHelper.init(CreateFriendCircleActivity.this);
					Intent intent = new Intent(mContext,
							PhotoWallActivity.class);
					intent.putExtra("number", pictures.size());
					startActivityForResult(intent, 444);
				}
			} else {
				// The viewer receives every picture wrapped as a CarStylePicture whose url is the
				// local path, starts at the tapped index, and gets isDelete false.
				Intent intent = new Intent();
				intent.setClass(mContext, ImageScanAction.class);
				intent.putExtra("index", position);

				List<CarStylePicture> styles = new ArrayList<CarStylePicture>();
				for (int i = 0; i < pictures.size(); i++) {
					CarStylePicture csp = new CarStylePicture();
					csp.setUrl(pictures.get(i));
					styles.add(csp);
				}
				intent.putExtra("list", (Serializable) styles);
				intent.putExtra("isDelete", false);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, ImageScanAction.class);
			intent.putExtra("index", position);

			List<CarStylePicture> styles = new ArrayList<CarStylePicture>();
			for (int i = 0; i < pictures.size(); i++) {
				CarStylePicture csp = new CarStylePicture();
				csp.setUrl(pictures.get(i));
				styles.add(csp);
			}
			intent.putExtra("list", (Serializable) styles);
			intent.putExtra("isDelete", false);
			startActivity(intent);
		}
	}

	@Override
	public void onDelete(int position) {
		// The source is removed first, then the picture at the same index; the grid and the submit
		// color are refreshed afterwards.
		pictureSources.remove(position);
		pictures.remove(position);

		updateSubmitColor();
		pictureAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 555:// 拍照
			if (resultCode == RESULT_OK) {
				// Camera result: the photo is rescaled to the screen size, corrected by
				// readDegree, and saved over the same file. It is added to pictures only, and a
				// FileNotFoundException is just logged.
				String fileName = LocalApplication.tempDir + File.separator
						+ photoFileName;
				Bitmap tempBitmap;
				try {
					tempBitmap = BitmapUtils.scaleBitmap(fileName,
							BitmapUtils.readDegree(fileName), mApp.screenWidth,
							mApp.screenHeight);

					BitmapUtils.saveBitmap(tempBitmap, fileName, fileName,
							mApp.screenWidth, mApp.screenHeight);
					pictures.add(fileName);

					pictureAdapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case 444:// 相册
			if (resultCode == RESULT_OK && data != null) {
				String camera = data.getStringExtra("camera");
				// A non-empty "camera" extra is a single path added to both lists as is, with no
				// copy made.
				if (!TextUtils.isEmpty(camera)) {
					pictures.add(camera);

					updateSubmitColor();

					pictureSources.add(camera);
					pictureAdapter.notifyDataSetChanged();
				} else {
					int code = data.getIntExtra("code", -1);
					// Only code 100 carries a batch under "paths"; any other code is ignored.
					if (code == 100) {
						final List<String> tempLists = data
								.getStringArrayListExtra("paths");

						// Closed by handler once the thread has posted its batch.
						this.showProcessDilaog();
						// Decoding and saving run off the main thread into the batch's own lists;
						// the handler adds them to pictures and pictureSources, which the grid
						// reads, on the main thread. Paths already in pictureSources are skipped,
						// so picking the same image again adds nothing. Each copy is named by the
						// current time in milliseconds plus ".jpg".
						final List<String> added = new ArrayList<String>();
						final List<String> sources = new ArrayList<String>();
						new Thread() {
							public void run() {
								for (String str : tempLists) {
									// Checking both lists also skips repeats within one batch: for
									// paths [a, b, a] with a already taken, only b is processed.
									if (!pictureSources.contains(str) && !sources.contains(str)) {
										try {
											photoFileName = System
													.currentTimeMillis()
													+ ".jpg";
											String fileName = LocalApplication.tempDir
													+ File.separator
													+ photoFileName;
											Bitmap tempBitmap = BitmapUtils
													.scaleBitmap(
															str,
															BitmapUtils
																	.readDegree(str),
															mApp.screenWidth,
															mApp.screenHeight);
											BitmapUtils.saveBitmap(tempBitmap,
													fileName, str,
													mApp.screenWidth,
													mApp.screenHeight);
											// Attributes are copied from the source image to the
											// saved copy after the bitmap is written.
											BitmapUtils.copyAttributes(str, fileName);
											added.add(LocalApplication.tempDir
													+ File.separator
													+ photoFileName);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
										// The source is recorded whether or not the copy
										// succeeded, so the same path is not tried again in this
										// batch.
										sources.add(str);
									}
								}

								// Posted after the loop even when nothing was added, so the
								// progress dialog is closed in every case.
								Message m = handler.obtainMessage();
								m.what = 1;
								m.obj = new Object[] { added, sources };
								m.sendToTarget();
							};
						}.start();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private boolean isRuntimePermissionNeeded() {
		// True on API 23 and later, above LOLLIPOP_MR1 (22).
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	private boolean hasPermission(String permission) {
		// Below API 23 permissions are granted at install, so this returns true without calling
		// checkSelfPermission, which exists only from API 23.
		return !isRuntimePermissionNeeded()
				|| this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// Only request code 1 is handled. An empty grantResults, as when the request is
			// interrupted, does nothing.
			if (grantResults != null && grantResults.length != 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AlbumHelper.init(CreateFriendCircleActivity.this);
					Intent intent = new Intent(mContext, PhotoWallActivity.class);
					intent.putExtra("number", pictures.size());
					startActivityForResult(intent, 444);
				} else {
					boolean showRequestPermission = ActivityCompat
							.shouldShowRequestPermissionRationale(CreateFriendCircleActivity.this,
									Manifest.permission.READ_EXTERNAL_STORAGE);
					// A rationale flag of false after a denial is taken to mean the request will
					// not be shown again, so the user is sent to settings.
					if (!showRequestPermission) {
						Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
		}

	}

	@Override
	public void onConfirm() {
		// Called by PromptDialog when the exit is confirmed; it finishes without hiding the
		// keyboard.
		finish();
	}

	/**
	 * 有内容或图片时提交按钮为红色，否则为灰色
	 */
	private void updateSubmitColor() {
		// Same rule as onTextChanged; it is called after picture list changes because those do not
		// fire the text watcher.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			if (pictures.size() == 0) {
				submitText.setTextColor(getResources().getColor(R.color.gray_color));
			} else {
				submitText.setTextColor(getResources().getColor(R.color.red));
			}
		} else {
			submitText.setTextColor(getResources().getColor(R.color.red));
		}
	}

}
