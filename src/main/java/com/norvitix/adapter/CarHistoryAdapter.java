/*
 * Shows BrandCarCover entries as rows with name, dealer price and a cover image fetched through
 * AsyncImageLoader. Inflater, context and data come from SimpleBaseAdapter, and the ListView is
 * kept only to pass along with each image request.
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
import com.norvitix.entity.BrandCarCover;

import java.util.List;

public class CarHistoryAdapter extends SimpleBaseAdapter<BrandCarCover> {
	private ListView listView;

	public CarHistoryAdapter(Context c, List<BrandCarCover> datas, ListView listView) {
		super(c, datas);
		this.listView = listView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;

		if (convertView == null) {

			entityHolder = new EntityHolder();

			// Views are looked up once per inflated row and reused afterwards from the tag, so
			// each bind must reset name, price and image.
			convertView = layoutInflater.inflate(R.layout.find_result_listview_item, null);

			entityHolder.result_list_item_iv_logo = (ImageView) convertView.findViewById(R.id.result_list_item_iv_logo);
			entityHolder.result_list_item_tv_name = (TextView) convertView.findViewById(R.id.result_list_item_tv_name);
			entityHolder.result_list_item_tv_price = (TextView) convertView.findViewById(R.id.result_list_item_tv_price);

			convertView.setTag(entityHolder);

		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}

		entityHolder.result_list_item_tv_name.setText(datas.get(position).getAlias_name());
		entityHolder.result_list_item_tv_price.setText(datas.get(position).getDealer_price());

		// The cover URL is built from the alias id twice, once for the view tag and once for the
		// load request, so both expressions must change together to stay equal.
		entityHolder.result_list_item_iv_logo.setTag("http://img.carpics.example/file/a/carcover/"
				+ datas.get(position).getAlias_id() + "/" + datas.get(position).getAlias_id() + "_4.jpg");
		AsyncImageLoader.getInstance(c).loadBitmaps(listView, entityHolder.result_list_item_iv_logo,
				"http://img.carpics.example/file/a/carcover/" + datas.get(position).getAlias_id() + "/"
						+ datas.get(position).getAlias_id() + "_4.jpg");

		return convertView;
	}

	private class EntityHolder {
		public ImageView result_list_item_iv_logo;
		public TextView result_list_item_tv_name;
		public TextView result_list_item_tv_price;
	}

}
