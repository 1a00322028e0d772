/*
 * Binds each car series from a filter result to a list row with its alias name, dealer price and
 * picture. Recycled rows reuse a holder kept in the view's tag. Pictures are loaded through the
 * shared CacheManager, given the list view and the image view. Each image view is tagged with the
 * picture address before the request.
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
import com.norvitix.cache.CacheManager;
import com.norvitix.entity.FilterCar;

import java.util.List;

/**
 * 车系列表Adapter
 * 
 */
public class FilterCarAdapter extends BaseListAdapter<FilterCar> {

	/**
	 * The list view passed in by the caller; it is handed to CacheManager with every image
	 * request.
	 */
	private ListView listView;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param items
	 *            传递的内容列表
	 * @param listView
	 *            车系列表
	 */
	public FilterCarAdapter(Context context, List<FilterCar> items,
			ListView listView) {
		super(context, items);
		this.listView = listView;
	}

	/**
	 * 内部类，封装View的属性
	 * 
	 */
	private class ViewHolder {
		public ImageView logoImage;
		public TextView nameText;
		public TextView priceText;
	}

	/**
	 * 获得View
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three child views are looked up once. A recycled row
		// reuses the holder stored in its tag, so the lookups are skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.find_result_listview_item,
					null);

			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.result_list_item_iv_logo);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.result_list_item_tv_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.result_list_item_tv_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(items.get(position).getAlias_name());
		holder.priceText.setText(items.get(position).getDealer_price());
		// The tag is set on every bind because a recycled image view may still hold the address of
		// the picture it showed before.
		holder.logoImage.setTag(items.get(position).getPicture());
		CacheManager.getInstance(context).displayImage(listView, holder.logoImage,
				items.get(position).getPicture());
		return convertView;
	}
}
