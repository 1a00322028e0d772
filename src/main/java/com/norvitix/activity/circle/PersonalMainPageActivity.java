/*
 * Shows one user's circle posts in a paged pull-to-refresh list whose header holds that user's
 * cover image, avatar and nickname, and lets the logged-in owner replace the cover. onRefresh and
 * onLoadMore set pageNum and call loadCircleList, which replaces or extends circleList and
 * refreshes the header from the returned CircleDataBean. Changing the cover runs as a chain: menu
 * item, storage permission check, album picker (request 445), scaled copy on a worker thread,
 * imageHandler, system crop (request 3), saveCroppedImage, then uploadAvatar. Adapter callbacks
 * for delete, like and comment send a request and patch circleList locally. A
 * "com.circle_list.refresh" broadcast reloads page 1 through a receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.norvitix.activity.circle;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.CircleReplyDialog;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CircleBean;
import com.norvitix.entity.CircleCommentBean;
import com.norvitix.entity.CircleDataBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.BottomMenuDialog;
import com.norvitix.view.xlistview.XListView;
import com.norvitix.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is passed as the listener to the adapter, the reply dialog, the bottom menu
 * and the list, so all their callbacks land in the methods below.
 */
public class PersonalMainPageActivity extends BaseActivity implements CircleAdapter.CircleActionListener, CircleReplyDialog.ReplyCallback, BottomMenuDialog.OnItemSelectedListener, XListView.XListViewListener{
    private View headView;
	private ImageView headImage;
	private ImageView headPic;
	private TextView headName;
	private ImageView writeImage;
	
	private XListView listView;
	private CircleAdapter circleAdapter;

	/**
	 * Whose posts are shown; read from the "uid" intent extra and sent with every list request.
	 */
	private String uid;
	
	/**
	 * The code edits this list in place and then calls notifyDataSetChanged, rather than giving
	 * the adapter a new list.
	 */
	private List<CircleBean> circleList = new ArrayList<CircleBean>();
	/**
	 * Replaced after each successful load; until the first load its userInfo is null, which keeps
	 * the cover menu closed in onClick.
	 */
	private CircleDataBean circleData = new CircleDataBean();
	/**
	 * One-based page index: reset to 1 on refresh, raised on load-more, and lowered again when a
	 * later page fails.
	 */
	private int pageNum = 1;
	
