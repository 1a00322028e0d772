/*
 * Screen for composing a circle post from text and up to nine pictures. Each text change updates a
 * length counter and the submit button's colours. A global-layout listener measures the soft
 * keyboard and sizes the picture panel to match; pendingImagePanel holds back an image-tab tap
 * until the keyboard has closed. Album picks come back in onActivityResult, are re-encoded on a
 * worker thread into the app image directory, and are merged into the lists by the main-thread
 * handler. Submitting uploads the text, the token and every image, then broadcasts a refresh and
 * finishes.
 */
package com.norvitix.activity.circle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.norvitix.util.DensityUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 微圈发动态的页面
 */
public class CreateCircleActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
        AddPictureAdapter.PictureDeleteListener, PromptDialog.PromptListener {

    private EditText contentEdit;
    private TextView keynoteNumText;
    private RelativeLayout writeLayout;
    private RelativeLayout imageLayout;
    private GridView imageGridView;
    private RelativeLayout keyboardLayout;
    private RelativeLayout keynoteLayout;
    private TextView imageCountText;
    private TextView submitText;

    /**
     * Local image files shown by the grid and uploaded by submitCircle, in order; a grid position
     * is an index into this list.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Album source paths already taken, used to skip duplicates in later picks; onDelete removes
     * the same index here as in imagePaths.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private AddPictureAdapter imageAdapter;
    /**
     * Last generated file name; the worker thread sets it per copied picture and the 555 result
     * case builds its path from it.
     */
    private String photoName;
    /**
     * Set by adjustForKeyboard on every layout pass; onClick reads it to decide whether the
     * picture panel can open at once.
     */
    private boolean keyboardShown = false;
    private int keyboardHeight;
    /**
     * Set when the image tab is tapped while the keyboard is up; the next layout pass that finds
     * the keyboard hidden shows the panel and clears it.
     */
    private boolean pendingImagePanel = false;
    private boolean firstRun = true;
    private PromptDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);

        initUIAcionBar("发圈子");
        initViews();
        initListeners();

        // Switches to the writing tab once, 200 ms after creation: the Timer's thread hands the
        // click to the main thread, the only one that may touch views. firstRun keeps it to a
        // single call.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstRun) {
                            onClick(writeLayout);
                            firstRun = false;
                        }
                    }
                });
            }
        }, 200);

        // The adapter gets the live imagePaths list, so each change to that list must be followed
        // by notifyDataSetChanged to redraw the grid; this activity receives its delete callbacks.
        imageAdapter = new AddPictureAdapter(mContext, imagePaths, CreateCircleActivity.this);
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    public void initUIAcionBar(String title) {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customView = getLayoutInflater().inflate(R.layout.create_circle_actionbar, null);
        actionBar.setCustomView(customView);
        customView.findViewById(R.id.create_circle_actionbar_back_layout).setOnClickListener(this);
        submitText = (TextView) customView.findViewById(R.id.create_circle_actionbar_submit);
        submitText.setOnClickListener(this);
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.keynote_content_edit);
        keynoteNumText = (TextView) findViewById(R.id.keynote_num);
        writeLayout = (RelativeLayout) findViewById(R.id.keynote_write_layout);
        imageLayout = (RelativeLayout) findViewById(R.id.keynote_image_layout);
        imageGridView = (GridView) findViewById(R.id.keynote_iamge_gridview);
        keynoteLayout = (RelativeLayout) findViewById(R.id.keynote_layout);
        keyboardLayout = (RelativeLayout) findViewById(R.id.keynote_keyboard_layout);
        imageCountText = (TextView) findViewById(R.id.keynote_image_num);
    }

    private void initListeners() {
        contentEdit.addTextChangedListener(this);
        writeLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        imageGridView.setOnItemClickListener(this);
        // Tapping or focusing the text field resets the panel the same way as the write tab: panel
        // hidden, write tab dark, image tab gray.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.GONE);
                writeLayout.setBackgroundResource(R.color.black_back);
                imageLayout.setBackgroundResource(R.color.gray_back);
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardLayout.setVisibility(View.GONE);
                    writeLayout.setBackgroundResource(R.color.black_back);
                    imageLayout.setBackgroundResource(R.color.gray_back);
                }
            }
        });
        //获取键盘的长宽高来动态设置图片选择面板
        contentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
    }

    //获取键盘的高度来动态设置图片选择的面板
    private void adjustForKeyboard() {
        // Runs on every global layout of the window, so the keyboard state and panel sizes follow
        // each keyboard open and close.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        // Keyboard height is the root view height minus the bottom of the visible frame. For
        // example, 1920 - 1200 = 720 px; a gap under a quarter of the root height (such as an
        // on-screen navigation bar) means the keyboard is hidden.
        keyboardHeight = screenHeight - r.bottom;
        if (keyboardHeight < screenHeight / 4) {
            keyboardShown = false;
            // Only once the keyboard has gone does a deferred image-tab tap open the panel.
            if (pendingImagePanel) {
                keyboardLayout.setVisibility(View.VISIBLE);
                imageGridView.setVerticalSpacing(0);
                pendingImagePanel = false;
            }
        } else {
            keyboardShown = true;
            //初始化键盘上面toolbar高度
            LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) keyboardLayout.getLayoutParams();
            l.height = keyboardHeight;
            keyboardLayout.setLayoutParams(l);

            RelativeLayout.LayoutParams gl = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
            // The grid is 10 dp shorter than the panel; with a 720 px keyboard at density 3 that
            // is 720 - 30 = 690 px. The cast assumes the grid sits in a RelativeLayout.
            gl.height = keyboardHeight - DensityUtil.dpToPx(mContext, 10.0F);
            imageGridView.setLayoutParams(gl);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.keynote_write_layout: {
                //将toolbar隐藏
                keyboardLayout.setVisibility(View.GONE);
                writeLayout.setBackgroundResource(R.color.black_back);
                imageLayout.setBackgroundResource(R.color.gray_back);
                if (!keyboardShown) {
                    showKeyBoard();
                }
            }
            break;
            case R.id.keynote_image_layout: {
                // With the keyboard up, the panel is deferred through pendingImagePanel until
                // adjustForKeyboard sees the keyboard closed; otherwise it opens at once with no
                // vertical spacing.
                if (keyboardShown) {
                    pendingImagePanel = true;
                    showKeyBoard();
                } else {
                    keyboardLayout.setVisibility(View.VISIBLE);
                    imageGridView.setVerticalSpacing(0);
                }
                writeLayout.setBackgroundResource(R.color.gray_back);
                imageLayout.setBackgroundResource(R.color.black_back);
            }
            break;
            case R.id.create_circle_actionbar_back_layout:
                // Goes through onBackPressed so unsaved text or pictures still trigger the exit
                // prompt.
                onBackPressed();
                break;
            case R.id.create_circle_actionbar_submit:
                submitCircle();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter uses the raw length, spaces included: "abc " shows 4/140.
        keynoteNumText.setText(contentEdit.getText().toString().length() + "/" + 140);
        // The submit highlight uses the trimmed length, so text made only of spaces keeps the gray
        // look.
        if (contentEdit.getText().toString().trim().length() >= 1) {
            submitText.setTextColor(getResources().getColor(R.color.white));
            submitText.setBackgroundResource(R.drawable.background_circle_submit_red);
        } else {
            submitText.setTextColor(getResources().getColor(R.color.text_a));
            submitText.setBackgroundResource(R.drawable.background_circle_submit_gray);
        }
        // The toast fires only when the length is exactly 140, so each edit that lands on 140
        // shows it again.
        if (contentEdit.getText().toString().length() == 140) {
            showToast("最大内容字数为140字");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 444:
                if (resultCode == RESULT_OK && data != null) {
                    // A single "camera" path is taken as it is into both lists. Otherwise result
                    // code 100 carries a list of album paths that still need copying.
                    String path = data.getStringExtra("camera");
                    if (!TextUtils.isEmpty(path)) {
                        imagePaths.add(path);
                        selectedPaths.add(path);
                        imageAdapter.notifyDataSetChanged();
                        updateImageCount();
                    } else if (data.getIntExtra("code", -1) == 100) {
                        final List<String> list = data.getStringArrayListExtra("paths");
                        // The progress dialog stays up until the handler closes it after the whole
                        // batch.
                        showProcessDilaog();
                        // The batch is built in its own lists; the handler adds them to
                        // imagePaths, which the grid reads, and selectedPaths on the main thread.
                        final List<String> added = new ArrayList<>();
                        final List<String> sources = new ArrayList<>();
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                Iterator<String> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    String filePath = iterator.next();
                                    // Skips paths picked earlier or already seen in this batch. If
                                    // selectedPaths holds A and the pick is A, B, A, only B is
                                    // copied.
                                    if (!selectedPaths.contains(filePath) && !sources.contains(filePath)) {
                                        try {
                                            // 处理图片并保存到本地目录
                                            photoName = System.currentTimeMillis() + ".jpg";
                                            // Each copy is decoded with its rotation read from the
                                            // source and scaled against the screen size, then
                                            // written under the app image directory with a
                                            // time-based name.
                                            String temppath = LocalApplication.imageDir + File.separator + photoName;
                                            BitmapUtils.saveBitmap(BitmapUtils.decodeBitmap(filePath,
                                                    BitmapUtils.readPictureDegree(filePath),
                                                    mApp.screenWidth, mApp.screenHeight),
                                                    temppath, filePath, mApp.screenWidth, mApp.screenHeight);
                                            BitmapUtils.copyAttributes(filePath, temppath);
                                            added.add(LocalApplication.imageDir + File.separator + photoName);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        // The source path is recorded even when the copy threw, so
                                        // the handler still marks it as taken while no copy is
                                        // added for it.
                                        sources.add(filePath);
                                    }
                                }
                                // Reports completion to the handler, which adds the batch, refreshes
                                // the grid and closes the progress dialog on the main thread. The
                                // message's what value is not read.
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = new Object[]{added, sources};
                                message.sendToTarget();
                            }
                        };
                        thread.start();
                    }
                }
                break;
            case 555:
                if (resultCode == RESULT_OK) {
                    String tempPath = LocalApplication.imageDir + File.separator + photoName;
                    try {
                        // Decodes and rewrites the file at the same path, applying its rotation
                        // and screen-size scaling.
                        BitmapUtils.saveBitmap(BitmapUtils.decodeBitmap(tempPath,
                                BitmapUtils.readPictureDegree(tempPath), mApp.screenWidth, mApp.screenHeight),
                                tempPath, tempPath, mApp.screenWidth, mApp.screenHeight);
                        imagePaths.add(tempPath);
                        imageAdapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Hides the badge when no images remain; otherwise shows the count, such as "3".
     */
    private void updateImageCount() {
        switch (imagePaths.size()) {
            case 0:
                imageCountText.setVisibility(View.GONE);
                break;
            default:
                imageCountText.setText("" + imagePaths.size());
                imageCountText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Created during field initialization, so it is bound to the main thread's Looper and
     * handleMessage runs there. obj holds the album batch: its copies, then their source paths.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object[] lists = (Object[]) msg.obj;
            // The casts match the order the worker packs obj in: copies first, then sources.
            imagePaths.addAll((List<String>) lists[0]);
            selectedPaths.addAll((List<String>) lists[1]);
            imageAdapter.notifyDataSetChanged();
            updateImageCount();
            dissmissDialog();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.keynote_iamge_gridview:
                if (imagePaths.size() == 0) {
                    if (!hasStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Request code 1 is answered in onRequestPermissionsResult, which opens
                        // the album when access is granted.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        AlbumHelper.init(this);
                        Intent intent = new Intent(mContext, PhotoWallActivity.class);
                        // "number" passes how many images are already held; it is always 0 on this
                        // branch.
                        intent.putExtra("number", imagePaths.size());
                        startActivityForResult(intent, 444);
                    }

                } else if (imagePaths.size() < 9) {
                    if (position == imagePaths.size()) {
                        if (!hasStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else {
                            AlbumHelper.init(this);
                            Intent intent = new Intent(mContext, PhotoWallActivity.class);
                            intent.putExtra("number", imagePaths.size());
                            startActivityForResult(intent, 444);
                        }

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImageScanAction.class);
                        intent.putExtra("index", position);
                        ArrayList<CarStylePicture> pictures = new ArrayList<>();
                        // The viewer gets a fresh list of pictures whose URLs are the local paths,
                        // opened at the tapped index.
                        for (int i = 0; i < imagePaths.size(); i++) {
                            CarStylePicture picture = new CarStylePicture();
                            picture.setUrl(imagePaths.get(i));
                            pictures.add(picture);
                        }
                        intent.putExtra("list", pictures);
                        intent.putExtra("isDelete", false);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImageScanAction.class);
                    intent.putExtra("index", position);
                    ArrayList<CarStylePicture> pictures = new ArrayList<>();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        CarStylePicture picture = new CarStylePicture();
                        picture.setUrl(imagePaths.get(i));
                        pictures.add(picture);
                    }
                    intent.putExtra("list", pictures);
                    intent.putExtra("isDelete", true);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDelete(int positon) {
        selectedPaths.remove(positon);
        imagePaths.remove(positon);
        imageAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    /**
     * The progress dialog closes in either callback.
     */
    private void submitCircle() {
        showProcessDilaog();
        NetworkRequest networkRequest = NetworkRequest.getInstance();
        HashMap<String, String> params = new HashMap<>();
        // A missing token is sent as an empty string.
        params.put("token", LocalApplication.getInstance().prefs.getString("token", ""));
        params.put("message", contentEdit.getText().toString());
        HashMap<String, File> files = new HashMap<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            File file = new File(path);
            // File keys follow imagePaths order from 1: three images go up as file1, file2 and
            // file3.
            files.put("file" + (i + 1), file);
        }
        networkRequest.fetchWithCallback(ApiEndpoints.fcircleMPublishUrl, params, files, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                showToast("发帖成功");
                dissmissDialog();
                // The broadcast tells listeners for this action to reload the circle list before
                // this screen closes.
                Intent sendBroadcast = new Intent("com.circle_list.refresh");
                sendBroadcast(sendBroadcast);
                finish();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                // On failure the activity stays open with its content, so the user can submit
                // again.
                dissmissDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes without asking only when the trimmed text is empty and no images are held;
        // otherwise the prompt's onConfirm closes it.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && imagePaths.size() == 0) {
            finish();
        } else {
            exitDialog = new PromptDialog(mContext, "是否退出圈子编辑？", this);
            exitDialog.show();
        }
    }

    @Override
    public void onConfirm() {
        finish();
    }

    //需要检查权限
    private boolean needsPermissionCheck() {
        // Runtime permissions apply above API 22 (LOLLIPOP_MR1), that is from API 23.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    //是否有该权限
    private boolean hasStoragePermission(String writeExternalStorage) {
        // Below API 23 this returns true without checking, so the album opens directly.
        return !needsPermissionCheck() || (checkSelfPermission(writeExternalStorage) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            //允许存储卡读取写入权限
            case 1:
                if (grantResults != null && grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        AlbumHelper.init(this);
                        Intent intent = new Intent(mContext, PhotoWallActivity.class);
                        intent.putExtra("number", imagePaths.size());
                        startActivityForResult(intent, 444);

                    } else {
                        // 权限没有通过，询问是否再次弹出并提示用户
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        // When no rationale can be shown after a denial, the dialog will not
                        // appear again, so the toast sends the user to the settings page.
                        if (!showRationale) {
                            Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }
}
