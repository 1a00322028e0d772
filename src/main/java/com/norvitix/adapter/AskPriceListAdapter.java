/*
 * Binds AskPrice items into recycled list rows, showing a cover image, name, starting price, quote
 * count, an optional price-drop line and a status marker. getView caches the row's views in an
 * AskPriceViewHolder and refills them on every call.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AskPrice;
import com.norvitix.util.image.ImageDisplayUtils;

public class AskPriceListAdapter extends BaseListAdapter<AskPrice> {

	public AskPriceListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's child views are looked up only when a row is inflated and kept as its tag. A
		// recycled convertView reuses that holder, so each view below is set on every path to
		// clear the previous row's values.
		final AskPriceViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_ask_price, null);

			holder = new AskPriceViewHolder();
			holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_my_orders);// 封面图
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_title);// 名称
			holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);// 价格
			holder.countText = (TextView) convertView.findViewById(R.id.tv_count);// 报价数
			holder.addPriceText = (TextView) convertView.findViewById(R.id.tv_add_price);// 降价
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);// 状态
			convertView.setTag(holder);
		} else {
			holder = (AskPriceViewHolder) convertView.getTag();
		}
		AskPrice item = getItem(position);
		// The cover path is built from cpp_detail_id, used both as the folder and as the file
		// name, with a _3.jpg suffix.
		ImageDisplayUtils.displayUnscaled(holder.coverImage, "http://img.example/file/a/carcover/"
				+ item.cpp_detail_id + "/" + item.cpp_detail_id + "_3.jpg");
		holder.nameText.setText(item.cpp_detail_name);// 名称
		// The cast binds before the division, so this is integer division that truncates to whole
		// units of ten thousand: 125000 shows as 12.
		holder.moneyText.setText((int)item.last_offer / 10000 + "万起");// 价格
		holder.countText.setText(item.baojia_count + "");// 报价数
		
		// Both branches set visibility, so a recycled row never keeps a stale price-drop line;
		// zero or negative values hide it.
		if (item.reduce_price > 0) {
			holder.addPriceText.setText("最高降" + (int) item.reduce_price / 10000 + "万");// 降价
			holder.addPriceText.setVisibility(View.VISIBLE);
		} else {
			holder.addPriceText.setVisibility(View.GONE);
		}
		// Only state 0 shows the status marker; every other value hides it.
		if (item.state == 0) {
			holder.statusText.setVisibility(View.VISIBLE);// 历史订单状态
		} else {
			holder.statusText.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class AskPriceViewHolder {
		ImageView coverImage;//封面图片
		TextView nameText;//车系名称
		TextView countText;//报价数
		TextView moneyText;//报价
		TextView addPriceText;//已经降的最大金额
		TextView statusText;//是否失效了
	}
}
