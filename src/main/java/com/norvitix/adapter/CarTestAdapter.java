/*
 * Binds test-drive report rows in a list. Each row view holds two alternative layouts, and getView
 * shows exactly one per item. An item with exactly three content images gets the three-image
 * layout. Any other item gets the single-image layout built from its first image. Every image view
 * is tagged with its URL and loaded through AsyncImageLoader against the list. A holder keeps the
 * looked-up child views so a recycled row skips findViewById.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.CarTestReport;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 试驾车试驾试驾报告Adapter
 */
public class CarTestAdapter extends SimpleBaseAdapter<CarTestReport> {
	/**
	 * Passed to every image load request made by getView.
	 */
	private ListView listView;
	
	public CarTestAdapter(Context context, List<CarTestReport> datas, ListView listView) {
		super(context, datas);
		this.listView = listView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder holder;
		// All twelve child views of both layouts are looked up once here, whichever layout this
		// first item needs. A recycled row can then switch layouts without looking anything up
		// again.
		if (convertView == null) {
			holder = new EntityHolder();
			convertView = layoutInflater.inflate(R.layout.car_test_listview_item, null);
			holder.test_list_item_llyt_one = (LinearLayout) convertView.findViewById(R.id.test_list_item_llyt_one);
			holder.test_list_item_iv_img = (ImageView) convertView.findViewById(R.id.test_list_item_iv_img);
			holder.test_list_item_tv_title = (TextView) convertView.findViewById(R.id.test_list_item_tv_title);
			holder.test_list_item_tv_time = (TextView) convertView.findViewById(R.id.test_list_item_tv_time);
			holder.test_list_item_tv_count = (TextView) convertView.findViewById(R.id.test_list_item_tv_count);
			holder.test_list_item_llyt_two = (LinearLayout) convertView.findViewById(R.id.test_list_item_llyt_two);
			holder.test_list_item_tv_title2 = (TextView) convertView.findViewById(R.id.test_list_item_tv_title2);
			holder.test_list_item_tv_time2 = (TextView) convertView.findViewById(R.id.test_list_item_tv_time2);
			holder.test_list_item_tv_count2 = (TextView) convertView.findViewById(R.id.test_list_item_tv_count2);
			holder.test_list_item_iv_img1 = (ImageView) convertView.findViewById(R.id.test_list_item_iv_img1);
			holder.test_list_item_iv_img2 = (ImageView) convertView.findViewById(R.id.test_list_item_iv_img2);
			holder.test_list_item_iv_img3 = (ImageView) convertView.findViewById(R.id.test_list_item_iv_img3);
			convertView.setTag(holder);
		} else {
			holder = (EntityHolder) convertView.getTag();
		}
		// 内容有三张图片时使用三图布局，否则使用单图布局
		if(datas.get(position).getContent().length == 3){
			// Both visibilities are set on every call because a recycled row may still show the
			// other layout.
			holder.test_list_item_llyt_two.setVisibility(View.VISIBLE);
			holder.test_list_item_llyt_one.setVisibility(View.GONE);
			holder.test_list_item_tv_title2.setText(datas.get(position).getTitle());
			// create_time is read as milliseconds since the epoch and formatted by DateUtil.
			holder.test_list_item_tv_time2.setText(DateUtil.formatDate(new Date(datas.get(position).getCreate_time().longValue())));
			// Appending an empty string turns the count into a String before it is passed to
			// setText.
			holder.test_list_item_tv_count2.setText(datas.get(position).getComment_count()+"");	//设置评论数
			holder.test_list_item_iv_img1.setTag(datas.get(position).getContent()[0]);
			// The three-image loads pass no target size, unlike the single image.
			AsyncImageLoader.getInstance(c).loadBitmaps(listView, holder.test_list_item_iv_img1, datas.get(position).getContent()[0]);
			holder.test_list_item_iv_img2.setTag(datas.get(position).getContent()[1]);
			AsyncImageLoader.getInstance(c).loadBitmaps(listView, holder.test_list_item_iv_img2, datas.get(position).getContent()[1]);
			holder.test_list_item_iv_img3.setTag(datas.get(position).getContent()[2]);
			AsyncImageLoader.getInstance(c).loadBitmaps(listView, holder.test_list_item_iv_img3, datas.get(position).getContent()[2]);
		}else{
			holder.test_list_item_llyt_one.setVisibility(View.VISIBLE);
			holder.test_list_item_llyt_two.setVisibility(View.GONE);
			holder.test_list_item_tv_title.setText(datas.get(position).getTitle());
			holder.test_list_item_tv_time.setText(
					DateUtil.formatDate(new Date(datas.get(position).getCreate_time().longValue())));
			holder.test_list_item_tv_count.setText(datas.get(position).getComment_count()+"");
			// content[0] is read whenever the length is not 3, so an empty content array throws
			// ArrayIndexOutOfBoundsException here.
			holder.test_list_item_iv_img.setTag(datas.get(position).getContent()[0]);
			// The bitmap is requested at 105x70 dp, converted to pixels for the current screen.
			AsyncImageLoader.getInstance(c).loadBitmaps(listView, holder.test_list_item_iv_img, datas.get(position).getContent()[0], DensityUtil.dip2px(c, 105), DensityUtil.dip2px(c, 70));
		}
		return convertView;
	}

	/**
	 * Holds the child views of one row for both layouts. Fields ending in 2 belong to the
	 * three-image layout.
	 */
	private class EntityHolder {
		public LinearLayout test_list_item_llyt_one;  //单图布局
		public ImageView test_list_item_iv_img;
		public TextView test_list_item_tv_title;
		public TextView test_list_item_tv_time;
		public TextView test_list_item_tv_count;
		public LinearLayout test_list_item_llyt_two;  //三图布局
		public TextView test_list_item_tv_title2;
		public TextView test_list_item_tv_time2;
	    public TextView test_list_item_tv_count2;
		public ImageView test_list_item_iv_img1;
		public ImageView test_list_item_iv_img2;
		public ImageView test_list_item_iv_img3;
	}
}