	private BottomMenuDialog coverDialog;
	private List<String> menuItems = new ArrayList<String>();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_main_page);
		initUIAcionBar("个人主页");
		uid = this.getIntent().getStringExtra("uid");
		initViews();
		initListeners();
		registerRefreshReceiver();
		initCoverDialog();
		listView.addHeaderView(headView);
		circleAdapter = new CircleAdapter(mContext, circleList, this);
		listView.setAdapter(circleAdapter);
		listView.startRefresh();
	}

	private void initViews() {
		headView = View.inflate(mContext, R.layout.activity_personal_main_page_head, null);
		headImage = (ImageView) headView.findViewById(R.id.personal_head_image);
		headName = (TextView) headView.findViewById(R.id.personal_head_name);
		headPic = (ImageView) headView.findViewById(R.id.personal_head_headpic);
		// These two views come from the activity layout, not from headView.
		writeImage = (ImageView) findViewById(R.id.personal_main_page_write_image);
		listView = (XListView) findViewById(R.id.personal_main_page_listview);
	}
	
	private void initListeners() {
		listView.setXListViewListener(this);
		// Load-more starts off and is turned on only after a page returns a full 10 items.
		listView.setPullLoadEnable(false);
		headImage.setOnClickListener(this);
		writeImage.setOnClickListener(this);
	}
	
	private void initCoverDialog() {
		// The menu has only this entry, so onItemSelected ignores the position it is given.
		menuItems.add("更换相册封面");
		coverDialog = new BottomMenuDialog(mContext, menuItems, this, R.color.black_1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.personal_head_image:
				// Only the owner gets the menu: the loaded profile's uid must equal the stored
				// uid, which falls back to "0" when nothing is stored.
				if (circleData.userInfo != null && circleData.userInfo.uid.equals(mApp.preferences.getString("uid", "0"))) {
					coverDialog.show();
				}
				break;
			case R.id.personal_main_page_write_image:
				// An empty stored token counts as not logged in.
				if(TextUtils.isEmpty(mApp.preferences.getString("token", ""))){
					showToast("请先登录");
				}else{
					startActivity(new Intent(mContext, CreateCircleActivity.class));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		loadCircleList();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		loadCircleList();
	}
	
	private void loadCircleList(){
		showProcessDilaog();
		HashMap params = new HashMap<>();
		params.put("uid", uid);
		params.put("pageNum", pageNum);
		// Page size 10 must stay in step with the size check on the result below.
		params.put("pageSize", 10);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcirclePersonUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object paramObject) {
				LogUtils.debug("TAG", paramObject.toString());
				dissmissDialog();
				try {
					JSONObject json = new JSONObject(paramObject.toString());
					circleData = JSON.parseObject(json.getJSONObject("info").toString(), CircleDataBean.class);
					// Page 1 replaces the list; later pages are appended to it.
					if(pageNum == 1){
						circleList.clear();
					}
					circleList.addAll(circleData.fcircleList);
					circleAdapter.notifyDataSetChanged();
					// A short page means no more data: 7 items turn load-more off, while exactly
					// 10 leave it on, and if nothing is left the next request returns 0 items and
					// turns it off then.
					if(circleData.fcircleList.size() < 10){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					listView.stopRefresh();
					listView.stopLoadMore();
					// The divisor equals 75/42, the crop box ratio set in cropImage; for a 1080 px
					// wide screen the height is 1080 / 1.7857 = 604.8, cast to 604.
					RelativeLayout.LayoutParams headImageParams = new RelativeLayout.LayoutParams(mApp.screenWidth, (int) (mApp.screenWidth / 1.7857142857142858));
					headImage.setLayoutParams(headImageParams);
					ImageDisplayUtils.displayUnscaled(headImage, circleData.bg);
					ImageDisplayUtils.displayUnscaled(headPic, circleData.userInfo.head);
					headName.setText(circleData.userInfo.nick);
				} catch (JSONException e) {
					e.printStackTrace();
					// Roll back the page so the next load-more asks for the same page again
					// instead of skipping it.
					if (pageNum > 1) {
						pageNum--;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				dissmissDialog();
				showToast(errorMsg);
				// Same rollback as for a parse failure; a refresh keeps pageNum at 1.
				if (pageNum > 1) {
					pageNum--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	@Override
	public void onItemSelected(int position) {
		//判断是否有读SD卡的权限
		if (checkPermission(READ_EXTERNAL_STORAGE)) {
			AlbumHelper.init(PersonalMainPageActivity.this);
			Intent intent = new Intent(mContext, PhotoWallActivity.class);
			intent.putExtra("number", selectedPaths.size());
			intent.putExtra("isRadio", true);
			// Request code 445 is handled in onActivityResult; "isRadio" asks the picker for a
			// single selection.
			startActivityForResult(intent, 445);
		} else {
			// Request code 1 is handled in onRequestPermissionsResult, which opens the same picker
			// once the permission is granted.
			ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 1);
		}
	}
	
	/**
	 * Set from the picked file's orientation in imageHandler and applied in saveCroppedImage only
	 * when needRotate is true.
	 */
	private int rotateDegree = 0;
	private boolean needRotate = false;// 是否需要调整旋转角
	private List<String> selectedPaths = new ArrayList<>();
	
	@Override  
    protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
			case 3:
				// Crop result. A non-null photoUri lets a null result intent through, because
				// saveCroppedImage then reads the crop output from cropUri.
				if (data != null || photoUri != null) {
					if (resultCode == RESULT_OK) {
						saveCroppedImage(data);
						if (circleImagePath != null) {
							uploadAvatar(circleImagePath);
						}
					}
				} else {
					showToast("剪切失败");
				}
				break;
			case 445:
				if (resultCode == RESULT_OK && data != null) {
					// A path to a camera photo is used as is, without the scaled copy made for
					// album picks.
					final String photoName = data.getStringExtra("camera");// 拍照返回的照片
					if (!TextUtils.isEmpty(photoName)) {// 如果是拍摄的图片
						photoPath = photoName;
						Message msg = imageHandler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					} else if (data.getIntExtra("code", -1) == 100) {// 选择图片
						final ArrayList<String> pathsTemp = data.getStringArrayListExtra("paths");
						showProcessDilaog();
						// Decoding and saving run off the main thread; the result goes back
						// through imageHandler, which then starts the crop on the main thread.
						new Thread() {

							public void run() {
								Iterator paths = pathsTemp.iterator();
								while (paths.hasNext()) {
									String path = (String) paths.next();
									// Paths already in selectedPaths are skipped.
									if (!selectedPaths.contains(path)) {
										try {
											// Timestamp names keep copies apart; if several paths
											// come back, photoPath ends at the last file written.
											fileName = System.currentTimeMillis() + ".jpg";
											String outputName = LocalApplication.tempDir + File.separator + fileName;
											BitmapUtils.saveBitmap(BitmapUtils.decodeSampledBitmap(path, BitmapUtils.readPictureDegree(path), mApp.screenWidth, mApp.screenHeight), outputName, path, mApp.screenWidth, mApp.screenHeight);
											BitmapUtils.copyAttributes(path, outputName);
											photoPath = LocalApplication.tempDir + File.separator + fileName;
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
								// Sent even if every copy failed; imageHandler returns early when
								// photoPath is still null.
								Message msg = imageHandler.obtainMessage();
								msg.what = 1;
								msg.sendToTarget();
							}
						}.start();
					}
				}
				break;
		}
	}
	
	private String circleImagePath;// 裁剪后保存的封面图片路径
	private String fileName;
	private Uri cropUri;
	/**
	 * Both crop and content-picker modes write to the same fixed cache file circle.jpg, so each
	 * crop overwrites the last; the result arrives in onActivityResult under requestCode.
	 */
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode, boolean isCrop) {
		LocalApplication.getInstance().initStorageDirs();
		String outputfile = LocalApplication.cacheDir + "/" + "circle" + ".jpg";
		cropUri = Uri.fromFile(new File(outputfile));
		Intent intent = null;
		if (isCrop) {
			intent = new Intent("com.android.camera.action.CROP");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		}
		// The read grant lets the crop app open the FileProvider content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 75);// 裁剪框比例
		intent.putExtra("aspectY", 42);
		intent.putExtra("outputX", outputX);// 输出图片大小
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri); // 传入目标文件
		// With return-data, the cropped bitmap may come back in the extras. saveCroppedImage
		// prefers that and reads cropUri only when the extras hold no bitmap.
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Sets circleImagePath only after the bitmap is saved; any failure leaves it null, and
	 * onActivityResult then skips the upload.
	 */
	private void saveCroppedImage(Intent data) {
		circleImagePath = null;
		try {
			Bundle extras = data != null ? data.getExtras() : null;
			Bitmap mBitmap = null;

			if (extras != null) {
				mBitmap = extras.getParcelable("data");
			}
			if (mBitmap == null) {
				// cropUri is set by cropImage, so this fallback needs cropImage to have run
				// earlier in this activity instance.
				InputStream in = getContentResolver().openInputStream(cropUri);
				try {
					mBitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
			Log.i("life", "avatar - bitmap = " + mBitmap);
			if (mBitmap != null) {
				if (needRotate && rotateDegree != 0) {
					mBitmap = BitmapUtil.rotateBitmap(rotateDegree, mBitmap);
				}
				// The path is built from the same directory and name that saveBitmap writes to on
				// the next line, so the upload reads this file.
				circleImagePath = ApiEndpoints.imageDirUrl +"CircleImage.jpg" ;
				BitmapUtil.saveBitmap(ApiEndpoints.imageDirUrl, "CircleImage.jpg", mBitmap, true);
				// The bitmap is not used after saving, so it is recycled here.
				if( mBitmap != null && !mBitmap.isRecycled()){
					mBitmap.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			circleImagePath = null;
		}
	}
	
	/**
	 * Multipart upload: the token goes as a parameter and the file under "file". The "info" string
	 * in the reply is loaded into headImage as the new cover; circleData.bg is left as it was.
	 */
	private void uploadAvatar(String filepath) {
		showProcessDilaog();
		NetworkRequest networkRequest = NetworkRequest.getInstance();
		HashMap fetchParams = new HashMap();
		fetchParams.put("token", mApp.preferences.getString("token", ""));
		HashMap fetchFiles = new HashMap();
		fetchFiles.put("file", new File(filepath));
		networkRequest.fetchWithCallback(ApiEndpoints.fcircleSetBackgroundUrl, fetchParams, fetchFiles, new ResponseCallback() {
			public void onSuccess(Object o) {
				dissmissDialog();
				try {
					JSONObject rep = new JSONObject(o.toString());
					String headUrl = rep.getString("info");
					ImageDisplayUtils.displayUnscaled(headImage, headUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(String s) {
				showToast(s);
				dissmissDialog();
			}
		});
	}
	/**
	 * Sends the delete only; the caller drops the post from circleList right away, without waiting
	 * for this reply.
	 */
	private void deleteCircle(String fcid) {
		showProcessDilaog();
		HashMap params = new HashMap<>();
		params.put("token", mApp.preferences.getString("token", ""));
		params.put("fcid", fcid);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleDeleteUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object paramObject) {
				LogUtils.debug("TAG", paramObject.toString());
				dissmissDialog();
				try {
					JSONObject json = new JSONObject(paramObject.toString());
					showToast(json.getString("info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				dissmissDialog();
				showToast(errorMsg);
			}
		});
	}
	
	/**
	 * 点赞取消赞接口
	 * @param fcid 点赞目标id
	 * @param type 0:取消赞 1:点赞
	 * */
	private void praiseCircle(final String fcid, final int type){
		showProcessDilaog();
		HashMap params = new HashMap<>();
		params.put("token", mApp.preferences.getString("token", ""));
		params.put("fcid", fcid);
		params.put("op", type);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleZanUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object paramObject) {
				LogUtils.debug("TAG", paramObject.toString());
				dissmissDialog();
				try {
					JSONObject json = new JSONObject(paramObject.toString());
					showToast(json.getString("info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The local like state is changed after any success, even if the reply failed to
				// parse; type 0 lowers zan_count and type 1 raises it.
				for(CircleBean bean : circleList){
					if(bean.fcid.equals(fcid)){
						switch (type) {
							case 0:
								bean.is_zan = 0;
								bean.zan_count--;
								break;
							case 1:
								bean.is_zan = 1;
								bean.zan_count++;
								break;
							default:
								break;
						}
					}
				}
				circleAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorMsg) {
				dissmissDialog();
				showToast(errorMsg);
			}
		});
	}
	
	/**
	 * 添加评论接口
	 * @param content 添加的文字评论内容
	 * */
	private void submitComment(final String fcid, final String content){
		showProcessDilaog();
		HashMap params = new HashMap<>();
		params.put("token", mApp.preferences.getString("token", ""));
		params.put("fcid", fcid);
		params.put("message", content);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleCommentUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object paramObject) {
				LogUtils.debug("TAG", paramObject.toString());
				dissmissDialog();
				showToast("评论成功");
				// commentDialog was created in onComment, which is how a submit reaches this
				// method.
				if(commentDialog.isShowing()){
					commentDialog.dismiss();
				}
				// The draft is cleared on success and on failure, so the next dialog opens empty.
				commentDraft = "";
				try {
					JSONObject json = new JSONObject(paramObject.toString());
					CircleCommentBean comment = JSON.parseObject(json.getJSONObject("info").toString(), CircleCommentBean.class);
					// Filled in locally so the new comment can be shown at once; create_time is
					// milliseconds since the epoch as a string.
					comment.create_time = "" + System.currentTimeMillis();
					comment.head = mApp.preferences.getString("headUrl", "");
					comment.nick = mApp.preferences.getString("nick", "");
					for(int i=0; i<circleList.size(); i++){
						if(circleList.get(i).fcid.equals(fcid)){
							circleList.get(i).comment_count++;
							// The new comment goes in at index 0, at the top of that post's
							// comments.
							circleList.get(i).commentList.add(0, comment);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				circleAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorMsg) {
				dissmissDialog();
				showToast(errorMsg);
				commentDraft = "";
			}
		});
	}

	@Override
	public void onDeleteCircle(String fcid) {
		// The post leaves the list before the server answers and is not put back if the delete
		// fails.
		deleteCircle(fcid);
		CircleBean deleteBean = new CircleBean();
		for(CircleBean bean : circleList){
			if(bean.fcid.equals(fcid)){
				deleteBean = bean;
			}
		}
		circleList.remove(deleteBean);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onZanChanged(String fcid, int type) {
		praiseCircle(fcid, type);
	}

	private String commentDraft = "";//评论草稿
	private CircleReplyDialog commentDialog;
	@Override
	public void onComment(String fcid) {
		commentDialog = new CircleReplyDialog(mContext, fcid, "请输入评论内容", commentDraft, this);
		commentDialog.show();
		// Shows the keyboard 200 ms after the dialog opens; the timer cancels itself once its task
		// has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showKeyBoard();
				timer.cancel();
			}
		}, 200);
	}
	
	@Override
	public void onShare(String shareLink, String title) {
		Intent intent = new Intent(mContext, ShareAction.class);
		intent.putExtra("type", 1);
		intent.putExtra("title", title);
		intent.putExtra("url", shareLink);
		mContext.startActivity(intent);
	}
	
	private boolean isAboveMarshmallow() {
		// Above 22 means API 23 and later, where storage permission is granted at runtime.
		return Build.VERSION.SDK_INT > 22;
	}
	
	private Uri photoUri = null;
	
	private boolean checkPermission(String promission) {
		// Before API 23 permissions are granted at install, so the check passes.
		if (!isAboveMarshmallow() || checkSelfPermission(promission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if(grantResults != null && grantResults.length != 0){
					boolean storageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if (storageGranted) {
						AlbumHelper.init(PersonalMainPageActivity.this);
						Intent intent = new Intent(mContext, PhotoWallActivity.class);
						intent.putExtra("number", selectedPaths.size());
						intent.putExtra("isRadio", true);
						startActivityForResult(intent, 445);
					} else {
						// A denial with no rationale to show means the user has blocked the
						// request, so the toast points to system settings.
						if(!ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)){
							Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			default:
		}
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.circle_list.refresh"))
				onRefresh();
		}
	};

	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.circle_list.refresh");
		// Registered on mContext; onDestroy unregisters it through the same context.
		intentFilter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(refreshReceiver, intentFilter);
	}

	private void unregisterRefreshReceiver() {
		if (refreshReceiver != null)
			mContext.unregisterReceiver(refreshReceiver);
	}
	
	private Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissDialog();
			if (photoPath == null) {
				return;
			}
			File file = new File(photoPath);
			// The picked file's orientation is stored for saveCroppedImage.
			int degree = BitmapUtil.readPictureDegree(file.getAbsolutePath());
			rotateDegree = degree;
			// photoUri is kept so the crop result can be accepted even when the returned intent is
			// null.
			// From API 24 the file goes to the crop app as a FileProvider content URI.
			photoUri = StorageUtil.getShareableUri(PersonalMainPageActivity.this, file);
			cropImage(photoUri, 300, 200, 3 ,true);
		}
	};
	
	private String photoPath;
	
	@Override
	public void onReplySubmitted(String content, String fcid, int type) {
		// The reply type is ignored; every submit is a plain comment on the post.
		submitComment(fcid, content);
	}
	
	@Override
	public void onDraftSaved(String draft) {
		// Kept so the next CircleReplyDialog opens with the text the user left.
		commentDraft = draft;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver cannot call onRefresh on a destroyed
		// activity.
		unregisterRefreshReceiver();
		super.onDestroy();
	}
}
