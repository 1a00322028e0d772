/*
 * Lists car demand entries, held as LatestSource objects, in a RecyclerView with a picture, a
 * title and two text lines per row. The views named price and guidePrice do not show prices here:
 * one gets the entry's city_string and the other its publish time formatted by
 * TimeUtils.formatDemandTime. Tapping the row's container opens FaBuCarDetailActivity with the
 * entry's car_demand_id.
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
import com.norvitix.selectcar.FaBuCarDetailActivity;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CarsShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<LatestSource> items = new ArrayList<LatestSource>();

	public CarsShopListAdapter(Context context, List<LatestSource> items) {
		this.context = context;
		this.items = items;
	}
	
	public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.cars_shop_list_item, parent, false);
		return new ViewHolder(convertView);
	}

	public void bindViewHolder(ViewHolder holder, final int position) {
		final LatestSource item = items.get(position);
		// Joining with a space and trimming leaves a clean title when either part is empty, so ""
		// plus "B" shows "B".
		String title = item.cppdName + " " + item.carDetailName;
		holder.des.setText(title.trim());
		holder.price.setText(item.city_string);
		holder.guidePrice.setText(TimeUtils.formatDemandTime(item.publish_time));
		ImageDisplayUtils.displayUnscaled(holder.pic, item.cover_img);
		
		// Replaced on every bind, so a recycled holder opens the entry now shown; the id sent is
		// car_demand_id under the key carDemandId, not the car source id.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FaBuCarDetailActivity.class);
				intent.putExtra("carDemandId", item.car_demand_id);
				context.startActivity(intent);
				
			}
		});
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView pic;
		TextView des;
		TextView price;
		TextView guidePrice;
		LinearLayout container;
		
		public ViewHolder(View view) {
			super(view);
			pic = (ImageView) view.findViewById(R.id.iv_cars_shop_list_pic);
			des = (TextView) view.findViewById(R.id.tv_cars_shop_list_des);
			price = (TextView) view.findViewById(R.id.tv_cars_shop_list_price);
			guidePrice = (TextView) view.findViewById(R.id.tv_cars_shop_list_zhidaojia);
			container = (LinearLayout) view.findViewById(R.id.ll_cars_shop_list);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// createItemHolder only ever builds this ViewHolder, so the cast holds.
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
