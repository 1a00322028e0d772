/*
 * Lists photo albums, showing each album's cover thumbnail and a title made of the directory's
 * last path segment plus its image count. Thumbnails go through an ImageLoader sized to the screen
 * metrics held in AlbumHelper. AlbumHelper must be initialised before this adapter is built,
 * because otherwise both size limits are 0.
 */
package com.norvitix.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.album.bean.Album;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.album.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Album> albums;
	private ImageLoader imageLoader;

	public AlbumListAdapter(Context context, ArrayList<Album> albums) {
		this.context = context;
		this.albums = albums;
		imageLoader = new ImageLoader(AlbumHelper.getScreenWidth(), AlbumHelper.getScreenHeight());
	}

	@Override
	public int getCount() {
		// A null album list shows as an empty list rather than failing.
		return this.albums == null ? 0 : this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_lv_item, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.select_img_gridView_img);
			holder.pathText = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String thumbnailPath = albums.get(position).getCoverPath();
		// The cover path is stored as the ImageView's tag so ImageLoader's callback can skip a
		// recycled row that now shows another album.
		holder.thumbnail.setTag(thumbnailPath);
		// The 4 is the base sample size, so decoded covers are at most a quarter of the file's
		// width and height.
		imageLoader.display(4, thumbnailPath, holder.thumbnail);
		holder.pathText.setText(buildTitle(albums.get(position)));

		return convertView;
	}

	private class ViewHolder {
		ImageView thumbnail;
		TextView pathText;
	}
	
	// 目录名加上括号中的图片数量
	private String buildTitle(Album album) {
		String title = album.getDirPath();
		// Example: "/sdcard/DCIM/Camera" with 12 images gives "Camera(12)"; with no separator
		// lastIndexOf gives -1, so the whole path is kept.
		title = title.substring(title.lastIndexOf(File.separator) + 1);
		title = title + "(" + album.getImageCount() + ")";
		return title;
	}
}
