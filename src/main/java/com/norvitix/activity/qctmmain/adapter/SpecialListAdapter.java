/*
 * Shows SpecialListBean sections, each row a titled block with two car cards, filled from entries
 * 0 and 1 of the bean's list, plus a "more" area. Tapping a card starts
 * SpecialCarNewDetailActivity with that entry's id as "tid". Tapping the more area starts
 * ActTopicActivity with the section's id as "sid" and its name as "title". Views are recycled
 * through a SpecialViewHolder kept in the tag.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.entity.SpecialListBean;
import com.norvitix.selectcar.ActTopicActivity;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty list is replaced by the constructor's argument, so getCount and getSpecial work on
	 * whatever list the caller passed.
	 */
	private List<SpecialListBean> specials = new ArrayList<SpecialListBean>();


	public SpecialListAdapter(Context context, List<SpecialListBean> specials) {
		super();
		this.context = context;
		this.specials = specials;
	}
	
	public int getCount() {
		return specials.size();
	}
	/**
	 * Typed access to a section; getItem delegates here.
	 */
	public SpecialListBean getSpecial(int pos) {
		return specials.get(pos);
	}
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public Object getItem(int pos) {
		return getSpecial(pos);
	}
	private class SpecialViewHolder {
		LinearLayout carLayout1;
		TextView carName1;
		TextView carDesc1;
		TextView carPrice1;
		ImageView carPic1;
		LinearLayout carLayout2;
		TextView carName2;
		TextView carDesc2;
		TextView carPrice2;
		ImageView carPic2;
		TextView sectionTitle;
		LinearLayout moreLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialViewHolder holder;
		if (convertView == null) {
			// Inflated only when no recycled view is given; every child view is looked up once and
			// cached in the holder.
			convertView = View.inflate(context, R.layout.new_cars_item, null);
			holder = new SpecialViewHolder();
			holder.carLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_1);
			holder.carName1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_1);
			holder.carDesc1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_1);
			holder.carPrice1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_1);
			holder.carPic1 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_1);
			holder.carLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_2);
			holder.carName2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_2);
			holder.carDesc2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_2);
			holder.carPrice2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_2);
			holder.carPic2 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_2);
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.tv_new_cars_title);
			holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_new_cars_more);
			convertView.setTag(holder);
		} else {
			holder = (SpecialViewHolder) convertView.getTag();
		}
		// Entries 0 and 1 of special.list fill the two cards, so each bean's list needs at least
		// two entries; any further entries are not shown.
		final SpecialListBean special = getSpecial(position);
		holder.sectionTitle.setText(special.name);
		// For both cards, index_desc1 fills the name, index_desc3 the description and index_desc2
		// the price.
		holder.carName1.setText(special.list.get(0).index_desc1);
		holder.carDesc1.setText(special.list.get(0).index_desc3);
		holder.carPrice1.setText(special.list.get(0).index_desc2);
		ImageDisplayUtils.displayUnscaled(holder.carPic1, special.list.get(0).cpp_detail_image);
		holder.carName2.setText(special.list.get(1).index_desc1);
		holder.carDesc2.setText(special.list.get(1).index_desc3);
		holder.carPrice2.setText(special.list.get(1).index_desc2);
		ImageDisplayUtils.displayUnscaled(holder.carPic2, special.list.get(1).cpp_detail_image);

		// All three listeners are set on every bind and capture this special, so recycled rows
		// open the section and cars they now show.
		holder.moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActTopicActivity.class);
				// The topic screen receives the section's id as "sid" and its name as "title".
				intent.putExtra("sid", special.id);
				intent.putExtra("title", special.name);
				context.startActivity(intent);

			}
		});
				holder.carLayout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
						// The id comes from list entry 0 for this card and entry 1 for the other,
						// read from special.list when the click happens.
						intent.putExtra("tid", special.list.get(0).id);
						context.startActivity(intent);
					}
				});
				holder.carLayout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
						intent.putExtra("tid", special.list.get(1).id);
						context.startActivity(intent);
					}
				});
		return convertView;
	}

}
