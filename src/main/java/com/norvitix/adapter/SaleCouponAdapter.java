/*
 * Lists coupons, showing each coupon's text, a price or free message, a fixed scope line and a
 * button styled by the coupon's status. Taps on that button reach OnCouponClickListener, and only
 * for coupons whose status is -1.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SaleCouponBeen;

import java.util.List;

public class SaleCouponAdapter extends BaseAdapter {

	/**
	 * Shared with the caller and read on each bind; no copy is made.
	 */
	private List<SaleCouponBeen> coupons;
	private Context mContext;
	private OnCouponClickListener listener;

	public SaleCouponAdapter(Context context,List<SaleCouponBeen> coupons, OnCouponClickListener listener) {
		this.mContext = context;
		this.coupons = coupons;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.coupons != null ? this.coupons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only a null list or a negative position gives null. Any other position goes straight to
		// List.get, so callers must stay below getCount.
		return this.coupons != null && position >= 0 ? this.coupons.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.sale_coupon_item, parent, false);
			holder = new CouponViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.sale_coupon_name);
			holder.msgView = (TextView) convertView.findViewById(R.id.sale_coupon_msg);
			holder.typeView = (TextView) convertView.findViewById(R.id.sale_coupon_type);
			holder.okButton = (TextView) convertView.findViewById(R.id.sale_coupon_ok);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		// Final so that the click handler below reads this row's coupon. A recycled row gets a
		// fresh handler for its new coupon on every bind.
		final SaleCouponBeen coupon = (SaleCouponBeen) getItem(position);
		holder.nameView.setText(coupon.con2);

		// The amount is printed as-is before the fixed suffix, e.g. 5 gives "5元领取…". Zero or
		// negative amounts show the free text instead.
		if(coupon.money > 0){
			holder.msgView.setText(coupon.money + "元领取（不使用则系统自动退款）");
		}else{
			holder.msgView.setText("免费领取");
		}

		holder.typeView.setText("使用范围：本场特卖汇");
		// -1 is the only status whose tap reaches the listener and gets the red button. 2 hides
		// the button, and every other value shows the gray button with the claimed label.
		switch (coupon.status) {
		case -1:
			holder.okButton.setVisibility(View.VISIBLE);
			holder.okButton.setText("领取");
			holder.okButton.setBackgroundResource(R.drawable.red_box_button_background);
			break;

		case 2:
			holder.okButton.setVisibility(View.GONE);
			break;

		default:
			holder.okButton.setVisibility(View.VISIBLE);
			holder.okButton.setText("已领取");
			holder.okButton.setBackgroundResource(R.drawable.gray_box_background);
			break;
		}
		
		holder.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read again at tap time from the same object, so a change the caller
				// makes after binding decides whether the tap is forwarded.
				if(coupon.status == -1) listener.onClick(coupon);
			}
		});
		
		return convertView;
	}

	private class CouponViewHolder {
		TextView nameView, msgView, typeView, okButton;
	}

	/**
	 * Receives the coupon whose button was tapped, only while its status is -1.
	 */
	public interface OnCouponClickListener {
		void onClick(SaleCouponBeen coupon);
	}

}
