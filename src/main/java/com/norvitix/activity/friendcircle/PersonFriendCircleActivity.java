/*
 * Shows one user's friend-circle page: a list header with cover, avatar, name, role and follow/fan
 * counts, a paged list of that user's posts, and an overlay title bar whose look changes as the
 * list scrolls. List refreshes and load-more calls go through loadCircleData, which fills
 * circleData and the circleList shared with the adapter. Adapter callbacks for like, follow and
 * share start network requests whose callbacks patch circleList or circleData locally and notify
 * the adapter. A registered broadcast receiver swaps in or drops edited posts. On the viewer's own
 * page the cover can be changed in sequence: menu, storage permission, photo wall (request 445),
 * background compression, handler, system crop (request 3), save, then upload.
 */
package com.norvitix.activity.friendcircle;

import android.Manifest;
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
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.FriendCircleBean;
import com.norvitix.entity.FriendCircleDataBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.BitmapUtil;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, adapter-action, bottom-menu and list-refresh listener; circleList is the
 * list the adapter was built with, so each change to it is followed by notifyDataSetChanged.
 */
public class PersonFriendCircleActivity extends BaseActivity implements FriendCircleAdapter.OnCircleActionListener, BottomMenuDialog.OnItemSelectedListener, XListView.XListViewListener {

    /**
     * Uid whose feed is shown, read from the launching intent's "uid" extra and compared with the
     * stored "uid" preference to decide whether this is the viewer's own page.
     */
    private String personUid;
    private View headView;
    private ImageView headImage, avatarImage;
    private TextView nameText, roleText, followNumText, fansNumText;
    private LinearLayout userLayout, followLayout, fansLayout;
    private ImageView bgImage;
    private RelativeLayout actionBar;
    private ImageView backImage;
    private TextView titleText, followText;
    private View dividerLine;
    private XListView listView;
    private FriendCircleAdapter adapter;
    private List<FriendCircleBean> circleList = new ArrayList<>();
    /**
     * Last parsed page response; null until a load succeeds, which is why the click handlers check
     * it before reading watched or userInfo.
     */
    private FriendCircleDataBean circleData;
    /**
     * Top offset of the header's inner layout, refreshed on every global layout; the scroll
     * listener divides by it, so it sets the scroll distance over which the bar switches style.
     */
    private int headerTop;
    /**
     * Set just before a follow or unfollow request so its callback knows whether to update the
     * header button and circleData or a row in circleList; one shared flag, so it reflects the
     * request started last.
     */
    private boolean isHeaderFollow;

    private BottomMenuDialog photoPopup;
    private List<String> menuItems = new ArrayList<>();
    /**
     * One-based page sent with each load; a value of 1 makes the success path replace the list
     * instead of appending to it.
     */
    private int pageNum = 1;

