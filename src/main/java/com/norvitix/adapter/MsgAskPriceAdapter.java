/*
 * Shows price-inquiry messages, one MsgAskPrice per row, using the items and inflater provided by
 * BaseListAdapter. getView inflates a row or reuses one through its tagged ViewHolder, then fills
 * six TextViews from the item at that position.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.MsgAskPrice;

/** 询价消息列表 adapter **/
public class MsgAskPriceAdapter extends BaseListAdapter<MsgAskPrice> {
	
	public MsgAskPriceAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Delegates unchanged, so the row type is whatever the base class reports.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			// Inflated with a null parent, so the list's layout params are not applied while
			// inflating.
			convertView = inflater.inflate(R.layout.item_msg_text, null);
			holder = new ViewHolder();
			holder.titleTime = (TextView) convertView.findViewById(R.id.tv_title_time);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);		
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.carType = (TextView) convertView.findViewById(R.id.tv_content1);
			holder.question = (TextView) convertView.findViewById(R.id.tv_content2);
			holder.price = (TextView) convertView.findViewById(R.id.tv_content3);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}	
		
		MsgAskPrice mp = this.getItem(position);
		holder.titleTime.setVisibility(View.VISIBLE);
		// The same create_time appears twice, as month-day hour:minute in the title and as
		// year/month/day in the time field.
		holder.titleTime.setText(DateFormat.format("MM-dd HH:mm", mp.create_time));
		
		holder.time.setText(DateFormat.format("yyyy/MM/dd", mp.create_time));
		holder.status.setText(mp.title);
		// str1, str4 and str2 are shown behind fixed labels for car model, adviser and quoted
		// price.
		holder.carType.setText("购买车型："+mp.str1);
		holder.question.setText("购买顾问："+mp.str4);
		holder.price.setText("报价：¥"+mp.str2);		
		return convertView;
	}

	private class ViewHolder {
		TextView titleTime;
		TextView status;
		TextView time;
		TextView carType;
		TextView question;
		TextView price;
	}
}
