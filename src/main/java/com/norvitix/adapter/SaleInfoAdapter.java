/*
 * Merges three lists into one flat list for a pinned-header list view: coupon rows first, then at
 * most one row holding a grid of every sponsor item, then news rows. getCount, getItemViewType,
 * getItem and getView share the same offset arithmetic, mapping a position to a section by
 * subtracting the sizes of earlier sections. Tapping a news row opens a news detail screen with
 * the item's id. updateData swaps all three lists and notifies observers. The pinned-header
 * methods return state 0 and configure nothing.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.entity.SaleNews;
import com.norvitix.entity.SaleYouhui;
import com.norvitix.entity.SaleZanzhu;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.PinnedHeaderListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleInfoAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter {

	private Context mContext;

	/**
	 * Any of these may be null until getCount runs, which replaces a null list with an empty one.
	 * The other methods read the lists unguarded and rely on getCount having been called first.
	 */
	private List<SaleNews> newsList;
	private List<SaleZanzhu> zanzhuList;
	private List<SaleYouhui> youhuiList;

	public SaleInfoAdapter(Context context, List<SaleYouhui> youhuiList,
			List<SaleZanzhu> zanzhuList, List<SaleNews> newsList) {
		this.mContext = context;
		this.newsList = newsList;
		this.zanzhuList = zanzhuList;
		this.youhuiList = youhuiList;
	}

	@Override
	public int getCount() {

		if (zanzhuList == null) {
			zanzhuList = new ArrayList<SaleZanzhu>();
		}

		if (newsList == null) {
			newsList = new ArrayList<SaleNews>();
		}

		if (youhuiList == null) {
			youhuiList = new ArrayList<SaleYouhui>();
		}

		// Example: 3 coupons, 5 sponsors and 4 news give 3 + 1 + 4 = 8 rows, because all sponsors
		// share the single grid row.
		return youhuiList.size() + (zanzhuList.size() > 0 ? 1 : 0)
				+ newsList.size();
	}

	// 1: coupon rows, 2: single sponsor grid row, 3: news rows
	@Override
	public int getItemViewType(int position) {

		// With the example above, positions 0 to 2 are coupons, 3 is the sponsor row and 4 to 7
		// are news.
		if (position < youhuiList.size()) {
			return 1;

		} else if (position < youhuiList.size()
				+ (this.zanzhuList.size() > 0 ? 1 : 0)) {
			return 2;

		} else {
			return 3;
		}

	}

	@Override
	public Object getItem(int position) {
		switch (getItemViewType(position)) {
		case 1:
			return youhuiList.get(position);

		case 2:
			// The sponsor row sits exactly at youhuiList.size(), so this returns the first sponsor
			// item. The grid itself is given the whole list.
			return this.zanzhuList.get(position - youhuiList.size());

		// Default shares the news branch, so every position past the sponsor row maps into
		// newsList.
		default:
		case 3:
			return newsList.get(position - youhuiList.size()
					- (zanzhuList.size() > 0 ? 1 : 0));
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YouhuiViewHolder yhHolder = null;
		ZanzhuViewHolder zzHolder = null;
		NewsViewHolder nsHolder = null;

		// This switch only obtains a holder for the row's type, and the second switch fills it.
		// Both must branch on the same type so the holder used below is non-null.
		switch (getItemViewType(position)) {
		case 1:
			if (convertView == null || !(null instanceof YouhuiViewHolder)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_saleinfo_yh_item, null);
				yhHolder = new YouhuiViewHolder();
				yhHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.ll_title);
				yhHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				yhHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				yhHolder.textView = (TextView) convertView
						.findViewById(R.id.tv_text);
				yhHolder.bottomDivider = convertView
						.findViewById(R.id.v_bottom);
				convertView.setTag(yhHolder);
			} else {
				yhHolder = (YouhuiViewHolder) convertView.getTag();
			}
			break;

		case 2:
			if (convertView == null || !(null instanceof ZanzhuViewHolder)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_saleinfo_zanzhu_item, null);
				zzHolder = new ZanzhuViewHolder();
				zzHolder.gridView = (DisplayCompleteGridView) convertView
						.findViewById(R.id.gv_saleinfo);
				convertView.setTag(zzHolder);
			} else {
				zzHolder = (ZanzhuViewHolder) convertView.getTag();
			}
			break;

		case 3:
			if (convertView == null || !(null instanceof NewsViewHolder)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_saleinfo_news_item, null);
				nsHolder = new NewsViewHolder();
				nsHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.ll_title);
				nsHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				nsHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				nsHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				nsHolder.likeView = (TextView) convertView
						.findViewById(R.id.tv_like);
				nsHolder.commentView = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(nsHolder);
			} else {
				nsHolder = (NewsViewHolder) convertView.getTag();
			}
			break;
		}

		switch (getItemViewType(position)) {
		case 1:
			final SaleYouhui youhui = (SaleYouhui) getItem(position);
			// Only the first coupon row shows the section title layout, and only the last coupon
			// row hides its bottom divider.
			if (position == 0) {
				yhHolder.layout.setVisibility(View.VISIBLE);
			} else {
				yhHolder.layout.setVisibility(View.GONE);
			}
			ImageDisplayUtils.displayUnscaled(yhHolder.iconView, youhui.a_image);

			yhHolder.nameView.setText(youhui.a_title);

			yhHolder.textView.setText(youhui.a_url);

			if (position == youhuiList.size() - 1) {
				yhHolder.bottomDivider.setVisibility(View.GONE);
			} else {
				yhHolder.bottomDivider.setVisibility(View.VISIBLE);
			}

			break;

		case 2:
			// A new ZanzhuAdapter over the full sponsor list is set on every bind of this row, so
			// the grid always reflects the current zanzhuList.
			ZanzhuAdapter adapter = new ZanzhuAdapter(mContext, zanzhuList);
			zzHolder.gridView.setAdapter(adapter);
			break;

		case 3:
			final SaleNews news = newsList.get(position
					- youhuiList.size()
					- (zanzhuList.size() > 0 ? 1 : 0));

			// Only the first news row shows the section title, at the offset right after the
			// coupons and the sponsor row, e.g. position 4 in the example above.
			if (position == youhuiList.size()
					+ (zanzhuList.size() > 0 ? 1 : 0)) {
				nsHolder.layout.setVisibility(View.VISIBLE);
			} else {
				nsHolder.layout.setVisibility(View.GONE);
			}

			ImageDisplayUtils.displayUnscaled(nsHolder.iconView,
					news.cover_image);

			nsHolder.titleView.setText(news.title);

			nsHolder.likeView.setText(news.like_count);

			nsHolder.commentView.setText(news.comment_count);

			// Date reads create_time as milliseconds since the epoch. The result is shown as
			// year-month-day in the device's default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			nsHolder.timeView.setText(format.format(new Date(news.create_time)));

			// Set on the whole row, capturing this row's news. The row starts NewsDetailAction
			// with news.id passed through Integer.valueOf under the "id" extra.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent toDetail = new Intent(mContext,
							NewsDetailAction.class);
					toDetail.putExtra("id", Integer.valueOf(news.id));
					mContext.startActivity(toDetail);
				}
			});
			break;
		}

		return convertView;
	}

	private class YouhuiViewHolder {
		LinearLayout layout;
		ImageView iconView;
		TextView nameView;
		TextView textView;
		View bottomDivider;
	}

	private class ZanzhuViewHolder {
		DisplayCompleteGridView gridView;
	}

	private class NewsViewHolder {
		LinearLayout layout;
		ImageView iconView;
		TextView titleView;
		TextView timeView;
		TextView likeView;
		TextView commentView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		return 0;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	/**
	 * Replaces all three lists by reference, then notifies observers. Null arguments are tolerated
	 * because the next getCount call swaps them for empty lists.
	 */
	public void updateData(List<SaleYouhui> youhuiList,
			List<SaleZanzhu> zanzhuList, List<SaleNews> newsList) {
		this.newsList = newsList;
		this.youhuiList = youhuiList;
		this.zanzhuList = zanzhuList;

		this.notifyDataSetChanged();
	}

}
