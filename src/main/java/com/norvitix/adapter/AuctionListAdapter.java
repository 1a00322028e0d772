/*
 * Lists auctions and runs a live one-second countdown for each one that has started. Every start
 * and end comparison uses estimated server time, serverTimeOffset plus System.currentTimeMillis().
 * The first time a started auction with type false is bound, getView creates an
 * AuctionCountDownTimer. It registers the timer in the application's pendingTasks and in timers,
 * sets type to true and notifies the CountdownListener. Later binds show the auction's oldTime
 * string as styled spans. A detach listener on the first parent cancels every timer and resets
 * every flag. Cover images try a "_4." variant first and reload the original URL if that fails.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AuctionListBeen;
import com.norvitix.util.AuctionCountDownTimer;
import com.norvitix.util.ClickSpan;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍卖
 */
public class AuctionListAdapter extends BaseAdapter {
	private Context context;
	private List<AuctionListBeen> auctions;
	/**
	 * Told the row position each time a countdown starts.
	 */
	private CountdownListener callback;
	/**
	 * Added to the device clock to estimate server time before comparing with start_time and
	 * end_time.
	 */
	private long serverTimeOffset;
	/**
	 * Used only as a scratch value inside getView.
	 */
	private long remainingMillis;
	/**
	 * The first parent passed to getView; it is kept so the detach listener is added once and the
	 * same list is handed to every timer.
	 */
	private ViewGroup parent;
	// the countdowns this adapter started
	private List<AuctionCountDownTimer> timers = new ArrayList<AuctionCountDownTimer>();

