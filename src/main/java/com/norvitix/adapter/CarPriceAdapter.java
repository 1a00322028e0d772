/*
 * Binds car price offers to list rows showing the car title, the offer and guide price with their
 * difference, the dealer type, and an adviser card with rating and service count. Each row's book
 * button opens login when no user id is stored, and otherwise opens the order screen for that
 * offer. Rows are inflated once and reused through a holder kept in the view tag, so every field
 * is rewritten on each bind.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.order.OrderCarActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSetPirce2;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/**
 * 车款列表适配器
 * 
 */
public class CarPriceAdapter extends BaseListAdapter<CarSetPirce2> {
	// 该适配器所属的列表页面的source
	private String source;

	public CarPriceAdapter(Context context, List<CarSetPirce2> list,String source) {
		super(context, list);
		this.source = source;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		CarPriceViewHolder holder;

		if (view == null) {
			holder = new CarPriceViewHolder();
			view = inflater.inflate(R.layout.car_price_listview_item, null);
			holder.title = (TextView) view.findViewById(R.id.car_price_tv_title);
			holder.minPrice = (TextView) view
					.findViewById(R.id.car_price_tv_min);
			holder.maxPrice = (TextView) view
					.findViewById(R.id.car_price_tv_max);
			holder.distance = (TextView) view.findViewById(R.id.car_price_tv_distance);
			holder.type = (TextView) view
					.findViewById(R.id.car_price_tv_type);
			holder.name = (TextView) view
					.findViewById(R.id.car_price_tv_name);
            holder.avatar = (ImageView) view.findViewById(R.id.item_adviser_list_image);
            holder.advisorName = (TextView) view.findViewById(R.id.item_adviser_list_name);
            holder.price = (TextView) view.findViewById(R.id.item_adviser_list_price);
            holder.star = (TextView) view.findViewById(R.id.item_adviser_list_star);
            holder.serviceNum = (TextView) view.findViewById(R.id.item_adviser_list_num);
            holder.is4sLabel = (TextView) view.findViewById(R.id.tv_is_4s);
            holder.dealerName4s = (TextView) view.findViewById(R.id.item_adviser_list_4sname);
            holder.bookButton = (Button) view.findViewById(R.id.item_adviser_list_book);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.item_adviser_list_ratingbar);
			view.setTag(holder);
		} else {
			holder = (CarPriceViewHolder) view.getTag();
		}

		// Declared final so the click listener below can capture the offer for this row.
		final CarSetPirce2 price = items.get(position);

		// The title is nian_xian, then 款, then pinpai_desc, joined with no spaces.
		holder.title.setText(price.nian_xian+"款"+price.pinpai_desc);
		holder.minPrice.setText(MoneyFormatUtil.formatWanAmount(price.offer) + "万");
		holder.maxPrice.setText("指导价: " + MoneyFormatUtil.formatWanAmount(price.jia_ge) + "万");
		// The gap is computed as jia_ge minus offer before formatting, so it is positive only when
		// the offer is below the guide price; each number goes through formatWanAmount and gets 万
		// appended.
		holder.distance.setText(MoneyFormatUtil.formatWanAmount(price.jia_ge - price.offer) + "万");
		// bizmode_name 1 shows 4S and every other value shows 综合 here, while the adviser label
		// below sets text only for 1 and 2.
		if(price.bizmode_name  == 1){
			holder.type.setText("4S");
		}else{
			holder.type.setText("综合");
		}
		holder.name.setText(price.dealerName);

        ImageDisplayUtils.displayAvatar(holder.avatar,price.dc_image);
        holder.advisorName.setText(price.dc_name);
        holder.price.setText(MoneyFormatUtil.formatWanAmount(price.offer) + "万");
        // The same service_score feeds both the rating bar and the text score, which has 分
        // appended.
        holder.ratingBar.setRating(price.service_score);
        holder.star.setText(price.service_score+"分");
        holder.serviceNum.setText("已服务"+price.service_num+"人");
        holder.dealerName4s.setText(price.dealerName);

        if(price.bizmode_name == 1){
            holder.is4sLabel.setText("4S");
        }else if(price.bizmode_name == 2){
            holder.is4sLabel.setText("综合");
        }
        // A new listener is set on every bind because a reused row must book the offer it now
        // shows, not the one it was built for.
        holder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing uid is read as "0", the same value treated below as not logged in.
                String uid = LocalApplication.getInstance().prefs.getString("uid", "0");

                // 未登录时先跳转登录页
                if(uid.equals("0")){
                    context.startActivity(new Intent(context,Login2Activity.class));
                }else {
                    Intent intent = new Intent(context, OrderCarActivity.class);
                    // The order screen receives the offer id as dsId and its dealer as dealerId.
                    intent.putExtra("dsId",price.id);
                    intent.putExtra("dealerId",price.dealer_id);
                    context.startActivity(intent);
                }
            }
        });

		return view;
	}

	private class CarPriceViewHolder {
		public TextView title;
		public TextView minPrice;
		public TextView maxPrice;
		public TextView distance;
		public TextView type;
		public TextView name;
        private ImageView avatar;
        private TextView advisorName;
        private TextView price;
        private TextView star;
        private TextView serviceNum;
        private TextView is4sLabel;
        private TextView dealerName4s;
        private Button   bookButton;
        private RatingBar ratingBar;
	}
}
