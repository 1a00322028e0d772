/*
 * Fills a ListView with one row per LatestSource, showing picture, title, three prices, stock,
 * publish time, origin, colour and sale scope. Rows are recycled through a ViewHolder stored as
 * the row's tag, so findViewById runs only when a row is first inflated. Tapping a row opens
 * CarSourceDetailActivity with that entry's car_source_id.
 */
package com.norvitix.selectcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.LatestSource;
import com.norvitix.selectcar.CarSourceDetailActivity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessmanListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by the caller's list in the constructor and used by reference, so getCount and
	 * getItemAt always read its current contents.
	 */
	private List<LatestSource> items = new ArrayList<LatestSource>();

	public BusinessmanListAdapter(Context context, List<LatestSource> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public LatestSource getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {

		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means a fresh row: inflate it and cache the looked-up views in its
		// tag; otherwise reuse the holder an earlier call left in the tag.
		if (null == convertView) {
			convertView = View.inflate(context,R.layout.businessman_list_item1, null);
			viewHolder = new ViewHolder();
			viewHolder.carPic = (ImageView) convertView.findViewById(R.id.iv_business_list_car_pic);
			viewHolder.carName = (TextView) convertView.findViewById(R.id.tv_business_list_item_car_name);
			viewHolder.guidePrice = (TextView) convertView.findViewById(R.id.tv_business_list_item_zhidaojia);
			viewHolder.reducedPrice = (TextView) convertView.findViewById(R.id.iv_business_list_item_car_down);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_business_list_item_car_price);
			viewHolder.count = (TextView) convertView.findViewById(R.id.tv_business_list_item_car_count);
			viewHolder.date = (TextView) convertView.findViewById(R.id.tv_business_list_item_data);
			viewHolder.source = (TextView) convertView.findViewById(R.id.tv_business_list_item_source);
			viewHolder.color = (TextView) convertView.findViewById(R.id.tv_business_list_item_color);
			viewHolder.buyCity = (TextView) convertView.findViewById(R.id.tv_business_list_item_buy_city);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final LatestSource cs = getItemAt(position);


		// The sale scope gets the prefix 售, and further down the stock is wrapped as 可供:N辆, so
		// inventory 3 shows 可供:3辆.
		viewHolder.buyCity.setText("售"+cs.enable_sale_scope);
		viewHolder.color.setText(cs.color_string);
		viewHolder.source.setText(cs.cars_belonging);
		ImageDisplayUtils.displayUnscaled(viewHolder.carPic, cs.cover_img);
		// Joining with a space and trimming drops the stray space when one part is empty: cppdName
		// "" and carDetailName "X" give " X", shown as "X".
		String title = cs.cppdName + " " + cs.carDetailName;
		viewHolder.carName.setText(title.trim());
		// The three amounts come in yuan and are shown in units of 万, each with its own prefix.
		viewHolder.guidePrice.setText("指导价" + MoneyFormatUtil.formatWanAmount(cs.guide_price) + "万");
		viewHolder.reducedPrice.setText("↓ " + MoneyFormatUtil.formatWanAmount(cs.reduced_price) + "万");
		viewHolder.price.setText("¥" + MoneyFormatUtil.formatWanAmount(cs.real_price) + "万");
		viewHolder.count.setText("可供:" + cs.inventory + "辆");
		viewHolder.date.setText(TimeUtils.formatSourceTime(cs.publish_time));
		// The listener is set on every call, replacing the one a recycled row carried, so a tap
		// opens the entry this row now shows; cs is final so the click handler can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CarSourceDetailActivity.class);
				intent.putExtra("carSourceId", cs.car_source_id);
				context.startActivity(intent);
				
			}
		});

		
		return convertView;
	}

	/**
	 * Caches the row's subviews so recycled rows skip the lookups.
	 */
	private class ViewHolder {

		ImageView carPic;
		TextView carName;
		TextView guidePrice;
		TextView reducedPrice;
		TextView price;
		TextView count;
		TextView date;
		TextView source;
		TextView color;
		TextView buyCity;

	}
}
