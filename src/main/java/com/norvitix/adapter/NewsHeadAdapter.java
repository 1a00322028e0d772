/*
 * Builds one cropped ImageView per headline item only when ViewPager asks for that page, loads the
 * item's cover into it, and makes a tap open NewsDetailAction with the item's id, comment count,
 * like count and title. The ImageView is both the page View and its key, so destroyItem removes
 * whatever key it is given. refreshDatas swaps the list that getCount and instantiateItem read
 * from.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.entity.NewsListItem;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/**
 * 头条新闻轮播：每页一张封面图，点击打开该新闻详情。
 */
public class NewsHeadAdapter extends PagerAdapter {
	private Context context;
	private List<NewsListItem> datas;

	public NewsHeadAdapter(Context context, List<NewsListItem> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void refreshDatas(List<NewsListItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// item is final so the click listener below can read it after this method returns. A page
		// keeps the item it was built from, even after refreshDatas replaces datas.
		final NewsListItem item = datas.get(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageDisplayUtils.displayImage(imageView, item.getCover_image());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsDetailAction.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("count", item.getComment_count());
				intent.putExtra("like", item.getLike_count());
				intent.putExtra("title", item.getTitle());
				context.startActivity(intent);
			}
		});
		// The page must be added to the container here, because ViewPager only records the
		// returned object.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// refreshDatas 后重建所有页
		return POSITION_NONE;
	}
}
