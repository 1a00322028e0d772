/*
 * Shows a grid of device images to pick from for a bargain request and passes the picks, or a new
 * camera photo, to BuyCarBargain2Activity. It starts with the 40 newest images from MediaStore.
 * PhotoAlbumActivity (request 1) can switch the grid to a folder or back, and onCameraClick starts
 * a capture (request 555) into the app temp directory. imagePaths and imageItems hold the same
 * paths in the same order, and the adapter's checked states are indexed by that position, so
 * getSelectedImages can map positions back to paths. The capture file name is kept through
 * onSaveInstanceState because the result can arrive in a recreated activity.
 */
package com.norvitix.carstore;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.PhotoWallAdapter;
import com.norvitix.album.PhotoItem;
import com.norvitix.album.util.ImageFileChecker;
import com.norvitix.album.ui.PhotoAlbumActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.OrderFormConditionBean;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * @desc 图片浏览界面
 */
public class PictureWallActivity extends BaseActivity implements PhotoWallAdapter.OnCameraClickListener {
    private Button cancelButton, okButton;
    private TextView titleText;
    private GridView gridView;
    private Button albumButton;
    /**
     * The folder currently shown; compared with a new choice so the same folder is not reloaded.
     */
    private String folderPath = null; // 点击相册列表之后的相册路径
    /**
     * latestCount and latestFirstImage are captured once, on the first album open, so later opens
     * still describe the newest images even when imagePaths then holds a folder.
     */
    private int latestCount;
    private String latestFirstImage;
    private String cameraFileName;
    private OrderFormConditionBean conditionBean;
    /**
     * imageItems is the list handed to the adapter and is refilled in step with imagePaths.
     */
    private ArrayList<PhotoItem> imageItems = new ArrayList<PhotoItem>();
    private ArrayList<String> imagePaths;
    private PhotoWallAdapter adapter;

    /**
     * Read from the number extra, 0 when absent, and passed to the adapter.
     */
    private int selectNumber;