    private String photoFileName;
    /**
     * File URI the crop activity is asked to write to; saveAvatarBitmap reads it back when the
     * result extras carry no bitmap.
     */
    private Uri cropUri;
    /**
     * EXIF rotation of the photo sent to crop; applied to the cropped bitmap only when needRotate
     * is also true.
     */
    private int imageDegree = 0;
    private boolean needRotate = false;
    /**
     * Picked paths already in this list are skipped during compression, and its size is passed to
     * the photo wall as "number".
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Shareable URI of the photo sent to crop; while it is non-null, a crop result with null data
     * is still processed.
     */
    private Uri photoUri = null;
    /**
     * Image to crop: the camera file, or the last file written by the compression loop.
     */
    private String cameraPath;
    /**
     * Path of the saved cover file; null means the save after cropping did not complete.
     */
    private String circleImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_friend_circle);
        getActionBar().hide();
        personUid = getIntent().getStringExtra("uid");

        initViews();
        initListeners();
        initMenu();
        registerRefreshReceiver();

        // The header is added before setAdapter, since ListView on older platforms rejects headers
        // added after an adapter is set.
        listView.addHeaderView(headView);
        adapter = new FriendCircleAdapter(mContext, circleList, this, true);
        listView.setAdapter(adapter);
        listView.autoRefresh();

        // Own page (stored uid, default "0", equals personUid): show the counts and the title,
        // hide role and follow button; otherwise the reverse. The title is INVISIBLE rather than
        // GONE so it keeps its space in the bar.
        if (mApp.preferences.getString("uid", "0").equals(personUid)) {
            userLayout.setVisibility(View.VISIBLE);
            roleText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            followText.setVisibility(View.GONE);
        } else {
            userLayout.setVisibility(View.GONE);
            roleText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            followText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Inflated without a parent because it is attached to the list as its header in onCreate,
        // not to the activity layout.
        headView = View.inflate(mContext, R.layout.activity_person_friend_circle_head, null);
        headImage = (ImageView) headView.findViewById(R.id.personal_head_image);
        nameText = (TextView) headView.findViewById(R.id.personal_head_name);
        avatarImage = (ImageView) headView.findViewById(R.id.personal_head_headpic);
        roleText = (TextView) headView.findViewById(R.id.personal_head_type);
        userLayout = (LinearLayout) headView.findViewById(R.id.personal_head_user_layout);
        followLayout = (LinearLayout) headView.findViewById(R.id.personal_head_follow_layout);
        followNumText = (TextView) headView.findViewById(R.id.personal_head_follow_num);
        fansLayout = (LinearLayout) headView.findViewById(R.id.personal_head_fen_layout);
        fansNumText = (TextView) headView.findViewById(R.id.personal_head_fen_num);

        // These views come from the activity layout rather than the header and form the bar laid
        // over the list.
        bgImage = (ImageView) findViewById(R.id.person_friend_circle_bg);
        actionBar = (RelativeLayout) findViewById(R.id.person_friend_circle_actionbar);
        backImage = (ImageView) findViewById(R.id.person_friend_circle_back);
        titleText = (TextView) findViewById(R.id.person_friend_circle_title);
        followText = (TextView) findViewById(R.id.person_friend_circle_follow);
        dividerLine = findViewById(R.id.person_friend_circle_line);
        listView = (XListView) findViewById(R.id.person_friend_circle_listview);

    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        followText.setOnClickListener(this);
        listView.setXListViewListener(this);
        // Load-more stays off until a full page of 10 arrives; loadCircleData switches it on and
        // off from then on.
        listView.setPullLoadEnable(false);
        headImage.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        fansLayout.setOnClickListener(this);

        // getTop is 0 before layout, so headerTop is captured in a layout listener and re-read
        // each time the tree is laid out again.
        final View headLayout = headView.findViewById(R.id.personal_head_layout);
        headLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerTop = headLayout.getTop();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With position 0 (the header) or 1 on top, top is the first visible child's
                // offset; further down, -headerTop stands for fully scrolled past the header.
                int top = 0;
                if (firstVisibleItem <= 1) {
                    top = getFirstChildTop();
                } else {
                    top = -headerTop;
                }

                // Alpha is the scrolled distance as a fraction of headerTop: with headerTop 400,
                // top -150 gives 0.375, under 0.5, so the bar stays transparent with white icons;
                // top -250 gives 0.625 and the bar turns white with dark text. When top is 0 the
                // bar keeps its last look.
                if (top != 0 && firstVisibleItem <= 1) {
                    float alpha = (float) -top / headerTop * 1.0F;
                    if (alpha < 0.5) {
                        bgImage.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.GONE);
                        actionBar.setBackgroundResource(R.color.transparent);
                        titleText.setTextColor(mContext.getResources().getColor(R.color.white));
                        backImage.setImageResource(R.drawable.bt_back_white);
                        followText.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        bgImage.setVisibility(View.GONE);
                        dividerLine.setVisibility(View.VISIBLE);
                        actionBar.setBackgroundResource(R.color.white);
                        titleText.setTextColor(mContext.getResources().getColor(R.color.title_text));
                        backImage.setImageResource(R.drawable.bt_back_black);
                        followText.setTextColor(mContext.getResources().getColor(R.color.title_text));
                    }
                } else if (firstVisibleItem > 1) {
                    dividerLine.setVisibility(View.VISIBLE);
                    bgImage.setVisibility(View.GONE);
                    actionBar.setBackgroundResource(R.color.white);
                    titleText.setTextColor(mContext.getResources().getColor(R.color.title_text));
                    backImage.setImageResource(R.drawable.bt_back_black);
                    followText.setTextColor(mContext.getResources().getColor(R.color.title_text));
                }
            }
        });
    }

    /**
     * 获取第一个item的top值
     */
    private int getFirstChildTop() {
        // getChildAt(0) is the first visible child, not adapter position 0; an empty list yields
        // 0.
        View c = listView.getChildAt(0);
        return c != null ? c.getTop() : 0;
    }

    /**
     * 初始化菜单
     */
    private void initMenu() {
        // Single entry, so onItemSelected does not look at the position it receives.
        menuItems.add("更换相册封面");
        photoPopup = new BottomMenuDialog(mContext, menuItems, this, R.color.black_1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_friend_circle_back:
                finish();
                break;
            case R.id.person_friend_circle_follow:
                isHeaderFollow = true;
                // A watched value of 1 or 2 means followed (see loadCircleData), so at least 1
                // sends an unfollow; position 0 is passed but only read on the list-row path.
                if (circleData != null && circleData.watched >= 1) {
                    unfollowUser(personUid, 0);
                } else {
                    followUser(personUid, 0);
                }
                break;
            case R.id.personal_head_image:
                // The cover menu opens only when the loaded user info belongs to the viewer, so a
                // tap before the first load does nothing.
                if (circleData != null && circleData.userInfo != null) {
                    if (circleData.userInfo.uid.equals(mApp.preferences.getString("uid", "0"))) {
                        photoPopup.show();
                    }
                }
                break;
            case R.id.personal_head_follow_layout:
                startActivity(new Intent(mContext, FriendCircleFollowActivity.class));
                break;
            case R.id.personal_head_fen_layout:
                startActivity(new Intent(mContext, FriendCircleFansActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the success path clear the list before adding the new posts.
        pageNum = 1;
        loadCircleData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before loading; both failure paths step it back so the same page is asked
        // for next time.
        pageNum++;
        loadCircleData();
    }

    /**
     * 加载数据
     */
    private void loadCircleData() {
        // pageSize 10 here is also the threshold the success path uses to decide whether another
        // page may exist.
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", personUid);
        params.put("token", mApp.preferences.getString("token", ""));
        params.put("pageNum", pageNum);
        params.put("pageSize", 10);
        new NetworkRequest().request(ApiEndpoints.fcirclePersonNewUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                LogUtils.debug("TAG", response.toString());
                dissmissDialog();
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // A missing "info" object, userInfo or fcircleList throws inside this try, so
                    // the catch below shows the failure toast, stops the list spinners and rolls
                    // the page back.
                    circleData = JSON.parseObject(object.getJSONObject("info").toString(), FriendCircleDataBean.class);
                    ImageDisplayUtils.displayImage(headImage, circleData.bg);
                    ImageDisplayUtils.displayHeadAvatar(avatarImage, circleData.userInfo.head);
                    nameText.setText(circleData.userInfo.nick);
                    // Role 1 and 2 get their own labels; any other value falls back to the generic
                    // user label.
                    switch (circleData.userInfo.role) {
                        case 1:
                            roleText.setText("顾问");
                            break;
                        case 2:
                            roleText.setText("商户");
                            break;
                        default:
                            roleText.setText("用户");
                            break;
                    }
                    if (mApp.preferences.getString("uid", "0").equals(personUid)) {
                        followNumText.setText(circleData.focusCount + "");
                        fansNumText.setText(circleData.fansCount + "");
                    } else {
                        // 0 shows the follow label, 1 or 2 the followed label; any other value
                        // leaves the button text unchanged.
                        switch (circleData.watched) {
                            case 0:
                                followText.setText("关注");
                                break;
                            case 1:
                            case 2:
                                followText.setText("已关注");
                                break;
                        }
                    }
                    if (pageNum == 1) {
                        circleList.clear();
                    }
                    circleList.addAll(circleData.fcircleList);
                    adapter.notifyDataSetChanged();
                    // A page shorter than 10 is taken as the last: 7 posts turn load-more off,
                    // while exactly 10 keep it on, and an empty next page then turns it off.
                    if (circleData.fcircleList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据加载失败");
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Page 1 is never stepped below 1, so a failed refresh retries page 1.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
                listView.stopRefresh();
                listView.stopLoadMore();
                if (pageNum > 1) {
                    pageNum--;
                }
            }
        });
    }

    /**
     * 关注用户
     */
    private void followUser(String uid, final int position) {
        // position indexes circleList and is read only when isHeaderFollow is false; on success
        // the state is set locally without reloading the page.
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mApp.preferences.getString("token", ""));
        params.put("focus_uid", uid);
        new NetworkRequest().request(ApiEndpoints.addUserFocusUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                showToast("关注成功");
                if (isHeaderFollow) {
                    followText.setText("已关注");
                    circleData.watched = 1;
                } else {
                    // Only the tapped row is marked followed; other posts by the same author keep
                    // their old watched value until the next load.
                    circleList.get(position).watched = 1;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * 取消关注
     */
    private void unfollowUser(String uid, final int position) {
        // Mirror of followUser against the cancel endpoint: on success the header or the given row
        // is set back to watched 0.
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mApp.preferences.getString("token", ""));
        params.put("focus_uid", uid);
        new NetworkRequest().request(ApiEndpoints.cancelFocusUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                showToast("取消关注成功");
                if (isHeaderFollow) {
                    followText.setText("关注");
                    circleData.watched = 0;
                } else {
                    circleList.get(position).watched = 0;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * 点赞或取消点赞朋友圈
     */
    private void praiseCircle(final String fcid, final int op) {
        // op 1 likes and 0 unlikes; the success callback updates every post with a matching fcid,
        // so a count of 5 becomes 6 for op 1 or 4 for op 0.
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mApp.preferences.getString("token", ""));
        params.put("fcid", fcid);
        params.put("op", op);
        new NetworkRequest().request(ApiEndpoints.fcircleZanUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                LogUtils.debug("TAG", response.toString());
                dissmissDialog();
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // The server's "info" text is shown as the toast; a parse failure only skips
                    // the toast and the local update below still runs.
                    showToast(object.getString("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < circleList.size(); i++) {
                    FriendCircleBean bean = circleList.get(i);
                    if (bean.fcid.equals(fcid)) {
                        // Any op other than 0 or 1 leaves the matching posts unchanged.
                        switch (op) {
                            case 0:
                                bean.is_zan = 0;
                                bean.zan_count--;
                                break;
                            case 1:
                                bean.is_zan = 1;
                                bean.zan_count++;
                                break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * 更新数据
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.refresh.friend.circle")) {
                FriendCircleBean bean = (FriendCircleBean) intent.getSerializableExtra("data");
                if (bean != null) {
                    for (int i = 0; i < circleList.size(); i++) {
                        if (circleList.get(i).fcid.equals(bean.fcid)) {
                            circleList.remove(i);
                            if (!bean.isDelete) {
                                circleList.add(i, bean);
                            }
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 注册广播接收器
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.friend.circle");
        // Maximum priority only affects where this receiver sits when the broadcast is sent
        // ordered.
        filter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(refreshReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            mContext.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; unregistering an unknown receiver throws, so
        // this relies on onCreate having run registerRefreshReceiver.
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 445 is the photo wall started from the cover menu; 3 is the crop started by
        // imageHandler.
        switch (requestCode) {
            case 445:
                if (resultCode == RESULT_OK && data != null) {
                    // A non-empty "camera" extra is a newly taken photo cropped as it is;
                    // otherwise code 100 with a "paths" list means pictures picked from the album.
                    String camera = data.getStringExtra("camera");
                    // 拍照
                    if (!TextUtils.isEmpty(camera)) {
                        cameraPath = camera;
                        Message message = imageHandler.obtainMessage();
                        message.what = 1;
                        message.sendToTarget();
                    } else {
                        int code = data.getIntExtra("code", -1);
                        if (code == 100) {
                            final ArrayList<String> paths = data.getStringArrayListExtra("paths");
                            showProcessDilaog();
                            // Decoding and compressing run off the main thread; the handler
                            // message brings control back for the crop, and the progress dialog
                            // stays up until then.
                            new Thread() {
                                public void run() {
                                    for (String photoPath : paths) {
                                        if (!selectedPaths.contains(photoPath)) {
                                            try {
                                                // 图片压缩 文件处理
                                                photoFileName = System.currentTimeMillis() + ".jpg";
                                                String compressPath = LocalApplication.tempDir + File.separator
                                                        + photoFileName;
                                                // The EXIF rotation is applied while decoding at
                                                // screen size, and the original's attributes are
                                                // copied onto the compressed file.
                                                int degree = BitmapUtils.readPictureDegree(photoPath);
                                                Bitmap bitmap = BitmapUtils.decodeBitmap(photoPath, degree, mApp.screenWidth,
                                                        mApp.screenHeight);
                                                BitmapUtils.saveBitmap(bitmap, compressPath, photoPath, mApp.screenWidth,
                                                        mApp.screenHeight);
                                                BitmapUtils.copyAttributes(photoPath, compressPath);
                                                cameraPath = LocalApplication.tempDir + File.separator
                                                        + photoFileName;
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Sent even if nothing was compressed; the handler returns
                                    // early when cameraPath is still null.
                                    Message message = imageHandler.obtainMessage();
                                    message.what = 1;
                                    message.sendToTarget();
                                }
                            }.start();
                        }
                    }
                }
                break;
            case 3: // 图片裁剪
                // With neither result data nor photoUri there is nothing to read the cropped image
                // from.
                if (data == null && photoUri == null) {
                    showToast("剪切失败");
                    break;
                }
                if (resultCode == RESULT_OK) {
                    // Cleared first so a path left from an earlier crop cannot pass the check
                    // below.
                    circleImagePath = null;
                    saveAvatarBitmap(data);
                    // The upload runs only when the save succeeded, and sends the saved file.
                    if (circleImagePath != null) {
                        uploadCircleImage(circleImagePath);
                    } else {
                        showToast("剪切失败");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there; msg.what is not checked, so any
     * message starts a crop of cameraPath.
     */
    private Handler imageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dissmissDialog();
            if (cameraPath == null) {
                return;
            }
            File photoFile = new File(cameraPath);
            // The rotation is read from the uncropped file and kept for saveAvatarBitmap.
            imageDegree = BitmapUtil.readPictureDegree(photoFile.getAbsolutePath());
            // From API 24 the file goes to the crop app as a FileProvider content URI.
            photoUri = StorageUtil.getShareableUri(PersonFriendCircleActivity.this, photoFile);
            // Asks for a 300x200 result under request code 3, which onActivityResult sends on to
            // save and upload.
            cropImage(photoUri, 300, 200, 3, true);
        }
    };

    /**
     * 调用系统裁剪功能
     *
     * @param uri     ：图片的原始uri
     * @param outputX ：返回bitmap的宽
     * @param outputY ：返回bitmap的高
     * @param code    ：裁剪请求码
     * @param isCrop  ：是否系统裁剪
     */
    private void cropImage(Uri uri, int outputX, int outputY, int code, boolean isCrop) {
        // Storage directories are set up before cacheDir builds the output path; every crop writes
        // the same circle.jpg.
        LocalApplication.getInstance().initStorageDirs();
        String fileName = LocalApplication.cacheDir + "/circle.jpg";
        cropUri = Uri.fromFile(new File(fileName));

        Intent intent = null;
        // With isCrop false a generic GET_CONTENT picker is launched instead, carrying the same
        // crop extras.
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        // The read grant lets the crop app open the FileProvider content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪比例
        intent.putExtra("aspectX", 75);
        intent.putExtra("aspectY", 42);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // return-data asks for the bitmap in the result extras as well as the file at cropUri.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, code);
    }

    /**
     * 保存裁剪后的封面图片
     */
    private void saveAvatarBitmap(Intent data) {
        // Any exception, such as a missing crop file, is caught and leaves circleImagePath null,
        // which onActivityResult reports as a failed crop.
        try {
            Bundle extras = data != null ? data.getExtras() : null;
            Bitmap bitmap = null;
            // A "data" bitmap in the extras takes precedence. Without one, the file at cropUri is
            // read.
            if (extras != null) {
                bitmap = (Bitmap) extras.getParcelable("data");
            }
            if (bitmap == null) {
                InputStream in = getContentResolver().openInputStream(cropUri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // The finally closes the stream even when decoding throws.
                    in.close();
                }
            }
            Log.i("life", "avatar - bitmap = " + bitmap);
            if (bitmap != null) {
                // Rotation happens only when both needRotate is set and a non-zero degree was
                // read.
                if (needRotate && imageDegree != 0) {
                    bitmap = BitmapUtil.rotateBitmap(imageDegree, bitmap);
                }
                // Fixed file name, so each new cover overwrites the last. circleImagePath is set
                // only after the save completes.
                String fileName = "CircleImage.jpg";
                BitmapUtil.saveBitmap(ApiEndpoints.imageDirUrl, fileName, bitmap, true);
                circleImagePath = ApiEndpoints.imageDirUrl + fileName;
                // The bitmap is recycled once saved, as only the file path is used from here on.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传朋友圈封面图片
     */
    private void uploadCircleImage(String filePath) {
        // Sends the saved file as the multipart "file" part with the token; on success "info"
        // holds the new cover URL, which is shown in the header image.
        showProcessDilaog();
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mApp.preferences.getString("token", ""));
        HashMap<String, File> files = new HashMap<>();
        files.put("file", new File(filePath));
        request.fetchWithCallback(ApiEndpoints.fcircleSetBackgroundUrl, params, files, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String imageUrl = object.getString("info");
                    ImageDisplayUtils.displayImage(headImage, imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                dissmissDialog();
            }
        });
    }

    /**
     * Adapter callback: like or unlike the post with this fcid.
     */
    @Override
    public void onZan(String fcid, int op) {
        praiseCircle(fcid, op);
    }

    /**
     * Opens the share screen with type 1 and the post's url and content.
     */
    @Override
    public void onShare(String url, String content) {
        Intent intent = new Intent(mContext, ShareAction.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", "千城特卖圈子详情");
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * follow is the row's current state: 0 sends a follow, any other value an unfollow. Clearing
     * isHeaderFollow makes the callback update circleList at position.
     */
    @Override
    public void onFollow(String uid, int position, int follow) {
        isHeaderFollow = false;
        if (follow == 0) {
            followUser(uid, position);
        } else {
            unfollowUser(uid, position);
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Storage read permission is asked for under code 1 when missing;
        // onRequestPermissionsResult then opens the photo wall with the same extras as the branch
        // below.
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            AlbumHelper.init(this);
            Intent selectedPhotoIntent = new Intent(mContext, PhotoWallActivity.class);
            selectedPhotoIntent.putExtra("number", selectedPaths.size());
            selectedPhotoIntent.putExtra("isRadio", true);
            // The pick comes back to onActivityResult under 445.
            startActivityForResult(selectedPhotoIntent, 445);
        }
    }

    /**
     * 是否需要动态检查权限(系统版本大于 22)
     */
    private boolean isPermissionCheckNeeded() {
        // Runtime permissions apply above API 22; on 22 and below hasPermission returns true
        // without calling checkSelfPermission.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private boolean hasPermission(String permission) {
        return !isPermissionCheckNeeded() || checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, does nothing.
                if (grantResults != null && grantResults.length != 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        AlbumHelper.init(this);
                        Intent selectedPhotoIntent = new Intent(mContext, PhotoWallActivity.class);
                        selectedPhotoIntent.putExtra("number", selectedPaths.size());
                        selectedPhotoIntent.putExtra("isRadio", true);
                        startActivityForResult(selectedPhotoIntent, 445);
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
