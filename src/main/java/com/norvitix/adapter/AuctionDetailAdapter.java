/*
 * Lists the bids of an auction, one row per bid with its time of day, amount and a marker on the
 * current user's own bids. Rows are recycled through a holder stored in the view tag.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AuctionDetailListBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;

import java.util.List;

/**
 * 竞拍
 */
public class AuctionDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; getCount and getItem allow null and return 0 and null for it.
	 */
	private List<AuctionDetailListBeen> auctionDetails;

	public AuctionDetailAdapter(Context context,
			List<AuctionDetailListBeen> list) {
		this.context = context;
		this.auctionDetails = list;
	}

	@Override
	public int getCount() {
		return auctionDetails != null ? auctionDetails.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return auctionDetails != null && position >= 0 ? auctionDetails
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuctionDetailViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_auction_detail, parent, false);
			holder = new AuctionDetailViewHolder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.item_auction_detail_time);
			holder.bidText = (TextView) convertView
					.findViewById(R.id.item_auction_detail_bid);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.item_auction_detail_price);
			convertView.setTag(holder);
		} else {
			holder = (AuctionDetailViewHolder) convertView.getTag();
		}
		// Indexed directly; the list only calls getView for positions below getCount.
		AuctionDetailListBeen bid = auctionDetails.get(position);
		// create_time is passed to TimeUtils.formatTimeOfDay as stored.
		holder.timeText.setText(TimeUtils.formatTimeOfDay(bid.create_time));
		// The amount goes through MoneyFormatUtil.formatAmount after a currency sign and space.
		holder.priceText.setText("¥ " + MoneyFormatUtil.formatAmount(bid.money));
		// The bid marker is shown only on bids whose uid equals the stored uid, which defaults to
		// "0". bid.uid must be non-null.
		holder.bidText.setVisibility(bid.uid.equals(LocalApplication
				.getInstance().prefs.getString("uid", "0")) ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	/**
	 * Caches the three text views of a bid row.
	 */
	static class AuctionDetailViewHolder {
		TextView timeText;
		TextView bidText;
		TextView priceText;
	}

}