    /**
     * True while the grid shows the newest images; onActivityResult uses it to skip reloading the
     * view already shown.
     */
    private boolean showingLatest = true;
    private boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_wall);
        // Restores the capture file name so that a 555 result after recreation finds the photo.
        if (savedInstanceState != null) {
            cameraFileName = savedInstanceState.getString("cameraFileName");
        }
        getActionBar().hide();
        selectNumber = getIntent().getIntExtra("number", 0);
        conditionBean = (OrderFormConditionBean) getIntent().getSerializableExtra("bean");
        titleText = (TextView) findViewById(R.id.topbar_title_tv);
        titleText.setText(R.string.latest_image);
        albumButton = (Button) findViewById(R.id.topbar_left_btn);
        cancelButton = (Button) findViewById(R.id.topbar_right_btn);
        okButton = (Button) findViewById(R.id.photo_wall_ok);
        albumButton.setText(R.string.photo_album);
        albumButton.setVisibility(View.VISIBLE);
        cancelButton.setText("取消");
        cancelButton.setVisibility(View.VISIBLE);

        gridView = (GridView) findViewById(R.id.photo_wall_grid);
        // queryLatestImages returns null when no image matches, so an empty list is used and the
        // grid starts empty.
        imagePaths = queryLatestImages(40); // 仅最新的40张图
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        for (String path : imagePaths) {
            PhotoItem item = new PhotoItem();
            item.path = path;
            imageItems.add(item);
        }
        adapter = new PhotoWallAdapter(PictureWallActivity.this, imageItems, selectNumber, PictureWallActivity.this);
        gridView.setAdapter(adapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 返回键
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // 完成键
                ArrayList<String> selectedImages = getSelectedImages();
                Intent intent = new Intent(mContext, BuyCarBargain2Activity.class);
                // getSelectedImages gives null when the adapter reports no checked state, which
                // sends code 101 and a null paths extra; otherwise the code is 100 with the chosen
                // paths.
                intent.putExtra("code", selectedImages!=null?100:101);
                intent.putStringArrayListExtra("paths", selectedImages);
                intent.putExtra("bean", conditionBean);
                startActivity(intent);
                finish();
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 相册键
                openAlbum();
            }
        });
    }

    private void openAlbum() {
        // 打开手机中的相册
        Intent intent = new Intent(PictureWallActivity.this, PhotoAlbumActivity.class);
        // 传递最新图片张数和最新图片缩略图
        if (firstLaunch && imagePaths != null && imagePaths.size() > 0) {
            latestFirstImage = imagePaths.get(0);
            latestCount = imagePaths.size();
            firstLaunch = false;
        }
        // The extras are sent only while the current list is non-empty, so after an empty folder
        // is shown the album screen gets no latest-image summary.
        if (imagePaths != null && imagePaths.size() > 0) {
            intent.putExtra("latest_count", latestCount);
            intent.putExtra("latest_first_img", latestFirstImage);
        }
        // Request code 1 is handled in onActivityResult, which reads the code and folderPath
        // extras from the reply.
        startActivityForResult(intent, 1);
    }

    /**
     * 加载uri中的图片
     *
     * @param code      区分本地相册跟最近图片。100表示本地路径，200表示最近图片
     * @param folderUri 仅当code==100时才起作用
     */
    private void loadImages(int code, String folderUri) {

        // Everything is cleared and the grid refreshed first; checked states are reset because
        // they refer to positions in the old list.
        imagePaths.clear();
        imageItems.clear();
        adapter.clearCheckedStates();
        adapter.notifyDataSetChanged();

        if (code == 100) {
            // The title is the last path segment: for example, /sdcard/DCIM/Camera shows Camera.
            String folderName = folderUri.substring(folderUri.lastIndexOf(File.separator) + 1);
            titleText.setText(folderName);
            ArrayList<String> folderImages = listFolderImages(folderUri);
            // A missing, unreadable or empty folder leaves the grid empty under the folder's
            // title.
            if (folderImages == null) {
                return;
            }

            imagePaths.addAll(folderImages);
            for (String path : imagePaths) {
                PhotoItem item = new PhotoItem();
                item.path = path;
                imageItems.add(item);
            }
        } else if (code == 200) {
            titleText.setText(R.string.latest_image);
            // The newest images are queried again rather than reused, so images added in the
            // meantime appear.
            ArrayList<String> latestImages = queryLatestImages(40); // 仅最新的40张图
            if (latestImages != null) {
                imagePaths.addAll(latestImages);
            }
            for (String path : imagePaths) {
                PhotoItem item = new PhotoItem();
                item.path = path;
                imageItems.add(item);
            }
        }
        // A code other than 100 or 200 reaches this point with an empty grid.
        adapter.notifyDataSetChanged();
        if (imagePaths.size() > 0) {
            // 滚到最顶端
            gridView.smoothScrollToPosition(0);
        }
    }

    /**
     * 列出folderUri文件夹中的所有图片
     *
     * @return 如果该文件夹为空返回null
     */
    private ArrayList<String> listFolderImages(String folderUri) {
        File folder = new File(folderUri);
        String[] allFileNames = folder.list();
        // File.list returns null when the path is not a readable directory. That case and an empty
        // directory both give null, while a folder with files but no images gives an empty list.
        if (allFileNames == null || allFileNames.length == 0) {
            return null;
        }

        ArrayList<String> imagePaths = new ArrayList<String>();
        // Walks the names from last to first, so paths come in the reverse of the order File.list
        // returns, keeping only names ImageFileChecker accepts.
        for (int i = allFileNames.length - 1; i >= 0; i--) {
            if (ImageFileChecker.isImageFile(allFileNames[i])) {
                imagePaths.add(folderUri + File.separator + allFileNames[i]);
            }
        }
        return imagePaths;
    }

    /**
     * 最近照片，按日期逆序查询
     *
     * @param maxCount
     *            控制返回的最大数量
     */
    private ArrayList<String> queryLatestImages(int maxCount) {
        ArrayList<String> imagePaths = null;
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // Reads only the file path column for JPEG and PNG entries, sorted by DATE_MODIFIED in
        // ascending order.
        Cursor mCursor = mContentResolver.query(mImageUri, new String[] {
                MediaStore.Images.Media.DATA
        }, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
                "image/jpg", "image/jpeg", "image/png"
        }, MediaStore.Images.Media.DATE_MODIFIED);
        if (mCursor != null) {
            // Starting at the last row and stepping back gives newest first and stops at maxCount:
            // with 100 matching images and maxCount 40, the result is the 40 newest. With no rows,
            // the result stays null.
            if (mCursor.moveToLast()) {
                imagePaths = new ArrayList<String>();
                do {
                    String path = mCursor.getString(0);
                    imagePaths.add(path);
                } while (imagePaths.size() < maxCount && mCursor.moveToPrevious());
            }
            // The cursor is closed whether or not rows were found.
            mCursor.close();
        }
        return imagePaths;
    }

    /**
     * 获取用户选中是图片
     */
    private ArrayList<String> getSelectedImages() {
        SparseBooleanArray checkedStates = adapter.getCheckedStates();
        if (checkedStates.size() == 0) {
            return null;
        }
        ArrayList<String> imagePaths = new ArrayList<String>();
        // Positions with no entry in checkedStates read as false, so only checked positions are
        // copied, in grid order.
        for (int i = 0; i < this.imagePaths.size(); i++) {
            if (checkedStates.get(i)) {
                imagePaths.add(this.imagePaths.get(i));
            }
        }
        return imagePaths;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // 用户点击相册列表
                if (resultCode == Activity.RESULT_OK && data != null) {

                    int code = data.getIntExtra("code", -1);
                    if (code == 100) {
                        String folderPath = data.getStringExtra("folderPath");
                        // A folder reply reloads when the latest view is showing or the folder
                        // differs from the current one; choosing the current folder again does
                        // nothing.
                        if (showingLatest || (folderPath != null && !folderPath.equals(this.folderPath))) {
                            this.folderPath = folderPath;
                            loadImages(100, this.folderPath);
                            showingLatest = false;
                        }
                    } else if (code == 200 && !showingLatest) {
                        // 点击最近图片
                        loadImages(200, null);
                        showingLatest = true;
                    }
                }
                break;
            case 555:
                // 照片返回
                if (resultCode == Activity.RESULT_OK) {

                    String captureFilePath = LocalApplication.tempDir + File.separator + cameraFileName;
                    try {
                        // The photo is decoded scaled to the screen size, using the rotation read
                        // from the file, and then written back over the same file.
                        Bitmap bitmap = BitmapUtils.decodeScaled(captureFilePath,
                                BitmapUtils.readPictureDegree(captureFilePath), mApp.screenWidth, mApp.screenHeight);
                        BitmapUtils.saveScaled(bitmap, captureFilePath, captureFilePath,
                                mApp.screenWidth, mApp.screenHeight);

                        Intent intent = new Intent();
                        intent.putExtra("camera", captureFilePath);
                        // finish() does not stop this method: the caller receives result code 10
                        // with the path, and BuyCarBargain2Activity is also started below with the
                        // path and the bean.
                        setResult(10, intent);
                        finish();


                        Intent intent1 = new Intent(mContext, BuyCarBargain2Activity.class);
                        intent1.putExtra("camera", captureFilePath);
                        intent1.putExtra("bean", conditionBean);
                        startActivity(intent1);
                        finish();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the photo cannot be read, a toast is shown and the grid stays open.
                        Toast.makeText(this, "照片读取失败", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the activity can be destroyed while the camera app is in front, and the
        // 555 result needs the name.
        outState.putString("cameraFileName", cameraFileName);
    }

    @Override
    public void onCameraClick() {
        // The file name is the current time in milliseconds plus .jpg; it is set before the
        // capture so that onActivityResult can rebuild the path in LocalApplication.tempDir.
        cameraFileName = System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = new File(LocalApplication.tempDir, cameraFileName);
        StorageUtil.putCameraOutput(this, intent, photoFile);
        startActivityForResult(intent, 555);
    }

}
