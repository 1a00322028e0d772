/*
 * Shows a picture-folder chooser and finishes with a result that the caller reads by "code".
 * onCreate fills the recent-photos row from the intent extras. loadAlbums then groups every image
 * path from MediaStore into albums, and only after that is the ListView adapter built over that
 * same list. Tapping a row returns that album's directory.
 */
package com.norvitix.album.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.adapter.AlbumListAdapter;
import com.norvitix.album.bean.Album;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.album.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册列表：顶部是“最近照片”（"latest_count"、"latest_first_img"），下面按目录列出手机里的图片。
 * 选最近照片返回 code 200，选目录返回 code 100 和 "folderPath"。
 */
public class PhotoAlbumActivity extends BaseActivity {
	private ArrayList<Album> albums = new ArrayList<Album>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		initUIAcionBar("选择相册");
		// Screen metrics are stored first because the ImageLoader below is built from
		// AlbumHelper's width and height.
		AlbumHelper.initScreenMetrics(this);

		// Without the extra the label reads "最近照片(0)", and a missing first image leaves the cover
		// view as it is.
		int latestCount = getIntent().getIntExtra("latest_count", 0);
		String latestImage = getIntent().getStringExtra("latest_first_img");
		((TextView) findViewById(R.id.photo_album_latest_count)).setText("最近照片(" + latestCount + ")");
		if (latestImage != null) {
			ImageView latestView = (ImageView) findViewById(R.id.photo_album_latest_img);
			latestView.setTag(latestImage);
			new ImageLoader(AlbumHelper.getScreenWidth(), AlbumHelper.getScreenHeight()).display(4, latestImage, latestView);
		}
		findViewById(R.id.photo_album_latest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("code", 200));
				finish();
			}
		});

		loadAlbums();
		ListView listView = (ListView) findViewById(R.id.photo_album_lv);
		listView.setAdapter(new AlbumListAdapter(this, albums));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("code", 100);
				data.putExtra("folderPath", albums.get(position).getDirPath());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** 按所在目录归并图片，目录封面取其中最新的一张 */
	private void loadAlbums() {
		// Only the file path column is read. Sorting by DATE_MODIFIED descending means the first
		// path met for each directory is its newest picture.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves albums empty, so the list shows no folders.
		if (cursor == null) {
			return;
		}
		// LinkedHashMap keeps directories in first-seen order, so folders come out ordered by
		// their newest picture.
		LinkedHashMap<String, String> covers = new LinkedHashMap<String, String>();
		LinkedHashMap<String, Integer> counts = new LinkedHashMap<String, Integer>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			File parent = new File(path).getParentFile();
			// A path with no parent directory is skipped and not counted.
			if (parent == null) {
				continue;
			}
			String dir = parent.getAbsolutePath();
			// A new directory starts at 0 and the line below adds this picture. For example, three
			// pictures in one folder give a count of 3, and the first one met is the cover.
			if (!covers.containsKey(dir)) {
				covers.put(dir, path);
				counts.put(dir, 0);
			}
			counts.put(dir, counts.get(dir) + 1);
		}
		cursor.close();
		for (String dir : covers.keySet()) {
			albums.add(new Album(dir, covers.get(dir), counts.get(dir)));
		}
	}
}
