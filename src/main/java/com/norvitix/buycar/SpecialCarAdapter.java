/*
 * Shows discounted cars, each row with image, composed name, struck-through guide price, current
 * price and the drop between them; a click opens SpecialCarDetail with the car id. Row views are
 * reused through a holder kept in each view's tag.
 */
package com.norvitix.buycar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.BaseListAdapter;
import com.norvitix.entity.BuyCarPaiMai;
import com.norvitix.specialcar.SpecialCarDetail;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

public class SpecialCarAdapter extends BaseListAdapter<BuyCarPaiMai> {

	public SpecialCarAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialCarHolder holder = null;
		final BuyCarPaiMai car = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.buy_car_special_item_one, null);
			holder = new SpecialCarHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_car);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_car_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_car_price);
			holder.newPrice = (TextView) convertView
					.findViewById(R.id.tv_car_price_new);
			holder.discount = (TextView) convertView
					.findViewById(R.id.tv_car_price_down);
			convertView.setTag(holder);
		} else {
			holder = (SpecialCarHolder) convertView.getTag();
		}

		ImageDisplayUtils.displayUnscaled(
				holder.image, 
				car.cpp_detail_image);
		// If car_detail_name contains 款, cpp_detail_name is placed right after the first one, so
		// parts A and B give A款 + cpp_detail_name + B; text after a second 款 is dropped. A name
		// without 款, or ending in it, yields one piece and takes the prefix form.
		String[] cars = car.car_detail_name.split("款");
		if (cars.length > 1) {
			holder.name.setText(cars[0] + "款" + car.cpp_detail_name + cars[1]);
		} else {
			holder.name.setText(car.cpp_detail_name + car.car_detail_name);
		}

		holder.price.setText(
				MoneyFormatUtil.formatAmount(car.zhi_dao_jia / 10000.0F + "") + "万");
		holder.newPrice.setText(
				MoneyFormatUtil.formatAmount(car.current_price / 10000.0F + "") + "万");
		// The drop is zhi_dao_jia minus current_price, floored at 0, in units of 10000: 200000 and
		// 180000 pass "2.0" to formatAmount.
		String discountStr = "直降"
				+ MoneyFormatUtil
						.formatAmount(((car.zhi_dao_jia - car.current_price > 0.0F) ? car.zhi_dao_jia
								- car.current_price
								: 0.0F) / 10000.0F + "") + "万";
		holder.discount.setText(discountStr);
		// The strike flag is ORed in on each bind; every row keeps it, so reuse leaves it
		// unchanged.
		holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SpecialCarDetail.class);
				intent.putExtra("id", car.id);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class SpecialCarHolder {
		ImageView image;
		TextView name;
		TextView price;
		TextView newPrice;
		TextView discount;
	}
}
