/*
 * Mixes two kinds of LatestSource rows in one ListView: car sources in the full priced layout and
 * car demands in the shorter layout. getItemViewType sorts each entry by its type field. getView
 * inflates and caches the matching holder once per new row, then binds by the holder's own
 * viewType. Priced rows open CarSourceDetailActivity with car_source_id; demand rows open
 * FaBuCarDetailActivity with car_demand_id. The list belongs to the caller and is held by
 * reference.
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
import com.norvitix.selectcar.FaBuCarDetailActivity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MixedCarSourceAdapter extends BaseAdapter {
	
	private Context context;
	private List<LatestSource> items = new ArrayList<LatestSource>();
	
	public MixedCarSourceAdapter(Context context,List<LatestSource> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of values getItemViewType can return (0 and 1), since ListView
		// keeps a separate recycle pool per view type.
		return 2;  //两种布局条目
	}
	
	@Override
	public int getItemViewType(int position) {
		// Entry type 0 or 1 maps to view type 0, the priced layout; every other value, such as
		// type 2 or -1, maps to view type 1, the demand layout.
		int type = 1; 
		
		if (items.get(position).type == 1||items.get(position).type == 0) {
			type = 0;
		}
		
		return type;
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
		int type = getItemViewType(position);
		BaseItemHolder beanHolder = null;
		
		// Because recycling is split by view type, a non-null convertView carries a holder of the
		// kind this position needs, so the tag can be cast and bound without inflating again.
		if (null == convertView) {
			
			// type is only ever 0 or 1, so exactly one branch runs and beanHolder is set before it
			// is stored as the tag.
			switch (type) {
			case 0:
							convertView = View.inflate(context,R.layout.businessman_list_item1, null);
							BusinessmanItemHolder businessmanHolder = new BusinessmanItemHolder();
							// viewType is saved in the holder so the bind step below can choose
							// its branch and cast from the tag alone.
							businessmanHolder.viewType = 0;
							businessmanHolder.carPic = (ImageView) convertView.findViewById(R.id.iv_business_list_car_pic);
							businessmanHolder.carName = (TextView) convertView.findViewById(R.id.tv_business_list_item_car_name);
							businessmanHolder.guidePrice = (TextView) convertView.findViewById(R.id.tv_business_list_item_zhidaojia);
							businessmanHolder.reducedPrice = (TextView) convertView.findViewById(R.id.iv_business_list_item_car_down);
							businessmanHolder.price = (TextView) convertView.findViewById(R.id.tv_business_list_item_car_price);
							businessmanHolder.count = (TextView) convertView.findViewById(R.id.tv_business_list_item_car_count);
							businessmanHolder.date = (TextView) convertView.findViewById(R.id.tv_business_list_item_data);
							businessmanHolder.source = (TextView) convertView.findViewById(R.id.tv_business_list_item_source);
							businessmanHolder.color = (TextView) convertView.findViewById(R.id.tv_business_list_item_color);
							businessmanHolder.buyCity = (TextView) convertView.findViewById(R.id.tv_business_list_item_buy_city);
							beanHolder = businessmanHolder;
						break;
            case 1:
							convertView = View.inflate(context,R.layout.cars_shop_list_item, null);
							FaBuItemHolder faBuHolder = new FaBuItemHolder();
							faBuHolder.pic = (ImageView) convertView.findViewById(R.id.iv_cars_shop_list_pic);
						    faBuHolder.des = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_des);
						    faBuHolder.price = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_price);
						    faBuHolder.guidePrice = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_zhidaojia);
						    faBuHolder.viewType = 1;
						    beanHolder = faBuHolder;
						break;
			}

			convertView.setTag(beanHolder);
		} else {
			beanHolder = (BaseItemHolder) convertView.getTag();
		}

		final LatestSource item = getItemAt(position);
		
		// Switching on the holder's type instead of the computed one gives the same result,
		// because a recycled row is only offered to positions of its own view type.
		switch (beanHolder.viewType) {
		case 0:
			BusinessmanItemHolder businessmanHolder = (BusinessmanItemHolder) beanHolder;
		    businessmanHolder.buyCity.setText("售"+item.enable_sale_scope);
			businessmanHolder.color.setText(item.color_string);
			businessmanHolder.source.setText(item.cars_belonging);
			// Joining with a space and trimming drops the space when one name part is empty.
			String title = item.cppdName + " " + item.carDetailName;
			businessmanHolder.carName.setText(title.trim());
			businessmanHolder.guidePrice.setText("指导价" + MoneyFormatUtil.formatWanAmount(item.guide_price) + "万");
			businessmanHolder.reducedPrice.setText("↓ " + MoneyFormatUtil.formatWanAmount(item.reduced_price) + "万");
			businessmanHolder.price.setText("¥" + MoneyFormatUtil.formatWanAmount(item.real_price) + "万");
			businessmanHolder.count.setText("可供:" + item.inventory + "辆");
			businessmanHolder.date.setText(TimeUtils.formatSourceTime(item.publish_time));
			ImageDisplayUtils.displayUnscaled(businessmanHolder.carPic, item.cover_img);
			// Listeners are replaced on each call, so a reused row opens the entry it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CarSourceDetailActivity.class);
					intent.putExtra("carSourceId", item.car_source_id);
					context.startActivity(intent);
					
				}
			});
			break;
		case 1:
			FaBuItemHolder faBuHolder = (FaBuItemHolder) beanHolder;
			String title1 = item.cppdName + " " + item.carDetailName;
			faBuHolder.des.setText(title1.trim());
			// In the demand layout the price view shows the city string and the guidePrice view
			// shows the demand time.
			faBuHolder.price.setText(item.city_string);
			faBuHolder.guidePrice.setText(TimeUtils.formatDemandTime(item.publish_time));
			ImageDisplayUtils.displayUnscaled(faBuHolder.pic, item.cover_img);
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FaBuCarDetailActivity.class);
					intent.putExtra("carDemandId", item.car_demand_id);
					context.startActivity(intent);
					
				}
			});
			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Common base stored as the row tag; viewType tells which subclass it is, so getView can cast
	 * it back.
	 */
	private class BaseItemHolder {
		int viewType;
	}

	private class BusinessmanItemHolder extends BaseItemHolder {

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
	
	private class FaBuItemHolder extends BaseItemHolder {

		ImageView pic;
		TextView des;
		TextView price;
		TextView guidePrice;

	}
}
