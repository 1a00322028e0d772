/*
 * Shows a photo picker grid filled either with the 40 most recently modified JPEG/PNG images from
 * MediaStore or with the images of a folder picked in PhotoAlbumActivity. Album results come back
 * on request 1 with code 100 (a folder) or 200 (latest images), and refreshImages rebuilds the
 * grid. PhotoGridAdapter reports camera taps and selection changes back here, and selectedCount
 * drives the next button label. imagePaths and photoItems are filled in the same order, because
 * the adapter's selection states are indexed by grid position and getSelectedPaths maps them back
 * through imagePaths. The next button returns the selected paths; the camera path saves a rotated,
 * scaled shot to the temp directory and returns its path under "camera".
 */
package com.norvitix.album.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.PhotoItem;
import com.norvitix.album.adapter.PhotoGridAdapter;
import com.norvitix.album.util.ImageFileChecker;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PhotoWallActivity extends BaseActivity implements PhotoGridAdapter.PhotoSelectionListener {

	private TextView titleText;
	private Button leftButton;
	private Button rightButton;
	private Button nextButton;
	private GridView gridView;

	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
	private PhotoGridAdapter photoAdapter;
	private String folderPath = null;
	/**
	 * True while the grid shows the latest images rather than a folder; onActivityResult uses it
	 * to skip reloads that would change nothing.
	 */
	private boolean isLatestMode = true;

	/** 已经选择数量 */
	private int selectedCount;

	/**
	 * Read from the "isRadio" extra; when set, onCreate forces selectedCount to 8 before handing
	 * it to the adapter, and the button never shows a count.
	 */
	private boolean isRadio;

	/**
	 * Set just before each camera launch and read again when request 555 returns, so both capture
	 * paths must assign it first.
	 */
	private String imageFileName;

	/**
	 * firstImagePath and latestCount are a snapshot of the latest-images list that openAlbum sends
	 * to the album screen.
	 */
	private String firstImagePath;
	private int latestCount;
	/** 仅在第一次打开相册时记录最新图片的数量和第一张图片 **/
	private boolean firstLaunch = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall);
		getActionBar().hide();

		// Count already selected by the caller; it is passed to the adapter and shown in the
		// button label.
		selectedCount = getIntent().getIntExtra("number", 0);
		isRadio = getIntent().getBooleanExtra("isRadio", false);
		if (isRadio) {
			selectedCount = 8;
		}
		titleText = (TextView) findViewById(R.id.topbar_title_tv);
		titleText.setText(R.string.latest_image);

		leftButton = (Button) findViewById(R.id.topbar_left_btn);
		findViewById(R.id.topbar_left_iv).setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.topbar_right_btn);
		nextButton = (Button) findViewById(R.id.photo_wall_ok);

		if (isRadio || selectedCount == 0) {
			nextButton.setText("下一步");
		} else {
			nextButton.setText("下一步（" + selectedCount + "）");
		}

		leftButton.setText(R.string.photo_album);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setText("取消");
		rightButton.setVisibility(View.VISIBLE);

		gridView = (GridView) findViewById(R.id.photo_wall_grid);
		// queryLatestImages returns null when there is no cursor or no rows, so an empty list is
		// used to keep later iteration and size checks valid.
		imagePaths = queryLatestImages(40);
		if (imagePaths == null)
			imagePaths = new ArrayList<String>();
		if (imagePaths != null) {
			for (String s : imagePaths) {
				PhotoItem item = new PhotoItem();
				item.path = s;
				photoItems.add(item);
			}
		}
		photoAdapter = new PhotoGridAdapter(this, photoItems, selectedCount, this);
		gridView.setAdapter(photoAdapter);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> paths = getSelectedPaths();
				Intent intent = new Intent();
				// getSelectedPaths returns null when the adapter holds no selection states, which
				// yields code 101 and a null "paths" extra; otherwise the code is 100.
				intent.putExtra("code", paths != null ? 100 : 101);
				intent.putStringArrayListExtra("paths", paths);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
			}
		});

	}

	/**
	 * 打开相册
	 */
	private void openAlbum() {
		Intent intent = new Intent(PhotoWallActivity.this, PhotoAlbumActivity.class);
		// The snapshot is taken only once the list is non-empty, so with no images firstLaunch
		// stays true and is retried on the next open.
		if (firstLaunch) {
			if (imagePaths != null && imagePaths.size() > 0) {
				firstImagePath = imagePaths.get(0);
				latestCount = imagePaths.size();
				firstLaunch = false;
			}
		}
		if (imagePaths != null && imagePaths.size() > 0) {
			intent.putExtra("latest_count", latestCount);
			intent.putExtra("latest_first_img", firstImagePath);
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * 刷新图片数据
	 */
	private void refreshImages(int type, String folderPath) {
		// Both lists and the adapter's selection states are cleared together so old selection
		// positions cannot point at images of the new list.
		imagePaths.clear();
		photoItems.clear();
		photoAdapter.clearSelectedStates();
		photoAdapter.notifyDataSetChanged();
		if (type == 100) {
			// Title is the text after the last separator, e.g. "/sdcard/DCIM/Camera" gives
			// "Camera".
			String folderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
			titleText.setText(folderName);
			ArrayList<String> paths = listFolderImages(folderPath);
			// An empty or unreadable folder leaves the grid empty; the adapter was already
			// notified of the cleared lists above.
			if (paths == null)
				return;
			imagePaths.addAll(paths);

			for (String s : imagePaths) {
				PhotoItem item = new PhotoItem();
				item.path = s;
				photoItems.add(item);
			}
		} else if (type == 200) {
			titleText.setText(R.string.latest_image);
			ArrayList<String> latest = queryLatestImages(40);
			if (latest != null)
				imagePaths.addAll(latest);
			for (String s : imagePaths) {
				PhotoItem item = new PhotoItem();
				item.path = s;
				photoItems.add(item);
			}
		}
		photoAdapter.notifyDataSetChanged();
		if (imagePaths.size() > 0)
			gridView.smoothScrollToPosition(0);
	}

	/**
	 * 获取指定目录下所有图片文件路径
	 */
	private ArrayList<String> listFolderImages(String dirPath) {
		ArrayList<String> imagePaths = null;
		File dir = new File(dirPath);
		// File.list returns null when the path is not a directory or cannot be read.
		String[] fileNames = dir.list();
		if (fileNames == null || fileNames.length == 0)
			return null;
		imagePaths = new ArrayList<String>();
		// Walks the listing backwards, so the grid shows names in the reverse of the order
		// File.list gave them; non-image names are skipped.
		for (int i = fileNames.length - 1; i >= 0; i--) {
			if (ImageFileChecker.isImageFile(fileNames[i])) {
				imagePaths.add(dirPath + File.separator + fileNames[i]);
			}
		}
		return imagePaths;
	}

	/**
	 * 查询最新的图片文件路径
	 * 
	 * @param maxCount
	 *            获取最新的N张图片路径
	 */
	private ArrayList<String> queryLatestImages(int maxCount) {
		ArrayList<String> paths = null;
		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA };
		// Matches any of the three MIME types given in selectionArgs.
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=?";
		String[] selectionArgs = { "image/jpg", "image/jpeg", "image/png" };
		// Sorted ascending by modification time, so reading from the last row backwards yields the
		// newest images first.
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED;
		Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToLast()) {
				paths = new ArrayList<String>();
				do {
					String path = cursor.getString(0);
					paths.add(path);
				} while (paths.size() < maxCount && cursor.moveToPrevious());
			}
			cursor.close();
		}
		return paths;
	}

	/**
	 * 获取所有被选中的图片路径
	 */
	private ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = null;
		SparseBooleanArray array = photoAdapter.getSelectedStates();
		if (array.size() == 0)
			return null;
		paths = new ArrayList<String>();
		// Positions with no entry in the sparse array read as false.
		for (int i = 0; i < imagePaths.size(); i++) {
			if (array.get(i)) {
				paths.add(imagePaths.get(i));
			}
		}
		return paths;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				int code = data.getIntExtra("code", -1);
				if (code == 100) {
					String newFolderPath = data.getStringExtra("folderPath");
					// In folder mode a null or unchanged folder is ignored; from latest mode the
					// folder is always loaded.
					if (!isLatestMode) {
						if (newFolderPath == null || newFolderPath.equals(folderPath))
							return;
					}
					folderPath = newFolderPath;
					refreshImages(100, folderPath);
					isLatestMode = false;
					// The count is reset because refreshImages cleared every selection.
					selectedCount = 0;
					photoAdapter.setSelectedCount(selectedCount);
					nextButton.setText("下一步");
				} else if (code == 200) {
					// Code 200 reloads only when leaving folder mode, since the latest list is
					// already shown otherwise.
					if (!isLatestMode) {
						refreshImages(200, null);
						isLatestMode = true;
						selectedCount = 0;
						photoAdapter.setSelectedCount(selectedCount);
						nextButton.setText("下一步");
					}
				}
			}
			break;
		case 555:
			if (resultCode == RESULT_OK) {
				String path = LocalApplication.tempDir + File.separator + imageFileName;
				try {
					// Rotates the captured file by its recorded degree, scales it to the screen
					// size, and writes the result back over the same path.
					BitmapUtils.saveImage(
							BitmapUtils.rotateAndScale(path, BitmapUtils.readImageDegree(path), mApp.screenWidth,
									mApp.screenHeight),
							path, path, mApp.screenWidth, mApp.screenHeight);
					Intent back = new Intent();
					back.putExtra("camera", path);
					setResult(RESULT_OK, back);
					finish();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCameraClick() {
		if (!hasPermission(Manifest.permission.CAMERA)) {
			// Permission request code 1 is matched in onRequestPermissionsResult, separately from
			// the activity result code 1 used for the album.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
		} else {
			// A millisecond timestamp names the file inside LocalApplication.tempDir.
			imageFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = new File(LocalApplication.tempDir, imageFileName);
			StorageUtil.putCameraOutput(this, intent, photoFile);
			startActivityForResult(intent, 555);
		}

	}

	@Override
	public void onSelectionChanged(boolean addOne) {
		// Called by the adapter on each toggle; addOne false means a photo was deselected.
		if (addOne)
			selectedCount++;
		else
			selectedCount--;
		if (isRadio) {
			nextButton.setText("下一步");
		} else {
			nextButton.setText(selectedCount != 0 ? "下一步（" + selectedCount + "）" : "下一步");
		}
	}

	/**
	 * 判断是否需要运行时的权限
	 */
	private boolean needsRuntimePermission() {
		// SDK 23 and above grant dangerous permissions at runtime; below that, hasPermission
		// always returns true.
		return Build.VERSION.SDK_INT > 22;
	}

	/**
	 * 判断是否具有某个权限
	 */
	private boolean hasPermission(String permission) {
		return !needsRuntimePermission() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// An empty result array, as when the request is interrupted, does nothing.
			if (grantResults != null && grantResults.length != 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 相机权限已被授权
					imageFileName = System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File photoFile = new File(LocalApplication.tempDir, imageFileName);
					StorageUtil.putCameraOutput(this, intent, photoFile);
					startActivityForResult(intent, 555);

				} else {
					// When the rationale check is false after a denial, the system will not ask
					// again, so the user is told to enable the permission in settings.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
						Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}

		}
	}
}
