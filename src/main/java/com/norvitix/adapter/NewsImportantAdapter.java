/*
 * Binds news items to rows of a list, where each row shows a title, a formatted creation time, a
 * comment count and a cover image fetched through AsyncImageLoader at 105 by 70 dp. Rows are
 * recycled through a holder cached in the view's tag. Because a row can be reused for another
 * position, every call rewrites all four views for the current item.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.NewsListItem;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.DateUtil;
import com.norvitix.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 正文列表适配器
 */
public class NewsImportantAdapter extends SimpleBaseAdapter<NewsListItem> {

	/**
	 * Passed to the image loader with each cover request; this class does nothing else with it.
	 */
	private ListView listView;

	public NewsImportantAdapter(Context c, List<NewsListItem> datas,
			ListView listView) {
		super(c, datas);
		this.listView = listView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;
		// With no recycled view, the layout is inflated once and its four child views are looked
		// up and stored in the holder; later calls reach them through the tag instead of searching
		// again.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			convertView = layoutInflater.inflate(
					R.layout.news_important_listview_item, null);
			entityHolder.important_list_item_iv_img = (ImageView) convertView
					.findViewById(R.id.important_list_item_iv_img);
			entityHolder.important_list_item_tv_title = (TextView) convertView
					.findViewById(R.id.important_list_item_tv_title);
			entityHolder.important_list_item_tv_time = (TextView) convertView
					.findViewById(R.id.important_list_item_tv_time);
			entityHolder.important_list_item_tv_count = (TextView) convertView
					.findViewById(R.id.important_list_item_tv_count);
			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		// Uses the short title and falls back to the full title when the short one is blank, so a
		// recycled row never keeps the previous item's title.
		if (StringUtil.isNotBlank((datas.get(position).getTitle_simple()))) {
			entityHolder.important_list_item_tv_title.setText(datas
					.get(position).getTitle_simple());
		} else {
			entityHolder.important_list_item_tv_title.setText(datas
					.get(position).getTitle());
		}
		// The creation time is read as milliseconds since the epoch, as Date(long) expects.
		entityHolder.important_list_item_tv_time.setText(DateUtil.formatDate(new Date(
				datas.get(position).getCreate_time())));
		entityHolder.important_list_item_tv_count.setText(""
				+ datas.get(position).getComment_count());

		// The view is tagged with the same cover URL that is requested just below, so a recycled
		// view carries its current item's URL; the size is 105 by 70 dp converted to pixels.
		entityHolder.important_list_item_iv_img.setTag(datas.get(position)
				.getCover_image());
		AsyncImageLoader.getInstance(c).loadBitmaps(listView,
				entityHolder.important_list_item_iv_img,
				datas.get(position).getCover_image(),
				DensityUtil.dip2px(c, 105), DensityUtil.dip2px(c, 70));

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class EntityHolder {

		public ImageView important_list_item_iv_img;
		public TextView important_list_item_tv_title;
		public TextView important_list_item_tv_time;
		public TextView important_list_item_tv_count;
	}

}
