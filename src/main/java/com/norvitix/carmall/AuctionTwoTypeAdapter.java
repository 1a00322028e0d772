/*
 * Binds auction entries to rows with a title, image, time left, bid count and price. Tapping a row
 * opens AuctionDetailActivity. Time left is end_time minus timeOffset minus the device clock.
 * Above two days it is shown as whole days. Otherwise a GrouponCountDownTimer drives the hour,
 * minute and second fields. Each timer is referenced both from the timers map, keyed by item id,
 * and from the holder of the row running it. Timers are cancelled on rebind or detach, and
 * cancelTimer clears both references.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

public class AuctionTwoTypeAdapter extends BaseAdapter {

	private Context context;

	private List<CarMallItemBeen> items;

	/**
	 * Decides whether markImage is shown on every row.
	 */
	private boolean showMarkers = false;

	/**
	 * Timers started in getView are kept here. An entry is cancelled and removed when its row is
	 * bound to another item or leaves the window.
	 */
	private HashMap timers;

	/**
	 * Subtracted, along with the current time, from end_time. A positive offset shortens the time
	 * shown as left.
	 */
	private long timeOffset;

	public AuctionTwoTypeAdapter(Context context, List<CarMallItemBeen> items, boolean showMarkers) {
		this.context = context;
		this.items = items;
		this.showMarkers = showMarkers;
		timers = new HashMap();
	}

	/**
	 * Rebinds the visible rows so the day figure is recomputed with the new offset.
	 */
	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (items != null && position >= 0) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuctionTwoTypeHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_auction_two_type_item, parent, false);
			holder = new AuctionTwoTypeHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_type_title);
			holder.image = (ImageView) convertView.findViewById(R.id.car_mall_auction_two_type_image);
			holder.timeLayout= (LinearLayout) convertView.findViewById(R.id.car_mall_auction_two_type_item_time_layout);
			holder.timeDayLayout= (LinearLayout) convertView.findViewById(R.id.car_mall_auction_two_type_item_timeday_layout);
			holder.dayText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_time_d);
			holder.hourText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_time_h);
			holder.minuteText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_time_m);
			holder.secondText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_time_s);
			holder.priceCountText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_type_price_num);
			holder.priceText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_type_price);
			holder.submitText = (TextView) convertView.findViewById(R.id.car_mall_auction_two_type_submit);
			holder.markImage = (ImageView) convertView.findViewById(R.id.car_mall_auction_two_type_biaoji);
			convertView.setTag(holder);
			// A row the list lets go of (a new adapter, the screen closing) stops its countdown; a
			// later bind starts a new one.
			convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					cancelTimer((AuctionTwoTypeHolder) v.getTag());
				}
			});
		} else {
			holder = (AuctionTwoTypeHolder) convertView.getTag();
		}
		final CarMallItemBeen been = items.get(position);
		// The series name is removed from the model name wherever it occurs, so it is not shown
		// twice after the series prefix.
		holder.titleText.setText(been.cpp_detail_name + " " + been.car_detail_name.replace(been.cpp_detail_name, ""));
		ImageDisplayUtils.displayUnscaled(holder.image, been.cpp_detail_image);
		// A row bound to another item stops the countdown it ran for the earlier one.
		if (holder.timer != null && (holder.timer != timers.get(been.id) || holder.timer.position != position)) {
			cancelTimer(holder);
		}
		// Marks which item the row now shows. The timer listener compares against this before
		// writing.
		holder.timeLayout.setTag(been);
		// 172800000 ms is 48 hours. For example, 200000000 ms left takes this branch and shows
		// 200000000/86400000 = 2 days after integer division. Exactly 48 hours or less goes to the
		// countdown branch.
		if(been.end_time-timeOffset-System. currentTimeMillis()>172800000){
			holder.timeDayLayout.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.GONE);
			holder.dayText.setText((been.end_time-timeOffset-System. currentTimeMillis())/86400000+"");
		}else{
			holder.timeDayLayout.setVisibility(View.GONE);
			holder.timeLayout.setVisibility(View.VISIBLE);
			// A timer is started only when none is found for this item's id, when the stored one
			// carries a different position, or when this row does not run it.
			GrouponCountDownTimer timer = (GrouponCountDownTimer) timers.get(been.id);
			boolean isNew = timer == null || timer.position != position || timer != holder.timer;
			if (isNew) {
				long time = (been.end_time - timeOffset - System.currentTimeMillis());
				// The remaining milliseconds and a 1000 ms interval are passed in. The position
				// stored with the timer is what the checks above compare.
				timer = new GrouponCountDownTimer(time, 1000L, context, items, position);
				timers.put(been.id, timer);
				holder.timer = timer;
			}
			// Updates go to this holder while its row still shows this item.
			final AuctionTwoTypeHolder finalHolder = holder;
			// The listener is replaced on every bind, even for a timer that is already running, so
			// ticks go to the holder bound most recently.
			timer.setListener(new GrouponCountDownTimer.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(SpannableString timeStr, String hour, String minute, String second) {
					// A tick for an item the row no longer shows is ignored. This keeps a recycled
					// row from showing another item's time.
					if (finalHolder.timeLayout.getTag() != been) {
						return;
					}
					finalHolder.hourText.setText(hour);
					finalHolder.minuteText.setText(minute);
					finalHolder.secondText.setText(second);
				}
			});
			// Only a newly created timer is started. A reused one is already counting.
			if (isNew) {
				timer.start();
			}
		}

		if (showMarkers) {
			holder.markImage.setVisibility(View.VISIBLE);
		} else {
			holder.markImage.setVisibility(View.GONE);
		}
		holder.priceCountText.setText(been.chujia_count + "次出价");
		holder.priceText.setText(MoneyFormatUtil.formatAmount(been.current_price));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						AuctionDetailActivity.class);
				intent.putExtra("aid", been.id);
				intent.putExtra("image", been.cpp_detail_image);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Does nothing if the row has no timer. Otherwise it cancels the timer, removes one map entry
	 * whose value is that timer, and clears the holder's reference so a later bind creates a new
	 * timer.
	 */
	private void cancelTimer(AuctionTwoTypeHolder holder) {
		if (holder.timer != null) {
			holder.timer.cancel();
			timers.values().remove(holder.timer);
			holder.timer = null;
		}
	}

	static class AuctionTwoTypeHolder {
		TextView titleText;
		ImageView image;
		LinearLayout timeLayout;
		LinearLayout timeDayLayout;
		TextView dayText;
		TextView hourText;
		TextView minuteText;
		TextView secondText;
		TextView priceCountText;
		TextView priceText;
		TextView submitText;
		ImageView markImage;
		// the countdown this row runs
		GrouponCountDownTimer timer;
	}
}
