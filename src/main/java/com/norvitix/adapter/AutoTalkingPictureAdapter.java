/*
 * Shows a grid of pictures from a list of URLs and opens a full-screen viewer when a cell is
 * tapped. Each cell loads a smaller variant of its URL. A tap passes every original URL, wrapped
 * in CarStylePicture objects, to ImageScanAction along with the tapped index.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.util.image.ImageDisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoTalkingPictureAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; getCount and getItem allow null, while getView indexes it directly.
	 */
	private List<String> urls;
	public AutoTalkingPictureAdapter(Context context, List<String> urls) {
		super();
		this.context = context;
		this.urls = urls;
	}
	@Override
	public int getCount() {
		if (urls != null) {
			return urls.size();
		}
		return 0;
	}
	@Override
	public Object getItem(int position) {
		if (urls != null && position >= 0) {
			return urls.get(position);
		}
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_talking_gridview, parent, false);
			holder = new PictureViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_auto_talking_gridview_image);
			convertView.setTag(holder);
		} else {
			holder = (PictureViewHolder) convertView.getTag();
		}
		// For example, "a_6.jpg" loads as "a_w210.jpg"; a URL without "_6." loads unchanged.
		ImageDisplayUtils.displayUnscaled(holder.imageView, urls.get(position).replace("_6.", "_w210."));
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is built at click time from the original full URLs, not the thumbnail
				// variants, so it reflects the current contents of urls.
				List<CarStylePicture> temp = new ArrayList<CarStylePicture>();
				for (String string : urls) {
					CarStylePicture carStylePicture = new CarStylePicture();
					carStylePicture.setUrl(string);
					temp.add(carStylePicture);
				}
				Intent intent = new Intent();
				intent.setClass(context, ImageScanAction.class);
				intent.putExtra("index", position);
				// The cast chooses the Serializable putExtra overload, so every CarStylePicture in
				// the list must itself be serializable at runtime.
				intent.putExtra("list", (Serializable) temp);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	static class PictureViewHolder{
		ImageView imageView;
	}
}
