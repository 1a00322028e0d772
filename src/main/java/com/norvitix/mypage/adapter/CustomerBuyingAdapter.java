/*
 * Shows buyer records. Each row lists name, phone, car, city, color, price and remark. A call
 * button opens the dialer prefilled with the buyer's phone number. getItem and getView both go
 * through getBuyer, so the list given to the constructor is the only data source.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CustomersBuyingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买人的适配器
 * 
 */
public class CustomerBuyingAdapter extends BaseAdapter {
	/**
	 * The constructor always replaces this initial list with its argument.
	 */
	private List<CustomersBuyingBean> buyers = new ArrayList<CustomersBuyingBean>();
	private Context context;

	@Override
	public Object getItem(int position) {
		return getBuyer(position);
	}

	public CustomerBuyingAdapter(Context context,
                                 List<CustomersBuyingBean> buyers) {
		this.context = context;
		this.buyers = buyers;
	}

	@Override
	public int getCount() {
		return buyers.size();
	}

	public CustomersBuyingBean getBuyer(int position) {
		return buyers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		BuyingViewHolder buyHolder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.customers_list_item, null);
			buyHolder = new BuyingViewHolder();
			buyHolder.nameText = (TextView) convertView.findViewById(R.id.tv_buy_name);
			buyHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_buy_phone);
			buyHolder.callButton = (Button) convertView.findViewById(R.id.btn_buy_call);
			buyHolder.carNameText = (TextView) convertView.findViewById(R.id.tv_buy_car_name);
			buyHolder.addressText = (TextView) convertView.findViewById(R.id.tv_buy_address);
			buyHolder.colorText = (TextView) convertView.findViewById(R.id.tv_buy_color);
			buyHolder.priceText = (TextView) convertView.findViewById(R.id.tv_buy_price);
			buyHolder.infoText = (TextView) convertView.findViewById(R.id.tv_buy_info);
			convertView.setTag(buyHolder);
		} else {
			buyHolder = (BuyingViewHolder) convertView.getTag();
		}

		final CustomersBuyingBean buyer = getBuyer(position);
		buyHolder.nameText.setText(buyer.name);
		buyHolder.phoneText.setText(buyer.phone);
		buyHolder.carNameText.setText(buyer.carDetailName);
		buyHolder.addressText.setText(buyer.cityName);
		buyHolder.colorText.setText(buyer.colorName);
		buyHolder.infoText.setText(buyer.remark);
		buyHolder.priceText.setText(buyer.price);

		// Rebuilt on each bind, so a recycled row dials the buyer it currently shows.
		buyHolder.callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Example: phone "12345" gives "tel:12345". ACTION_DIAL opens the dialer with the
				// number filled in and does not place the call.
				intent.setData(Uri.parse("tel:"+buyer.phone));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class BuyingViewHolder {
		TextView nameText;
		TextView phoneText;
		Button callButton;
		TextView carNameText;
		TextView addressText;
		TextView colorText;
		TextView priceText;
		TextView infoText;
	}

}
