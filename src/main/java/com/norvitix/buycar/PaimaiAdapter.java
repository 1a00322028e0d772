/*
 * Lists auctions with name, guide price, a phase label and a live countdown. Each getView compares
 * the server time given at construction with the device clock and uses that offset to place the
 * auction before, during or after bidding. It starts one CarCountDownTimer per position, which
 * writes into the row's status text. Finished rows are cached by position and returned unchanged
 * later, so setItems and replaceItems clear that cache and cancel every timer before passing the
 * new list to the base class.
 */
package com.norvitix.buycar;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.adapter.BaseListAdapter;
import com.norvitix.entity.BuyCarPaiMai;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PaimaiAdapter extends BaseListAdapter<BuyCarPaiMai> {

	private long serverTime;

	public PaimaiAdapter(Context context, long serverTime) {
		super(context);
		this.serverTime = serverTime;
		countDownTimers = new HashMap();
		viewCache.clear();
	}

	@Override
	public void setItems(List<BuyCarPaiMai> items) {
		viewCache.clear();
		cancelCountDownTimers();
		super.setItems(items);
	}

	@Override
	public void replaceItems(List<BuyCarPaiMai> newItems) {
		viewCache.clear();
		cancelCountDownTimers();
		super.replaceItems(newItems);
	}

	/**
	 * Cancels every timer and empties the map, so the next getView for each position starts a new
	 * one.
	 */
	void cancelCountDownTimers() {
		for (Object timer : countDownTimers.values()) {
			((CarCountDownTimer) timer).cancel();
		}
		countDownTimers.clear();
	}

	/**
	 * Raw map from row position, boxed to Integer, to that row's CarCountDownTimer; values are
	 * cast back when read.
	 */
	private HashMap countDownTimers;

	/**
	 * Once a position is here, getView returns this view without rebinding, so changed data shows
	 * only after the cache is cleared.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (viewCache.get(Integer.valueOf(position)) != null) {
			return viewCache.get(Integer.valueOf(position));
		} else {
			BuyCarItemViews holder = null;
			// A recycled view already held in viewCache belongs to another position, so a fresh
			// one is inflated rather than overwriting it.
			if (convertView == null || viewCache.containsValue(convertView)) {
				convertView = inflater.inflate(
						R.layout.buy_car_paimai_item, parent, false);
				holder = new BuyCarItemViews();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_buycar_paimai);
				holder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_location);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name_buycar_paimai);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price_buycar_paimai);
				holder.message = (TextView) convertView.findViewById(R.id.tv_type_buycar_paimai);
				holder.amountText = (TextView) convertView.findViewById(R.id.tv_money_buycar_paimai);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status_buycar_paimai);

				convertView.setTag(holder);
			} else {
				holder = (BuyCarItemViews) convertView.getTag();
			}
			final BuyCarPaiMai paimai = getItem(position);
			
			if (paimai.isC != 1) {
				holder.locationIcon.setVisibility(View.GONE);
			} else {
				holder.locationIcon.setVisibility(View.VISIBLE);
			}
			
			holder.name.setText(paimai.car_detail_name);
			holder.auctionId = paimai.id + "";
			// Server-minus-device offset in seconds, e.g. a serverTime 5,000 above the device's
			// millisecond clock gives 5; the phase checks add it to start_time and end_time and
			// compare the sums with zero.
			paimai.timeDiffer = ((this.serverTime - new Date().getTime()) / 1000);
			ImageDisplayUtils.displayUnscaled(
					holder.image,
					paimai.cpp_detail_image);
			holder.price.setText("指导价：" + MoneyFormatUtil.formatAmount("" + paimai.zhi_dao_jia / 10000.0F) + "万");

			// The running phase sets no status text here; the timer supplies it.
			if (paimai.start_time + paimai.timeDiffer > 0) { // 即将开始
				holder.message.setText("起拍价：");
				holder.status.setText("即将开始");
			} else if ((paimai.start_time + paimai.timeDiffer <= 0)&&(paimai.end_time + paimai.timeDiffer >= 0)) { // 竟拍中
				holder.message.setText("当前出价：");
			} else { // 竟拍结束
				holder.message.setText("成交价：");
				holder.status.setText("已结束");
			}
			// A current_price of 0 falls back to init_price; amounts are shown in units of 10000,
			// e.g. 125000 passes "12.5" to formatAmount.
			float price = paimai.current_price == 0 ? paimai.init_price : paimai.current_price;
			String strPrice = MoneyFormatUtil.formatAmount("" + price / 10000.0F);
			holder.amountText.setText("¥"+ strPrice + "万");
			final BuyCarItemViews finalHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AuctionDetailActivity.class);
					intent.putExtra("aid", paimai.id + "");
					intent.putExtra("image", paimai.cpp_detail_image);
					context.startActivity(intent);
				}
			});

			// A timer is made only when this position has none, or has one recorded for a
			// different position.
			if ((countDownTimers.get(position) == null) || (((CarCountDownTimer) countDownTimers.get(position)).position != position)) {
				long countDownTime = paimai.end_time + paimai.timeDiffer;
				// Before the start the timer runs for start_time + end_time + offset seconds,
				// afterwards for end_time + offset; e.g. 60, 600 and 0 give 660 s, passed as
				// 660,000 ms with a tick each second.
				long startCountDown = (paimai.start_time + paimai.timeDiffer > 0) ? paimai.start_time + paimai.end_time + paimai.timeDiffer : paimai.end_time + paimai.timeDiffer;
				CarCountDownTimer carCountDownTimer = new CarCountDownTimer(startCountDown * 1000, 1000, this.context, this.items, position, countDownTime * 1000);
				carCountDownTimer.setListener(new CarCountDownTimer.TextListener() {

					@Override
					public void onTextChanged(SpannableString sp) {
						finalHolder.status.setText(sp);
					}
				});
				carCountDownTimer.start();
				countDownTimers.put(position, carCountDownTimer);
			}
			if (viewCache.get(Integer.valueOf(position)) == null) {
				viewCache.put(Integer.valueOf(position), convertView);
			}
			return convertView;
		}
	}

}
