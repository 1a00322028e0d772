/*
 * Binds a list of adviser detail entries to two row layouts: entries with an empty create_time
 * become car rows (cover image, name, price range) and all others become comment rows (avatar,
 * nickname, post time, invoice marker, rating, text, car name). getItemViewType picks the layout
 * from create_time. getView inflates a new row and stores a typed holder in its tag, or reuses the
 * holder from a recycled row. It then downcasts that holder by its recorded viewType to fill in
 * the fields.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AdviserSubDetailListBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class AdviserSubDetailAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount and getItem allow null, while getItemViewType and
	 * getView index it directly.
	 */
	private List<AdviserSubDetailListBeen> items;
	private Context context;
	public AdviserSubDetailAdapter(Context context,List<AdviserSubDetailListBeen> items) {
		super();
		this.context = context;
		this.items = items;
	}
	// Items without a create_time are car entries, the rest are comments
	private final int typeCar = 0,typeComment = 1,typeCount = 2;
	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}
	@Override
	public Object getItem(int position) {
		if (items != null && position >= 0) {
			return items.get(position);
		}
		return null;
	}
	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns (0 and 1), because the list keeps one
		// recycle pool per type and expects types in the range 0 to count-1.
		return typeCount;
	}
	@Override
	public int getItemViewType(int position) {
		// TextUtils.isEmpty treats null and "" alike, so either makes a car row; any non-empty
		// string, even a blank one, makes a comment row.
		if (TextUtils.isEmpty(items.get(position).create_time)) {
			return typeCar;
		} else {
			return typeComment;
		}
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry if the list is reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		int viewType = getItemViewType(position);
		if (convertView == null) {
			switch (viewType) {
			case typeCar:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_adviser_sub_detail_car, parent, false);
				CarViewHolder carTemp = new CarViewHolder();
				carTemp.image = (ImageView) convertView.findViewById(R.id.item_adviser_sub_detail_car_image);
				carTemp.name = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_car_name);
				carTemp.price = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_car_price);
				carTemp.viewType = typeCar;
				holder = carTemp;
				break;
			case typeComment:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_adviser_sub_detail_comment, parent, false);
				CommentViewHolder commentTemp = new CommentViewHolder();
				commentTemp.head = (ImageView) convertView.findViewById(R.id.item_adviser_sub_detail_comment_image);
				commentTemp.name = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_comment_name);
				commentTemp.time = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_comment_time);
				commentTemp.invoice = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_comment_fapiao);
				commentTemp.ratingBar = (RatingBar) convertView.findViewById(R.id.item_adviser_sub_detail_comment_ratingbar);
				commentTemp.star = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_comment_star);
				commentTemp.assess = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_comment_assess);
				commentTemp.carName = (TextView) convertView.findViewById(R.id.item_adviser_sub_detail_comment_carname);
				commentTemp.viewType = typeComment;
				holder = commentTemp;
				break;
			default:
				break;
			}
			// The holder is stored on the row so a recycled row can skip every findViewById call.
			convertView.setTag(holder);
		} else {
			// A recycled row always comes from the pool of the same view type, so the cached
			// holder's class matches viewType here.
			holder = (ItemViewHolder) convertView.getTag();
		}
		AdviserSubDetailListBeen adviserSubDetailListBeen = items.get(position);
		// Dispatching on the holder's own viewType keeps the downcast below consistent with the
		// layout the row was inflated from.
		switch (holder.viewType) {
		case typeCar:
			CarViewHolder carTemp = (CarViewHolder) holder;
			// The cover path uses cpp_detail_id twice, as folder and as file stem; for example id
			// 42 ends in "42/42_3.jpg".
			ImageDisplayUtils.displayUnscaled(carTemp.image, "http://www.cdn.example/file/a/carcover/" + adviserSubDetailListBeen.cpp_detail_id + "/"
						+ adviserSubDetailListBeen.cpp_detail_id + "_3.jpg");
			carTemp.name.setText(adviserSubDetailListBeen.cpp_detail_name);
			// minOffer and maxOffer are each passed through MoneyFormatUtil.formatWanAmount and
			// joined with a dash between a fixed prefix and unit suffix.
			carTemp.price.setText("报价：" + MoneyFormatUtil.formatWanAmount(adviserSubDetailListBeen.minOffer) + "-"
						+ MoneyFormatUtil.formatWanAmount(adviserSubDetailListBeen.maxOffer) + "万");
			break;
		case typeComment:
			CommentViewHolder commentTemp = (CommentViewHolder) holder;
			ImageDisplayUtils.displayAvatar(commentTemp.head, adviserSubDetailListBeen.u_image);
			commentTemp.name.setText(adviserSubDetailListBeen.u_nick);
			commentTemp.time.setText("发表于" + TimeUtils.formatDateTime(adviserSubDetailListBeen.create_time));
			// The marker shows only when is_invoice is exactly 2; every other value sets GONE
			// explicitly, so a recycled row never keeps a VISIBLE marker.
			if (adviserSubDetailListBeen.is_invoice == 2) {
				commentTemp.invoice.setVisibility(View.VISIBLE);
			} else {
				commentTemp.invoice.setVisibility(View.GONE);
			}
			// service_attitude drives both the numeric score text and the RatingBar fill.
			commentTemp.star.setText(adviserSubDetailListBeen.service_attitude + "分");
			commentTemp.ratingBar.setRating(adviserSubDetailListBeen.service_attitude);
			commentTemp.assess.setText(adviserSubDetailListBeen.content);
			commentTemp.carName.setText(adviserSubDetailListBeen.car_detail);
			break;
		default:
			break;
		}
		return convertView;
	}
	/**
	 * Base holder whose viewType records which layout the row was built from, so getView can
	 * downcast it to the car or comment holder.
	 */
	public static class ItemViewHolder{
		int viewType;
	}
	public class CarViewHolder extends ItemViewHolder{
		ImageView image;
		TextView name;
		TextView price;
	}
	public class CommentViewHolder extends ItemViewHolder{
		ImageView head;
		TextView name;
		TextView time;
		TextView invoice;
		RatingBar ratingBar;
		TextView star;
		TextView assess;
		TextView carName;
	}
}
