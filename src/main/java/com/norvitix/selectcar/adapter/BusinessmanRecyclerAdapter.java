/*
 * Binds LatestSource entries to the same row layout as the ListView version, but inside a
 * RecyclerView. onCreateViewHolder and onBindViewHolder forward to createItemHolder and
 * bindViewHolder. The row is inflated, its views are looked up once in the ViewHolder constructor,
 * and they are filled with title, three prices in 万, stock, publish time, origin, colour and sale
 * scope. A tap on the row's container opens CarSourceDetailActivity with the entry's
 * car_source_id.
 */
package com.norvitix.selectcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.LatestSource;
import com.norvitix.selectcar.CarSourceDetailActivity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessmanRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<LatestSource> items = new ArrayList<LatestSource>();

	public BusinessmanRecyclerAdapter(Context context, List<LatestSource> items) {
		this.context = context;
		this.items = items;
	}
	
	public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but without attaching lets RecyclerView apply the parent's
		// layout params while it decides itself when to add the view.
		View convertView = LayoutInflater.from(context).inflate(R.layout.businessman_list_item1, parent, false);
		return new ViewHolder(convertView);
	}

	/**
	 * Position is the adapter position at bind time; the entry is read once here and the click
	 * handler captures that entry, not the index.
	 */
	public void bindViewHolder(ViewHolder holder, final int position) {
		final LatestSource item = items.get(position);
		holder.buyCity.setText("售"+item.enable_sale_scope);
		holder.color.setText(item.color_string);
		holder.source.setText(item.cars_belonging);
		ImageDisplayUtils.displayUnscaled(holder.pic, item.cover_img);
		String title = item.cppdName + " " + item.carDetailName;
		// Trimming removes the joining space when either name part is empty, so "A" plus "" gives
		// "A " and shows "A".
		holder.carName.setText(title.trim());
		holder.guidePrice.setText("指导价" + MoneyFormatUtil.formatWanAmount(item.guide_price) + "万");
		holder.reducedPrice.setText("↓ " + MoneyFormatUtil.formatWanAmount(item.reduced_price) + "万");
		holder.price.setText("¥" + MoneyFormatUtil.formatWanAmount(item.real_price) + "万");
		holder.count.setText("可供:" + item.inventory + "辆");
		holder.date.setText(TimeUtils.formatSourceTime(item.publish_time));
		
		// Set on the ll_businessman container rather than on the item view, and replaced on each
		// bind so a reused holder opens the entry it currently shows.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CarSourceDetailActivity.class);
				intent.putExtra("carSourceId", item.car_source_id);
				context.startActivity(intent);
			}
		});
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView pic;
		TextView carName;
		TextView guidePrice;
		TextView reducedPrice;
		TextView price;
		TextView count;
		TextView date;
		TextView source;
		TextView color;
		TextView buyCity;
		LinearLayout container;
		
		public ViewHolder(View view) {
			super(view);
			pic = (ImageView) view.findViewById(R.id.iv_business_list_car_pic);
			carName = (TextView) view.findViewById(R.id.tv_business_list_item_car_name);
			guidePrice = (TextView) view.findViewById(R.id.tv_business_list_item_zhidaojia);
			reducedPrice = (TextView) view.findViewById(R.id.iv_business_list_item_car_down);
			price = (TextView) view.findViewById(R.id.tv_business_list_item_car_price);
			count = (TextView) view.findViewById(R.id.tv_business_list_item_car_count);
			date = (TextView) view.findViewById(R.id.tv_business_list_item_data);
			source = (TextView) view.findViewById(R.id.tv_business_list_item_source);
			color = (TextView) view.findViewById(R.id.tv_business_list_item_color);
			buyCity = (TextView) view.findViewById(R.id.tv_business_list_item_buy_city);
			container = (LinearLayout) view.findViewById(R.id.ll_businessman);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever returns this class's ViewHolder.
		bindViewHolder((ViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
}
