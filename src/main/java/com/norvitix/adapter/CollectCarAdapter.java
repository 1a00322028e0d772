/*
 * Binds each collected car series to a list row showing its picture, alias name and dealer price.
 * Recycled rows are reused through a holder kept in the view's tag. Pictures are loaded through
 * the shared CacheManager, which is given both the list view and the image view. Before each
 * request, the image view is tagged with the picture address.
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
import com.norvitix.entity.CollectCar;

import java.util.List;

/**
 * 收藏车系Adapter
 * 
 */
public class CollectCarAdapter extends BaseListAdapter<CollectCar> {

	/**
	 * The list view passed in by the caller; it is handed to CacheManager with every image
	 * request.
	 */
	private ListView listView;

	/**
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 * @param items
	 *            传递的内容列表
	 * @param listView
	 *            车系列表
	 */
	public CollectCarAdapter(Context context, List<CollectCar> items,
			ListView listView) {
		super(context, items);
		this.listView = listView;
	}

	/**
	 * 内部类，封装View的属性
	 * 
	 */
	private class ViewHolder {
		public ImageView imageView;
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
		// reuses the holder stored in its tag, so the findViewById calls are skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.car_focus_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.collect_iv_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.collect_tv_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.collect_tv_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag is set on every bind because a recycled image view may still carry the picture
		// address of the row it showed before.
		holder.imageView.setTag(items.get(position).getPicture());
		CacheManager.getInstance(context).displayImage(listView, holder.imageView,
				items.get(position).getPicture());

		holder.nameText.setText(items.get(position).getAlias_name());
		holder.priceText.setText(items.get(position).getDealer_price());

		return convertView;
	}
}
