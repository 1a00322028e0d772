/*
 * Shows "today's special" entries as list rows, each with a cover image, a name and a price
 * figure, and opens a sales-adviser screen when a row is tapped. Rows are reused: a new row is
 * inflated only when the list gives no recycled view, and its child views are cached in a
 * ViewHolder kept in the row's tag. The inflater, the context and getItem come from
 * BaseListAdapter.
 */
package com.norvitix.buycar;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.adviser.AdviserDetailActivity;
import com.norvitix.adapter.BaseListAdapter;
import com.norvitix.entity.BuyCarSpecailToday;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

public class BuyCarTodayAdapter extends BaseListAdapter<BuyCarSpecailToday> {

	public BuyCarTodayAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String url;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.buy_car_today_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_car);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BuyCarSpecailToday item = getItem(position);
		// 今日特价
		url = "http://www.autoimages.example/file/a/carcover/"
				+ item.cpp_detail_id + "/"
				+ item.cpp_detail_id + "_2.jpg";
		// The cover URL is built from the item's detail id, which appears twice: once as the
		// folder name and once as the file name's prefix.
		ImageDisplayUtils.displayUnscaled(holder.image, url);
		holder.nameText.setText(item.cpp_detail_name);
		// The price is zhi_dao_jia minus bao_jia, scaled down by 10000 before formatting. For
		// example, a difference of 25000 gives 2.5, which is passed as the string "2.5", and "万"
		// is appended to the result.
		holder.priceText.setText(MoneyFormatUtil
				.formatAmount(String.valueOf((item.zhi_dao_jia - item.bao_jia)
						/ Float.valueOf(10000)))
				+ "万");
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						AdviserDetailActivity.class);
				intent.putExtra("title", item.cpp_detail_name + "销售顾问");
				// The ids are concatenated with "" so they go into the intent as strings.
				intent.putExtra("dealer_id", item.dealer_id + "");
				intent.putExtra("dc_id", item.consultant_id + "");
				intent.putExtra("cppDetailId", item.cpp_detail_id + "");
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView nameText;
		TextView priceText;
	}

}
