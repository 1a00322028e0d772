/*
 * Lists videos, each with a full-width 16:9 cover, a title, and look and comment counts, and
 * reuses one holder per recycled row. Tapping a row opens VideoWebDetailActivity with that video's
 * id.
 */
package com.norvitix.activity.cnews;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.VideoListBeen;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

	/**
	 * Kept by reference as passed in; a null list shows no rows.
	 */
	private List<VideoListBeen> videos;
	private Context context;
	
	public VideoListAdapter(Context context, List<VideoListBeen> videos){
		this.context = context;
		this.videos = videos;
	}
	
	@Override
	public int getCount() {
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (videos != null && position >= 0) ? videos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoListViewHolder videoListViewHolder = null;
		if(convertView == null){
			videoListViewHolder = new VideoListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
			videoListViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_video_title);
			videoListViewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.item_video_image_layout);
			videoListViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.item_video_image);
			videoListViewHolder.imageBg = convertView.findViewById(R.id.item_video_image_bg);
			videoListViewHolder.commentText = (TextView) convertView.findViewById(R.id.item_video_comment);
			videoListViewHolder.lookText = (TextView) convertView.findViewById(R.id.item_video_look);
			convertView.setTag(videoListViewHolder);
		}else{
			videoListViewHolder = (VideoListViewHolder) convertView.getTag();
		}
		
		final VideoListBeen item = videos.get(position);
		
		// The cover frame is the full screen width, and its height is width/16*9 with the division
		// done first: a 1080px screen gives 67*9 = 603 rather than 607.5.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth / 16 * 9);
		videoListViewHolder.imageLayout.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth / 16 * 9);
		videoListViewHolder.coverImage.setLayoutParams(layoutParams1);
		// imageBg is given the exact size of the cover, so both span the same area.
		videoListViewHolder.imageBg.setLayoutParams(layoutParams1);
		videoListViewHolder.titleText.setText(item.title);
		ImageDisplayUtils.displayUnscaled(videoListViewHolder.coverImage, item.cover_image);
		videoListViewHolder.lookText.setText(item.like_count);
		videoListViewHolder.commentText.setText(item.comment_count);
		
		// A new listener on each bind captures this item, so a recycled row opens the video it now
		// shows; only the id is sent, with no title.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoWebDetailActivity.class);
				intent.putExtra("id", item.id);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	static class VideoListViewHolder{
		TextView titleText, commentText, lookText;
		RelativeLayout imageLayout;
		ImageView coverImage;
		View imageBg;
	}

}
