/*
 * Fills a ListView where each row shows two special-car cards side by side, both taken from a
 * single PinpailistItemList entry, so the row count equals the number of entries, not of cards.
 * The first card reads the plain fields and id; the second reads the _2 fields and id2. A tap on a
 * card opens SpecialCarNewDetailActivity with that card's id under the key tid. Row views are
 * cached in a ViewHolder set as the row's tag.
 */
package com.norvitix.selectcar.adapter;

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
import com.norvitix.entity.PinpailistItemList;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PinpaiListAdapter extends BaseAdapter {

	private Context context;
	private List<PinpailistItemList> items = new ArrayList<PinpailistItemList>();

	public PinpaiListAdapter(Context context, List<PinpailistItemList> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public PinpailistItemList getItemAt(int position) {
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

		if (null == convertView) {

			convertView = View.inflate(context, R.layout.act_tipic_list_item,null);
			viewHolder = new ViewHolder();

			viewHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.ll_act_topic_info_1);
			viewHolder.name1 = (TextView) convertView.findViewById(R.id.tv_act_topic_name_1);
			viewHolder.desc1 = (TextView) convertView.findViewById(R.id.tv_act_topic_des_1);
			viewHolder.price1 = (TextView) convertView.findViewById(R.id.tv_act_topic_price_1);
			viewHolder.pic1 = (ImageView) convertView.findViewById(R.id.iv_act_topic_pic_1);

			viewHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.ll_act_topic_info_2);
			viewHolder.name2 = (TextView) convertView.findViewById(R.id.tv_act_topic_name_2);
			viewHolder.desc2 = (TextView) convertView.findViewById(R.id.tv_act_topic_des_2);
			viewHolder.price2 = (TextView) convertView.findViewById(R.id.tv_act_topic_price_2);
			viewHolder.pic2 = (ImageView) convertView.findViewById(R.id.iv_act_topic_pic_2);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PinpailistItemList item = getItemAt(position);

		// The name view takes index_desc1, the description view index_desc3 and the price view
		// index_desc2; the second card follows the same pattern with the _2 fields.
		viewHolder.name1.setText(item.index_desc1);
		viewHolder.desc1.setText(item.index_desc3);
		viewHolder.price1.setText(item.index_desc2);
		ImageDisplayUtils.displayUnscaled(viewHolder.pic1, item.cpp_detail_image);

		viewHolder.name2.setText(item.index_desc1_2);
		viewHolder.desc2.setText(item.index_desc3_2);
		viewHolder.price2.setText(item.index_desc2_2);
		ImageDisplayUtils.displayUnscaled(viewHolder.pic2, item.cpp_detail_image2);

		// Handlers are reset on every bind so a recycled row opens the entry it now shows; the
		// first card navigates for any id, including 0.
		viewHolder.layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PinpaiListAdapter.this.context, SpecialCarNewDetailActivity.class);
				intent.putExtra("tid", item.id);
				context.startActivity(intent);
			}
		});

		viewHolder.layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An id2 of 0 makes the second card ignore taps, while its texts and image are
				// still bound above.
				if (item.id2 != 0) {
					Intent intent = new Intent(PinpaiListAdapter.this.context, SpecialCarNewDetailActivity.class);
					intent.putExtra("tid", item.id2);
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	/**
	 * Holds both cards' views, suffix 1 for the first card and 2 for the second.
	 */
	private class ViewHolder {

		LinearLayout layout1;
		TextView name1;
		TextView desc1;
		TextView price1;
		ImageView pic1;

		LinearLayout layout2;
		TextView name2;
		TextView desc2;
		TextView price2;
		ImageView pic2;
	}
}
