/*
 * Lists auction groups as rows with a title, a full-width banner, the model and bidder counts, and
 * the current price. Tapping a row opens AuctionSubjectActivity with the item's tid. getCount and
 * getItem treat a null list as empty. getView reads the list directly, so it is called only when
 * getCount is above zero.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionSubjectActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class AuctionOneTypeAdapter extends BaseAdapter {

	private Context context;

	private List<CarMallItemBeen> items;

	public AuctionOneTypeAdapter(Context context, List<CarMallItemBeen> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null here. The only bound checked is a negative position.
		return (items != null && position >= 0) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuctionItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_auction_one_type_item, parent, false);
			holder = new AuctionItemHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.car_mall_auction_one_type_title);
			holder.image = (ImageView) convertView.findViewById(R.id.car_mall_auction_one_type_image);
			holder.carNumText = (TextView) convertView.findViewById(R.id.car_mall_auction_one_type_car_num);
			holder.peopleNumText = (TextView) convertView.findViewById(R.id.car_mall_auction_one_type_people_num);
			holder.priceText = (TextView) convertView.findViewById(R.id.car_mall_auction_one_type_price);
			holder.submitText = (TextView) convertView.findViewById(R.id.car_mall_auction_one_type_submit);
			convertView.setTag(holder);
		} else {
			holder = (AuctionItemHolder) convertView.getTag();
		}
		final CarMallItemBeen item = items.get(position);
		holder.titleText.setText(item.name);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth / 32 * 15);
		holder.image.setLayoutParams(params);
		// The rule is added to the params object the image already holds, which places the image
		// below the title.
		params.addRule(RelativeLayout.BELOW, R.id.car_mall_auction_one_type_title);
		ImageDisplayUtils.displayUnscaled(holder.image, item.image);
		holder.carNumText.setText(item.num + "款车型参与竞拍");
		holder.peopleNumText.setText(item.jinpai_user_count + "人参与竞拍");
		holder.priceText.setText(MoneyFormatUtil.formatAmount(item.current_price));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						AuctionSubjectActivity.class);
				// The subject screen receives the item's tid under the key "agid".
				intent.putExtra("agid", item.tid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class AuctionItemHolder {
		TextView titleText;
		ImageView image;
		TextView carNumText;
		TextView peopleNumText;
		TextView priceText;
		TextView submitText;
	}
}
