/*
 * Binds followed-car entries from the inherited data list to ListView rows. getView reuses a row's
 * cached child views, starts an asynchronous picture load tied to the ListView given at
 * construction, and shows name, dealer price and a price drop derived from the price range's lower
 * bound.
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
import com.norvitix.entity.CollectCar;
import com.norvitix.util.NumberFormatUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class FocusCarAdapter extends SimpleBaseAdapter<CollectCar> {

	/**
	 * Passed to the image loader with every row so each load is tied to this list.
	 */
	private ListView listView;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class EntityHolder {
		public ImageView collect_iv_img;
		public TextView collect_tv_name;
		public TextView collect_tv_price;
		public TextView collect_tv_jiang;
		public TextView collect_tv_des;
	}

	public FocusCarAdapter(Context c, List<CollectCar> datas, ListView listView) {
		super(c, datas);
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// built; otherwise the holder stored earlier is read back.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			convertView = layoutInflater.inflate(R.layout.car_focus_item, null);
			entityHolder.collect_iv_img = (ImageView) convertView
					.findViewById(R.id.collect_iv_img);
			entityHolder.collect_tv_name = (TextView) convertView
					.findViewById(R.id.collect_tv_name);
			entityHolder.collect_tv_price = (TextView) convertView
					.findViewById(R.id.collect_tv_price);
			entityHolder.collect_tv_jiang = (TextView) convertView
					.findViewById(R.id.collect_tv_jiang);
			entityHolder.collect_tv_des = (TextView) convertView
					.findViewById(R.id.collect_tv_des);
			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}

		// The image view is tagged with this item's picture before the load is requested, so a
		// recycled row carries the current picture value.
		entityHolder.collect_iv_img.setTag(datas.get(position).getPicture());
		AsyncImageLoader.getInstance(c).loadBitmaps(listView,
				entityHolder.collect_iv_img,
				datas.get(position).getPicture());
		entityHolder.collect_tv_name.setText(datas.get(position).getAlias_name());
		entityHolder.collect_tv_price.setText(datas.get(position).getDealer_price());

		Double result = 0.0;
		// For a range like "12.5万-18万", the lower part loses its last character, giving "12.5";
		// with merchants_min 14.0 the drop is 1.5. Without a range it stays 0; a lower part that
		// won't parse throws NumberFormatException.
		if (datas.get(position).getDealer_price().contains("-")) {
			String[] tmp = datas.get(position).getDealer_price().split("-");
			String minPrice = tmp[0].substring(0, tmp[0].length()-1);
			result = datas.get(position).getMerchants_min()-Double.parseDouble(minPrice);
			// A negative difference is clamped to 0.
			if(result < 0){
				result = 0.0;
			}
		}
		entityHolder.collect_tv_jiang.setText("↓" + NumberFormatUtil.format3(result)
				+ "万");
		entityHolder.collect_tv_des.setText("比关注时最高降了"
				+ NumberFormatUtil.format3(result) + "万");

		return convertView;
	}
}
