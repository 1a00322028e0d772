package com.norvitix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarSetPirce;

import java.util.List;

/**
 * 旧版报价页的车款报价列表（CarSetPirce）：标题为“车系 年款 车型”，现价、官方价、优惠和经销商。
 * 点一行由页面打开报价详情。
 */
public class CarSetPirceAdapter extends SimpleBaseAdapter<CarSetPirce> {
	private String name;

	public CarSetPirceAdapter(Context c, List<CarSetPirce> datas, String name) {
		super(c, datas);
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.car_price_listview_item, parent, false);
		}
		CarSetPirce price = datas.get(position);
		((TextView) convertView.findViewById(R.id.car_price_tv_title)).setText(name + " "
				+ price.getCarYearType() + "款 " + price.getCarName());
		((TextView) convertView.findViewById(R.id.car_price_tv_min)).setText("¥" + price.getSalePrice() + "万");
		TextView maxText = (TextView) convertView.findViewById(R.id.car_price_tv_max);
		maxText.setText("¥" + price.getCarReferPrice() + "万");
		maxText.setPaintFlags(maxText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) convertView.findViewById(R.id.car_price_tv_distance)).setText("↓" + price.getFavorablePrice() + "万");
		((TextView) convertView.findViewById(R.id.car_price_tv_type)).setText(
				Integer.valueOf(3).equals(price.getBusinessModelID()) ? "一般经销商" : "4S店");
		((TextView) convertView.findViewById(R.id.car_price_tv_name)).setText(price.getDealerName());
		return convertView;
	}
}
