/*
 * Lists advisers' quotes for a car: avatar, name, quoted price in 万, score with stars, served
 * count, dealer, business mode and an optional gift line. Rows reuse a ViewHolder kept in the row
 * tag. Every bind rewrites each field and the book button's listener, so a recycled row neither
 * shows nor acts on its previous adviser. Tapping book sends a user with no stored uid to login;
 * otherwise it opens the order screen with this adviser's id and dealer id.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.order.OrderCarActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AdviserBaoJia;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

/**
 * 顾问列表
 */
public class AdviserListAdapter extends BaseListAdapter<AdviserBaoJia> {

    public AdviserListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null) {
            // Inflated with a null parent, so the row root gets default layout params rather than
            // the list's.
            convertView=inflater.inflate(R.layout.item_car_set_adviser_list, null);
            holder = new ViewHolder();
            holder.avatarView=(ImageView) convertView.findViewById(R.id.item_adviser_list_image);
            holder.nameView= (TextView) convertView.findViewById(R.id.item_adviser_list_name);
            holder.priceView= (TextView) convertView.findViewById(R.id.item_adviser_list_price);
            holder.ratingBar= (RatingBar) convertView.findViewById(R.id.item_adviser_list_ratingbar);
            holder.scoreView= (TextView) convertView.findViewById(R.id.item_adviser_list_star);
            holder.serviceCountView= (TextView) convertView.findViewById(R.id.item_adviser_list_num);
            holder.dealerNameView= (TextView) convertView.findViewById(R.id.item_adviser_list_4sname);
            holder.bookButton= (Button) convertView.findViewById(R.id.item_adviser_list_book);
            holder.giftView= (TextView) convertView.findViewById(R.id.item_adviser_list_gift);
            holder.bizModeView= (TextView) convertView.findViewById(R.id.tv_is_4s);
            holder.giftLayout= (LinearLayout) convertView.findViewById(R.id.lay_gift);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AdviserBaoJia adviser=getItem(position);
        ImageDisplayUtils.displayAvatar(holder.avatarView,adviser.dc_image);
        holder.nameView.setText(adviser.dc_name);
        // The offer goes through MoneyFormatUtil.formatAmount and gets 万 (ten thousand) appended.
        holder.priceView.setText(MoneyFormatUtil.formatAmount(adviser.offer)+"万");
        holder.ratingBar.setRating(adviser.service_score);
        holder.scoreView.setText(adviser.service_score+"分");
        holder.serviceCountView.setText("已服务"+adviser.service_num+"人");
        holder.dealerNameView.setText(adviser.dealerName);
        if (adviser.bizmode_name == 1){
            holder.bizModeView.setText("4S");
        }else {
            holder.bizModeView.setText("综合");
        }
        // The gift row is hidden for null or empty gift text. Both branches set visibility, since
        // recycled rows keep the last state.
        if (TextUtils.isEmpty(adviser.gift)){
            holder.giftLayout.setVisibility(View.GONE);
        } else {
            holder.giftLayout.setVisibility(View.VISIBLE);
            holder.giftView.setText(adviser.gift);
        }
        // A new listener is set on every bind so the closure captures the adviser for this
        // position, not the one the row was built for.
        holder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored uid defaults to "0" when absent. Both a missing uid and a stored "0"
                // therefore count as logged out and lead to login instead of ordering.
                if (LocalApplication.getInstance().prefs.getString("uid", "0")
                        .equals("0")) {
                    Intent intent = new Intent(context,
                            Login2Activity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context,
                            OrderCarActivity.class);
                    // Passes the adviser's id as dsId and its dealer_id as dealerId.
                    intent.putExtra("dsId", adviser.id);
                    intent.putExtra("dealerId", adviser.dealer_id);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Cached child views of one adviser row, stored in the row tag.
     */
    private class ViewHolder {
        ImageView avatarView;  //头像
        TextView nameView;  //名字
        TextView priceView;  // 报价
        RatingBar ratingBar; // ratingbar
        TextView scoreView; // 分数
        TextView serviceCountView; // 已服务人数
        TextView dealerNameView;  // 4s店
        TextView giftView;  // 送的东西
        TextView bizModeView; // 4s  综合
        Button bookButton = null; // 立即预定
        LinearLayout giftLayout;
    }

}//class end