	public AuctionListAdapter(Context context,
			List<AuctionListBeen> list, long serverTimeOffset,
			CountdownListener callback) {
		this.context = context;
		this.auctions = list;
		this.serverTimeOffset = serverTimeOffset;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return auctions != null ? auctions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return auctions != null && position >= 0 ? auctions.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (this.parent == null) {
			this.parent = parent;
			// The list leaving the window (the screen closed) stops the countdowns started for it;
			// a later bind starts new ones.
			parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					for (AuctionCountDownTimer timer : timers) {
						timer.cancel();
						LocalApplication.getInstance().pendingTasks.remove(timer);
					}
					timers.clear();
					// type is the flag getView checks before creating a timer, so clearing it lets
					// the next bind start fresh countdowns.
					for (AuctionListBeen auction : auctions) {
						auction.type = false;
					}
				}
			});
		}
		AuctionViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_auction_list, parent, false);
			holder = new AuctionViewHolder();
			holder.locationIcon = (ImageView) convertView
					.findViewById(R.id.item_auction_list_location);
			holder.countdownText = (TextView) convertView
					.findViewById(R.id.item_auction_list_countdown);
			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.item_auction_list_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_auction_list_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.item_auction_list_price);
			holder.peopleText = (TextView) convertView
					.findViewById(R.id.item_auction_list_people);
			holder.numText = (TextView) convertView
					.findViewById(R.id.item_auction_list_num);
			holder.countdownLayout = (LinearLayout) convertView
					.findViewById(R.id.item_auction_list_countdown_ll);
			holder.startDataLayout = (LinearLayout) convertView
					.findViewById(R.id.item_auction_list_start_data_ll);
			holder.startDateText = (TextView) convertView
					.findViewById(R.id.item_auction_list_start_data);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.item_auction_list_type);
			convertView.setTag(holder);
		} else {
			holder = (AuctionViewHolder) convertView.getTag();
		}
		final AuctionListBeen auction = auctions.get(position);
		// Only isC equal to 1 shows the location icon; any other value hides it.
		switch (auction.isC) {
		case 1:
			holder.locationIcon.setVisibility(View.VISIBLE);
			break;
		default:
			holder.locationIcon.setVisibility(View.GONE);
			break;
		}
		// With no bids yet (chujia_count 0) the row shows the first label with init_price;
		// otherwise it shows the second label with current_price.
		if (auction.chujia_count == 0) {
			holder.typeText.setText("起拍价：");
			holder.priceText.setText("¥ "
					+ MoneyFormatUtil.formatAmount(auction.init_price + ""));
		} else {
			holder.typeText.setText("当前出价：");
			holder.priceText.setText("¥ "
					+ MoneyFormatUtil.formatAmount(auction.current_price + ""));
		}
		// For example, with an offset of 2000 and a device time of 1,000,000, server time is
		// 1,002,000 and a start_time of 1,001,000 counts as started; a start_time exactly equal to
		// server time goes to the start-date branch.
		if (auction.start_time < serverTimeOffset + System.currentTimeMillis()) {
			holder.countdownLayout.setVisibility(View.VISIBLE);
			holder.startDataLayout.setVisibility(View.GONE);
			// The countdown text is tagged with the auction id, the same id handed to the timer
			// together with the parent list.
			holder.countdownText.setTag(auction.id);

			// start a countdown only once per auction
			if (!auction.type) {
				// For example, an end_time of 1,062,000 against a server time of 1,002,000 leaves
				// 60,000 ms, which is sixty ticks at 1000 ms.
				remainingMillis = auction.end_time
						- (serverTimeOffset + System.currentTimeMillis());
				// When no time remains, the ended text is shown and type stays false, so every
				// later bind recomputes and shows the same text.
				if (remainingMillis > 0) {
					AuctionCountDownTimer countDownTimer = new AuctionCountDownTimer(
							remainingMillis, 1000, auction.id, this.parent,
							context, auctions, position);
					countDownTimer.start();
					LocalApplication.getInstance().pendingTasks
							.add(countDownTimer);
					timers.add(countDownTimer);
					auction.type = true;
					// The listener is called only after the timer is registered and the flag is
					// set.
					callback.onCountdownStart(position);
				} else {
					holder.countdownText.setText("已结束");
				}
			} else {
				// While oldTime is still null, this bind does not set the countdown text.
				if (auction.oldTime != null) {
					// A string containing the day character goes to buildDaysSpan; any other
					// string goes to buildDateSpan, which styles fixed character ranges.
					if (auction.oldTime.contains("天")) {
						holder.countdownText.setText(buildDaysSpan(auction.oldTime));
					} else {
						holder.countdownText.setText(buildDateSpan(auction.oldTime));
					}
				}
			}
		} else {
			holder.countdownLayout.setVisibility(View.GONE);
			holder.startDataLayout.setVisibility(View.VISIBLE);
			// start_time is turned into a string before formatting.
			holder.startDateText.setText(TimeUtils.formatDateTime(auction.start_time
					+ ""));
		}
		final AuctionViewHolder viewHolder = holder;
		// For example, "x_6.jpg" loads as "x_4.jpg"; a URL without "_6." is unchanged, so a
		// failure reloads that same URL.
		ImageDisplayUtils.displayWithListener(holder.coverImage,
				auction.cpp_detail_image.replace("_6.", "_4."),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						// The fallback load has no listener, so there is at most one retry per
						// bind.
						ImageDisplayUtils.displayUnscaled(
								viewHolder.coverImage,
								auction.cpp_detail_image);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

		holder.nameText.setText(auction.car_detail_name);
		holder.peopleText.setText(auction.jinpai_user_count + "");
		holder.numText.setText(auction.chujia_count + "");
		return convertView;
	}

	static class AuctionViewHolder {
		ImageView locationIcon;
		TextView typeText;
		TextView countdownText;
		ImageView coverImage;
		TextView nameText;
		TextView priceText;
		TextView peopleText;
		TextView numText;
		LinearLayout countdownLayout;
		LinearLayout startDataLayout;
		TextView startDateText;
	}

	/**
	 * Applies ClickSpan styling to characters 0-4, 7-11 and 14-18, with click handlers that do
	 * nothing; the title must be at least 18 characters long or setSpan throws
	 * IndexOutOfBoundsException.
	 */
	private SpannableString buildDateSpan(String title) {
		SpannableString ss = new SpannableString(title);
		ss.setSpan(new ClickSpan(context) {
			@Override
			public void onClick(View widget) {
			}
		}, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ClickSpan(context) {
			@Override
			public void onClick(View widget) {
			}
		}, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ClickSpan(context) {
			@Override
			public void onClick(View widget) {
			}
		}, 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Styles all but the last two characters with ClickSpan, and gives the last two an
	 * underline-free span in text_color; for example, a length-6 title gets ranges 0-4 and 4-6, so
	 * it needs at least two characters.
	 */
	private SpannableString buildDaysSpan(String title) {
		SpannableString ss = new SpannableString(title);
		ss.setSpan(new ClickSpan(context) {
			@Override
			public void onClick(View widget) {
			}
		}, 0, title.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setColor(context.getResources().getColor(
						R.color.text_color));
			}
		}, title.length() - 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Implemented by the caller to learn which row's countdown has just started.
	 */
	public interface CountdownListener {
		public void onCountdownStart(int position);
	}

}
