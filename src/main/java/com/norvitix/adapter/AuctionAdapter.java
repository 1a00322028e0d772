/*
 * Fills auction rows from either a JingPaisBean (mode 1) or a plain list of JingPaisList (any
 * other mode). The constructor used must match the mode, since mode 1 reads bean and the other
 * modes read auctionList. Each row shows an image, title, bid count, a price and a days-left
 * figure. Tapping a row opens AuctionDetailActivity with that auction's id and image.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.entity.JingPaisBean;
import com.norvitix.entity.JingPaisList;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;

public class AuctionAdapter extends BaseAdapter {
	
	private ArrayList<JingPaisList> auctionList = new ArrayList<JingPaisList>();
	private Context context;
	private int mode;
	private JingPaisBean bean;
	
	public AuctionAdapter(Context context,int mode,ArrayList<JingPaisList> auctionList) {
		this.context = context;
		this.mode = mode;
		this.auctionList = auctionList;
	}

	/**
	 * With this constructor auctionList stays the empty list from its initializer.
	 */
	public AuctionAdapter(Context context,JingPaisBean bean,int mode) {
		this.context = context;
		this.bean = bean;
		this.mode = mode;
	}
	 
	/**
	 * Mode 1 shows at most three rows, counted from bean.total rather than from the list's size:
	 * total 5 gives 3, total 2 gives 2 and total 0 gives 0. bean.list must hold at least that many
	 * entries. Other modes show every entry in auctionList.
	 */
	@Override
	public int getCount() {
		int count = 3;
		if (mode == 1) {
			if (bean.total == 0) {
				count = 0;
			} else {
				if (bean.total <= 3) {
					count = bean.total;
				}
			}
		} else {
			count = auctionList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getAuction(position);
	}
	
	public JingPaisList getAuction(int position){
		if(mode == 1){
			return bean.list.get(position);
		}else{
			return auctionList.get(position);
		}
	}
	
	/**
	 * Every row reports the same id, 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		AuctionViewHolder holder;
		if(contentView == null){
			contentView = View.inflate(context, R.layout.search_result_xianshi, null);
			holder = new AuctionViewHolder();
			holder.image = (ImageView) contentView.findViewById(R.id.iv_jingpai);
			holder.title = (TextView) contentView.findViewById(R.id.tv_jingpai_title);
			holder.priceText = (TextView) contentView.findViewById(R.id.tv_jingjia_price);
			holder.givePriceText = (TextView) contentView.findViewById(R.id.tv_give_price);
			holder.timeText = (TextView) contentView.findViewById(R.id.tv_jingpai_time);
			contentView.setTag(holder);
		}else{
			holder = (AuctionViewHolder) contentView.getTag();
		}
		
		final JingPaisList auction = getAuction(position);
		// end_time is compared in milliseconds, and the two-day threshold of 172,800,000 still
		// fits in an int. With 3.5 days left the text is "3", whole days rounded down. With two
		// days or less, including an auction already past its end, the text is "1".
		if(auction.end_time - System.currentTimeMillis() > 1000 * 60 * 60 * 24 * 2){
			holder.timeText.setText(((auction.end_time - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)) + "");
		}else{
			holder.timeText.setText("1");
		}
		
		ImageDisplayUtils.displayUnscaled(holder.image, auction.cpp_detail_image);
		holder.givePriceText.setText(auction.chujia_count + "次出价");
		
		// A zero current_price falls back to init_price; both are formatted by
		// MoneyFormatUtil.formatWanAmount.
		if (auction.current_price != 0) {
			holder.priceText.setText(MoneyFormatUtil.formatWanAmount(auction.current_price));
		} else {
			holder.priceText.setText(MoneyFormatUtil.formatWanAmount(auction.init_price));
		}
		holder.title.setText(auction.car_detail_name);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AuctionDetailActivity.class);
				intent.putExtra("aid", auction.id);
				intent.putExtra("image", auction.cpp_detail_image);
				context.startActivity(intent);
			}
		});
		return contentView;
	}
	
	private static class AuctionViewHolder{
		ImageView image;
		TextView title;
		TextView priceText;
		TextView givePriceText;
		TextView timeText;
	}

}
