/*
 * Binds dealer quotes (CarPirce) to rows showing the business mode, dealer name, sale range,
 * promotion and list prices in 万, and the address. It also wires three buttons per row: one dials
 * the dealer's 400 number, one opens the loan calculator with the list price in yuan, and one
 * opens the price-inquiry screen. The car id and name given to the constructor are shared by all
 * rows and are forwarded with the calculator and inquiry intents. Row views are reused through a
 * tagged holder, and all text and listeners are reset on each getView call.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.activity.AskPriceActivity;
import com.norvitix.activity.MyCalculatorActivity;
import com.norvitix.activity.R;
import com.norvitix.entity.CarPirce;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.StringUtil;

import java.util.List;

/**
 * ClassName:CarSalerAdapter <br/>
 * Function: 4s店报价适配器. <br/>
 */
public class CarSalerAdapter extends SimpleBaseAdapter<CarPirce> {

	/**
	 * Car being quoted; every row's inquiry button sends it as "carId".
	 */
	Integer carid;
	/**
	 * Car name; sent as "carName" to both the calculator and the inquiry screen.
	 */
	String name;

	public CarSalerAdapter(Context c, List<CarPirce> datas, Integer carid,
			String name) {
		super(c, datas);
		this.carid = carid;
		this.name = name;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;

		// A new row is inflated and its views are looked up once; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			convertView = layoutInflater.inflate(
					R.layout.car_saler_listview_item, null);

			entityHolder.car_saler_tv_type = (TextView) convertView
					.findViewById(R.id.car_saler_tv_type);
			entityHolder.car_saler_tv_title = (TextView) convertView
					.findViewById(R.id.car_saler_tv_title);
			entityHolder.car_saler_tv_range = (TextView) convertView
					.findViewById(R.id.car_saler_tv_range);

			entityHolder.car_saler_tv_romotion = (TextView) convertView.findViewById(R.id.car_saler_tv_romotion);
			entityHolder.car_saler_tv_vendor = (TextView) convertView
					.findViewById(R.id.car_saler_tv_vendor);
			entityHolder.car_saler_tv_address = (TextView) convertView
					.findViewById(R.id.car_saler_tv_address);


			entityHolder.car_saler_btn_call = (Button) convertView
					.findViewById(R.id.car_saler_btn_call);
			entityHolder.car_saler_btn_cal = (Button) convertView
					.findViewById(R.id.car_saler_btn_cal);
			entityHolder.car_saler_btn_ask = (Button) convertView
					.findViewById(R.id.car_saler_btn_ask);

			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		entityHolder.car_saler_tv_type.setText(datas.get(position).getBizMode());
		entityHolder.car_saler_tv_title.setText(datas.get(position)
				.getDealerShortName());
		entityHolder.car_saler_tv_range.setText("售"+datas.get(position)
				.getSaleRange());

		// The promotion price is optional. A non-blank value must parse as a double in 万 and is
		// formatted with the "#.##" pattern between "¥" and "万", while a blank value shows 暂无.
		if (StringUtil.isNotBlank(datas.get(position).getPromotePrice())){
			entityHolder.car_saler_tv_romotion.setText("¥"
					+ NumberFormatUtil.format2("#.##",
                     Double.valueOf(Double.parseDouble( datas.get(position).getPromotePrice() )))
					+"万");
		}else{
			entityHolder.car_saler_tv_romotion.setText("暂无");
		}

		// The list price has no blank check, so it must always be a parseable number; a blank or
		// non-numeric string makes parseDouble throw.
		entityHolder.car_saler_tv_vendor.setText("¥"
                + NumberFormatUtil.format2("#.##", Double.valueOf(Double.parseDouble(datas.get(position)
                .getVendorPrice()))) + "万");
		// OR-ing in the strike-through flag keeps the view's other paint flags, and because every
		// row sets it, recycled views stay consistent.
		entityHolder.car_saler_tv_vendor.setPaintFlags(entityHolder.car_saler_tv_vendor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		entityHolder.car_saler_tv_address.setText(datas.get(position)
				.getAddress());

		// Listeners are replaced on each bind, and each anonymous class captures the final
		// position, so a click acts on the item currently shown in the row.
		entityHolder.car_saler_btn_call
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/*
						 * 调转到拨打电话前
						 */
						Intent callIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ datas.get(position).getTel400()));
						// ACTION_DIAL only opens the dialer with the tel: number filled in; the
						// user still places the call.
						c.startActivity(callIntent);
					}
				});
		entityHolder.car_saler_btn_cal
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						double price = Double.parseDouble(datas.get(position)
								.getVendorPrice());
						Intent calculatorIntent = new Intent(c,
								MyCalculatorActivity.class);
						calculatorIntent.putExtra("carName", name);
						// Prices are in 万 (10,000 yuan) and the calculator receives whole yuan, so
						// "15.5" becomes 155000; the int cast drops any fraction of a yuan.
						calculatorIntent.putExtra("carPrice", (int) (price * 10000));
						c.startActivity(calculatorIntent);
					}
				});
		entityHolder.car_saler_btn_ask
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent askIntent = new Intent(c,
								AskPriceActivity.class);
						// "bid" carries this row's dealer id, so the inquiry screen targets the
						// dealer whose button was pressed.
						askIntent.putExtra("bid", datas.get(position)
								.getDealerId());
						askIntent.putExtra("carId", carid);
						askIntent.putExtra("carName", name);
						c.startActivity(askIntent);
					}
				});
		return convertView;
	}

	private class EntityHolder {

		/** title标题 */
		public TextView car_saler_tv_type = null;
		public TextView car_saler_tv_title = null;
		public TextView car_saler_tv_range = null;

		public TextView car_saler_tv_romotion = null;
		public TextView car_saler_tv_vendor = null;
		public TextView car_saler_tv_address = null;

		/** 按钮 */
		public Button car_saler_btn_call = null;
		public Button car_saler_btn_cal = null;
		public Button car_saler_btn_ask = null;
	}
}
