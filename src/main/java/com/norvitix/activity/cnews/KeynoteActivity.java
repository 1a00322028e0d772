/*
 * Lets the user compose a discussion post from a title, body text, attached images and an optional
 * list of cars to vote on, then uploads it all in one request. Three tabs (write, image, vote)
 * swap between the soft keyboard and a bottom panel holding the image and car grids.
 * adjustForKeyboard runs on every layout pass to measure the keyboard, size that panel and open a
 * panel that was requested while the keyboard was still up. Album picks are rescaled on a worker
 * thread and handed back through refreshHandler. Car picks arrive through onActivityResult.
 * submitPost runs only after onClick has checked the text length and car count.
 */
package com.norvitix.activity.cnews;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.baidu.mobstat.StatService;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AddVoteCarAdapter;
import com.norvitix.adapter.PictureGridAdapter;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.AddAutoCar;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the tabs and both action bar buttons. The activity itself watches the content
 * field, receives item clicks from both grids and delete callbacks from both adapters, and
 * confirms the exit prompt.
 */
public class KeynoteActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
        PictureGridAdapter.OnPictureDeleteListener, AddVoteCarAdapter.OnPictureDeleteListener, PromptDialog.PromptListener {

    private EditText titleEdit, contentEdit;
    private TextView titleCount, contentCount;
    private RelativeLayout writeLayout, imageLayout, voteLayout, rootLayout;
    private GridView imageGrid, voteGrid;
    private PictureGridAdapter imageAdapter;
    /**
     * Paths of the image files shown in the grid; submitPost uploads each one as a file part.
     */
    private List<String> imagePaths = new ArrayList<String>();
    /**
     * Source paths already imported, checked so the same album image is not imported twice.
     * onDelete removes the same position from this list and from imagePaths.
     */
    private List<String> processedPaths = new ArrayList<String>();
    /**
     * Name of the most recently written temp image; request 555 rebuilds its path from this field.
     */
    private String tempImageName;
    private PromptDialog exitDialog;
    private RelativeLayout keyboardLayout;
    private AddVoteCarAdapter carAdapter;
    private List<AddAutoCar> selectedCars = new ArrayList<AddAutoCar>();
    /**
     * Fields of the last car returned by the picker, copied into a new AddAutoCar each time.
     */
    private String carId, carName, carDid, carDisplayName, carImage, carPrice;
    private TextView imageNum, voteNum;
    private TextView submitButton;
    /**
     * Last measured gap under the visible frame. The panel and grids keep the size set while the
     * keyboard was up, so a panel opened after the keyboard hides uses that height.
     */
    private int keyboardHeight;
    private boolean keyboardShown = false;
    /**
     * Set when a panel tab is tapped while the keyboard is up. adjustForKeyboard clears it once it
     * opens the panel.
     */
    private boolean imageKeyboardPending = false, voteKeyboardPending = false;
    /**
     * Cleared after the first automatic open of the write tab, so the timer's click runs at most
     * once.
     */
    private boolean initialClickPending = true;

    // 定位
    private String province, city, district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keynote);
        initUIAcionBar("发表主题");
        initViews();
        bindListeners();

        // Must run before submit, which sends province, city and district in mapName.
        loadLocation();

        // Opens the write tab once, 200 ms after creation, on the main thread (the only one that
        // may touch views). initialClickPending makes sure the automatic click happens at most
        // once.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initialClickPending) {
                            onClick(writeLayout);
                            initialClickPending = false;
                        }
                    }
                });

            }
        }, 200);

        // The adapters receive the same list objects this activity changes, so each change
        // followed by notifyDataSetChanged is enough to refresh the grids.
        carAdapter = new AddVoteCarAdapter(mContext, selectedCars, this);
        voteGrid.setAdapter(carAdapter);
        imageAdapter = new PictureGridAdapter(mContext, imagePaths, this);
        imageGrid.setAdapter(imageAdapter);

    }

    /**
     * Falls back to default province and city names when the location gives null or empty text,
     * then strips the province and city suffix characters. district is derived from the city as
     * well, so for a city "成都市" both city and district become "成都".
     */
    public void loadLocation() {
        province = mApp.location.getProvince();
        if (province == null || "".equals(province)) {
            province = "四川";
        }
        city = mApp.location.getCity();
        if (city == null || "".equals(city)) {
            city = "成都";
        }
        district = city.replace("市", "");

        province = province.replace("省", "");
        city = city.replace("市", "");
    }

    /**
     * 加载actionBar
     *
     */
    @Override
    public void initUIAcionBar(String titleStr) {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.keynote_actionbar, null);
        actionBar.setCustomView(view);
        view.findViewById(R.id.keynote_actionbar_back_layout).setOnClickListener(this);
        submitButton = (TextView) view.findViewById(R.id.keynote_actionbar_submit);
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.keynote_title_edit);
        titleCount = (TextView) findViewById(R.id.keynote_title_num);
        contentEdit = (EditText) findViewById(R.id.keynote_content_edit);
        contentCount = (TextView) findViewById(R.id.keynote_num);
        writeLayout = (RelativeLayout) findViewById(R.id.keynote_write_layout);
        imageLayout = (RelativeLayout) findViewById(R.id.keynote_image_layout);
        voteLayout = (RelativeLayout) findViewById(R.id.keynote_vote_layout);
        imageGrid = (GridView) findViewById(R.id.keynote_iamge_gridview);
        voteGrid = (GridView) findViewById(R.id.keynote_vote_gridview);
        rootLayout = (RelativeLayout) findViewById(R.id.keynote_layout);
        keyboardLayout = (RelativeLayout) findViewById(R.id.keynote_keyboard_layout);
        imageNum = (TextView) findViewById(R.id.keynote_image_num);
        voteNum = (TextView) findViewById(R.id.keynote_vote_num);
    }

    /**
     * Updates the title counter out of 20 and recolors submit by the same rule that onClick
     * applies on submit: combined trimmed length of at least 5. For example, a title "ab " (2 when
     * trimmed) plus content "xyz" (3) gives 5, and submit turns white.
     */
    TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            titleCount.setText(titleEdit.getText().toString().length() + "/20");

            if ((titleEdit.getText().toString().trim().length() + contentEdit.getText().toString().trim().length()) >= 5) {
                submitButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                submitButton.setTextColor(getResources().getColor(R.color.while_alpha));
            }

            // Warns once the title reaches exactly 20 characters.
            if (titleEdit.getText().toString().length() == 20) {
                showToast("最大标题字数为20字");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clicking or focusing either text field hides the panel and highlights the write tab, so the
     * panel and the keyboard do not compete for the same space.
     */
    private void bindListeners() {
        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(this);
        writeLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        voteLayout.setOnClickListener(this);
        imageGrid.setOnItemClickListener(this);
        voteGrid.setOnItemClickListener(this);
        titleEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.GONE);
                writeLayout.setBackgroundResource(R.color.black_back);
                imageLayout.setBackgroundResource(R.color.gray_back);
                voteLayout.setBackgroundResource(R.color.gray_back);
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardLayout.setVisibility(View.GONE);
                    writeLayout.setBackgroundResource(R.color.black_back);
                    imageLayout.setBackgroundResource(R.color.gray_back);
                    voteLayout.setBackgroundResource(R.color.gray_back);
                }
            }
        });

        contentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.GONE);
                writeLayout.setBackgroundResource(R.color.black_back);
                imageLayout.setBackgroundResource(R.color.gray_back);
                voteLayout.setBackgroundResource(R.color.gray_back);
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardLayout.setVisibility(View.GONE);
                    writeLayout.setBackgroundResource(R.color.black_back);
                    imageLayout.setBackgroundResource(R.color.gray_back);
                    voteLayout.setBackgroundResource(R.color.gray_back);
                }
            }
        });
        // Global layout fires on every layout pass, including when the keyboard opens or closes,
        // so keyboard state is tracked here rather than from the tab clicks.
        contentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                adjustForKeyboard();

            }
        });
    }

    /**
     * Measures the soft keyboard as the gap between the root view height and the bottom of the
     * visible frame. For example, a root height of 1920 and r.bottom of 1100 gives 820, and both
     * grids are then sized to 820 minus 10dp. A gap under a quarter of the root height (such as an
     * on-screen navigation bar) counts as the keyboard being hidden.
     */
    private void adjustForKeyboard() {
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that area
        // still visible.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        keyboardHeight = screenHeight - r.bottom;
        // Keyboard hidden: this is where a panel requested while it was up finally opens.
        // The pending flag is cleared so later layout passes do not reopen it.
        if (keyboardHeight < screenHeight / 4) {
            keyboardShown = false;
            if (imageKeyboardPending) {
                keyboardLayout.setVisibility(View.VISIBLE);
                imageGrid.setVerticalSpacing(0);
                voteGrid.setVisibility(View.GONE);
                imageKeyboardPending = false;
            }
            if (voteKeyboardPending) {
                keyboardLayout.setVisibility(View.VISIBLE);
                imageGrid.setVerticalSpacing(8);
                voteGrid.setVisibility(View.VISIBLE);
                voteKeyboardPending = false;
            }
        } else {
            keyboardShown = true;
            // The cast assumes keyboardLayout sits inside a LinearLayout; any other parent type
            // would throw a ClassCastException here.
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) keyboardLayout.getLayoutParams();
            // Sizes the panel to the measured keyboard height, so when the panel later replaces
            // the keyboard it is that height.
            mLayoutParams.height = keyboardHeight;
            keyboardLayout.setLayoutParams(mLayoutParams);

            RelativeLayout.LayoutParams gridHeight = (RelativeLayout.LayoutParams) imageGrid.getLayoutParams();
            // The grids are 10dp shorter than the panel. DensityUtil converts dp to pixels for
            // this device.
            gridHeight.height = keyboardHeight - DensityUtil.dip2px(mContext, 10.0F);
            imageGrid.setLayoutParams(gridHeight);

            RelativeLayout.LayoutParams voteGridHeight = (RelativeLayout.LayoutParams) voteGrid.getLayoutParams();
            voteGridHeight.height = keyboardHeight - DensityUtil.dip2px(mContext, 10.0F);
            voteGrid.setLayoutParams(voteGridHeight);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The write tab always hides the panel. The keyboard is requested only when it is not
            // already up, which avoids a repeated request.
            case R.id.keynote_write_layout:
                keyboardLayout.setVisibility(View.GONE);
                writeLayout.setBackgroundResource(R.color.black_back);
                imageLayout.setBackgroundResource(R.color.gray_back);
                voteLayout.setBackgroundResource(R.color.gray_back);
                if (!keyboardShown) {
                    showKeyBoard();
                }
                break;
            case R.id.keynote_image_layout:
                // While the keyboard is up, the image panel is not shown here. The pending flag
                // defers it to adjustForKeyboard, which opens it once a layout pass reports the
                // keyboard gone.
                if (keyboardShown) {
                    imageKeyboardPending = true;
                    showKeyBoard();
                } else {
                    keyboardLayout.setVisibility(View.VISIBLE);
                    imageGrid.setVerticalSpacing(0);
                    voteGrid.setVisibility(View.GONE);
                }
                writeLayout.setBackgroundResource(R.color.gray_back);
                imageLayout.setBackgroundResource(R.color.black_back);
                voteLayout.setBackgroundResource(R.color.gray_back);
                // Records an analytics event for opening the image tab.
                StatService.onEvent(mContext, "discuss_postimg", "购车讨论-发帖图片");
                break;
            case R.id.keynote_vote_layout:
                // Deferred in the same way as the image tab. The vote panel shows the vote grid
                // and sets the image grid spacing to 8, while the image panel hides the vote grid
                // and sets it to 0.
                if (keyboardShown) {
                    voteKeyboardPending = true;
                    showKeyBoard();
                } else {
                    keyboardLayout.setVisibility(View.VISIBLE);
                    imageGrid.setVerticalSpacing(8);
                    voteGrid.setVisibility(View.VISIBLE);
                }
                writeLayout.setBackgroundResource(R.color.gray_back);
                imageLayout.setBackgroundResource(R.color.gray_back);
                voteLayout.setBackgroundResource(R.color.black_back);
                StatService.onEvent(mContext, "discuss_postvote", "购车讨论-发帖投票");
                break;
            case R.id.keynote_actionbar_back_layout:
                onBackPressed();
                break;
            case R.id.keynote_actionbar_submit:
                StatService.onEvent(mContext, "discuss_Postsuccess", "购车讨论-发帖提交");
                // Requires at least 5 trimmed characters across title and content together. For
                // example, a 2-character title with a 2-character body gives 4 and is rejected.
                if (((titleEdit.getText().toString().trim().length() + contentEdit.getText().toString().trim().length()) < 5)) {
                    showToast("标题和内容一共不得少于5个字");
                    return;
                }

                // Zero cars is a plain post with no vote. Exactly one car is rejected, since a
                // vote needs at least two.
                if (selectedCars.size() == 1) {
                    showToast("投票请至少选择2辆车");
                    return;
                }
                submitPost();
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Content counterpart of titleWatcher, with an 800-character counter and the same combined
     * 5-character rule for the submit color.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        contentCount.setText(contentEdit.getText().toString().length() + "/800");

        if ((titleEdit.getText().toString().trim().length() + contentEdit.getText().toString().trim().length()) >= 5) {
            submitButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.while_alpha));
        }

        if (contentEdit.getText().toString().length() == 800) {
            showToast("最大内容字数为800字");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Car picker result. The new car is dropped, with a toast, if any selected car has the
            // same cpp_DID; this return also skips the final updateVoteCount.
            case 100:
                if (resultCode == RESULT_OK) {
                    carId = data.getStringExtra("cppId");
                    carName = data.getStringExtra("cppName");
                    carDid = data.getStringExtra("cpp_DID");
                    carDisplayName = data.getStringExtra("cpp_DName");
                    carImage = data.getStringExtra("img");
                    carPrice = data.getStringExtra("price");
                    AddAutoCar car = new AddAutoCar();
                    car.cppId = carId;
                    car.cppName = carName;
                    car.cpp_DID = carDid;
                    car.cpp_DName = carDisplayName;
                    car.img = carImage;
                    car.price = carPrice;
                    for (AddAutoCar autoCar : selectedCars) {
                        if (autoCar.cpp_DID.equals(carDid)) {
                            showToast("请不要选择相同车型");
                            return;
                        }
                    }
                    selectedCars.add(car);
                    carAdapter.notifyDataSetChanged();
                    updateVoteCount();
                }
                break;
            case 444:
                // Album result. A non-empty "camera" extra means a single photo path that is added
                // directly. Otherwise, code 100 carries a list of picked paths to import.
                if (resultCode == RESULT_OK && data != null) {
                    String cameraPath = data.getStringExtra("camera");
                    if (TextUtils.isEmpty(cameraPath)) {
                        int code = data.getIntExtra("code", -1);
                        if (code == 100) {
                            final ArrayList<String> paths = data.getStringArrayListExtra("paths");
                            // The progress dialog is dismissed in refreshHandler after the worker
                            // thread finishes.
                            showProcessDilaog();
                            final List<String> added = new ArrayList<String>();
                            final List<String> sources = new ArrayList<String>();
                            new Thread() {
                                @Override
                                public void run() {
                                    // processedPaths holds the source paths already imported, so
                                    // picking the same album image again does not add it twice.
                                    // imagePaths holds the scaled copies in the temp dir. The batch
                                    // is built in added and sources; refreshHandler adds them to
                                    // imagePaths, which the grid reads, and processedPaths on the
                                    // main thread.
                                    for (String path : paths) {
                                        if (!processedPaths.contains(path) && !sources.contains(path)) {
                                            try {
                                                // Each copy is named from the current time in
                                                // milliseconds and written to the application's temp
                                                // directory.
                                                tempImageName = System.currentTimeMillis() + ".jpg";
                                                String targetPath = LocalApplication.tempDir + File.separator + tempImageName;
                                                // The source is decoded against the screen width and
                                                // height, using the rotation from readDegree, and
                                                // the result is written to targetPath.
                                                BitmapUtils.saveScaled(BitmapUtils.decodeScaled(path, BitmapUtils.readDegree(path),
                                                        mApp.screenWidth, mApp.screenHeight), targetPath, path,
                                                        mApp.screenWidth, mApp.screenHeight);
                                                BitmapUtils.copyAttributes(path, targetPath);
                                                added.add(LocalApplication.tempDir + File.separator + tempImageName);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            // The source is recorded even when its copy failed, so
                                            // it is treated as imported and not retried in this
                                            // batch.
                                            sources.add(path);
                                        }
                                    }
                                    // The work runs off the main thread, so adding the batch, the
                                    // adapter refresh and dialog dismissal are handed to
                                    // refreshHandler.
                                    Message msg = refreshHandler.obtainMessage();
                                    msg.what = 1;
                                    msg.obj = new Object[]{added, sources};
                                    msg.sendToTarget();
                                }
                            }.start();
                        }
                    } else {
                        imagePaths.add(cameraPath);
                        processedPaths.add(cameraPath);
                        imageAdapter.notifyDataSetChanged();
                        updateImageCount();
                    }

                }
                break;
            case 555:
                // Rescales the file at the path from tempImageName in place, writing it back to
                // the same path, and then shows it in the grid.
                if (resultCode == RESULT_OK) {
                    String path = LocalApplication.tempDir + File.separator + tempImageName;
                    try {
                        BitmapUtils.saveScaled(BitmapUtils.decodeScaled(path, BitmapUtils.readDegree(path),
                                mApp.screenWidth, mApp.screenHeight), path, path, mApp.screenWidth, mApp.screenHeight);
                        imagePaths.add(path);
                        imageAdapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every request code, so the vote badge always matches selectedCars after any
        // result.
        updateVoteCount();
    }

    /**
     * Hides the image badge when there are no images; otherwise it shows the count.
     */
    private void updateImageCount() {
        switch (imagePaths.size()) {
            case 0:
                imageNum.setVisibility(View.GONE);
                break;

            default:
                imageNum.setText(imagePaths.size() + "");
                imageNum.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same badge rule as updateImageCount, applied to the selected cars.
     */
    private void updateVoteCount() {
        switch (selectedCars.size()) {
            case 0:
                voteNum.setVisibility(View.GONE);
                break;

            default:
                voteNum.setText(selectedCars.size() + "");
                voteNum.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Created on the main thread during activity construction, so handleMessage runs there and can
     * touch views. It ignores msg.what; obj holds the album batch: its copies, then their sources.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object[] lists = (Object[]) msg.obj;
            imagePaths.addAll((List<String>) lists[0]);
            processedPaths.addAll((List<String>) lists[1]);
            imageAdapter.notifyDataSetChanged();
            updateImageCount();
            // Closes the progress dialog opened before the album import thread started.
            dissmissDialog();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // With no images, any tap opens the album. With fewer than six, only the cell just
            // past the last image opens the album. For example, with 3 images, position 3 opens
            // the album and position 1 opens the viewer at index 1. At six or more, every tap
            // opens the viewer, and there deletion is enabled.
            case R.id.keynote_iamge_gridview:
                if (imagePaths.size() == 0) {
                    AlbumHelper.prepare(this);
                    Intent intent = new Intent(mContext, PhotoWallActivity.class);
                    // The album receives the current image count.
                    intent.putExtra("number", imagePaths.size());
                    startActivityForResult(intent, 444);
                } else if (imagePaths.size() < 6) {
                    if (position == imagePaths.size()) {
                        AlbumHelper.prepare(this);
                        Intent intent = new Intent(mContext, PhotoWallActivity.class);
                        intent.putExtra("number", imagePaths.size());
                        startActivityForResult(intent, 444);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImageScanAction.class);
                        intent.putExtra("index", position);
                        // The viewer takes CarStylePicture items, so each local path is wrapped as
                        // a URL.
                        ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
                        for (int i = 0; i < imagePaths.size(); i++) {
                            CarStylePicture car = new CarStylePicture();
                            car.setUrl(imagePaths.get(i));
                            list.add(car);
                        }
                        intent.putExtra("list", list);
                        intent.putExtra("isDelete", false);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImageScanAction.class);
                    intent.putExtra("index", position);
                    ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        CarStylePicture car = new CarStylePicture();
                        car.setUrl(imagePaths.get(i));
                        list.add(car);
                    }
                    intent.putExtra("list", list);
                    intent.putExtra("isDelete", true);
                    startActivity(intent);
                }

                break;
            case R.id.keynote_vote_gridview:
                // The car picker opens when no car is chosen, or when fewer than four are chosen
                // and the tap is on the cell just past the last car. For example, with 2 cars,
                // position 2 opens the picker; any other tap does nothing.
                if (selectedCars.size() == 0) {
                    startActivityForResult(new Intent(mContext, SelectCarAction.class), 100);
                } else if (selectedCars.size() < 4 && position == selectedCars.size()) {
                    startActivityForResult(new Intent(mContext, SelectCarAction.class), 100);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Called by PictureGridAdapter; removes the same position from processedPaths and from
     * imagePaths.
     */
    @Override
    public void onDelete(int position) {
        processedPaths.remove(position);
        imagePaths.remove(position);
        imageAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    @Override
    public void onDeleteItem(int position) {

        selectedCars.remove(position);
        carAdapter.notifyDataSetChanged();
        updateVoteCount();
    }

    /**
     * Sends the text, coordinates and place names as fields, the cars as a JSON string and each
     * image as a file part. The progress dialog stays open until either callback closes it.
     */
    private void submitPost() {
        showProcessDilaog();
        String url = ApiEndpoints.apiBaseUrl + "zsmc4/blog/addnormalblog2.x";
        NetworkRequest request = NetworkRequest.getInstance();
        Map<String, String> param = new HashMap<String, String>();
        // The user id comes from the app's shared preferences, with an empty string when none is
        // stored.
        param.put("uid", LocalApplication.getInstance().prefs.getString("uid", ""));
        param.put("title", titleEdit.getText().toString());
        param.put("content", contentEdit.getText().toString());
        param.put("mapLng", mApp.location.getLongitude() + "");
        param.put("mapLat", mApp.location.getLatitude() + "");
        // The default place string is used only when province, city and district are all empty.
        // Otherwise the three are joined with commas, even if one of them is empty.
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(district))
            param.put("mapName", "四川,成都,成都");
        else
            param.put("mapName", province + "," + city + "," + district);
        // carInfo is sent only when cars are selected. If building the JSON throws, the post is
        // still sent without carInfo.
        if (selectedCars.size() != 0) {
            try {
                JSONArray array = new JSONArray();
                for (AddAutoCar car : selectedCars) {
                    JSONObject object = new JSONObject();
                    object.put("cppId", car.cppId);
                    object.put("cppName", car.cppName);
                    object.put("cpp_DID", car.cpp_DID);
                    object.put("cpp_DName", car.cpp_DName);
                    object.put("img", car.img);
                    object.put("price", car.price);
                    array.put(object);
                }
                LogUtils.log("my", array.toString());
                param.put("carInfo", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, File> paramFile = new HashMap<String, File>();
        // File parts are keyed imgFile0, imgFile1 and so on, in grid order.
        for (int i = 0; i < imagePaths.size(); i++) {
            File file = new File(imagePaths.get(i));
            paramFile.put("imgFile" + i, file);
        }
        request.fetchWithCallback(url, param, paramFile, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                showToast("发帖成功");
                dissmissDialog();
                // Broadcasts a refresh action so a list listening for it can reload before this
                // screen closes.
                Intent broadcast = new Intent("com.novice_list.refresh");
                sendBroadcast(broadcast);
                finish();
            }

            @Override
            public void onFailure(String message) {
                // On failure the screen stays open with every input kept, so the user can submit
                // again.
                showToast(message);
                dissmissDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes at once only when title and content are blank after trimming and there are no
        // cars and no images. Otherwise it asks for confirmation through the prompt dialog.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) && TextUtils.isEmpty(contentEdit.getText().toString().trim())
                && selectedCars.size() == 0 && imagePaths.size() == 0) {
            finish();
        } else {
            exitDialog = new PromptDialog(mContext, "是否退出讨论编辑？", this);
            exitDialog.show();
        }

    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    protected void onResume() {
        // Starts the analytics page timer; onPause ends it under the same page name, so the two
        // strings must match.
        StatService.onPageStart(mContext, "发表购车讨论");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "发表购车讨论");
        super.onPause();
    }
}
