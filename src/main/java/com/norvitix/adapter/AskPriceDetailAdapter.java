/*
 * Binds a list of dealer price quotes to rows that show the dealer avatar, name, quoted price,
 * optional reduction and offer time, and flags the cheapest quote. Prices are shown in units of
 * ten thousand. Each row has three actions: open a chat, open the phone dialer, or open the
 * car-order screen. The chat and order actions carry the item's ids along.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.order.OrderCarActivity;
import com.norvitix.api.LoginRequest;
import com.norvitix.entity.AskPriceDetailItem;
import com.norvitix.util.image.ImageDisplayUtils;

import io.rong.imkit.RongIM;

public class AskPriceDetailAdapter extends BaseListAdapter<AskPriceDetailItem> {
    public AskPriceDetailAdapter(Context context) { super(context); }

    /**
     * Caches the row's child views in the view tag, so findViewById runs only when a row is first
     * inflated, not on each rebind.
     */
    private class ViewHolder {
        ImageView head;
        TextView name;
        TextView price;
        TextView priceDown;
        TextView time;
        TextView phone;
        TextView online;
        TextView book;
        RelativeLayout layLowest;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_ask_price_detail, null);
            holder = new ViewHolder();
            holder.head = (ImageView) view.findViewById(R.id.iv_head);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.priceDown = (TextView) view.findViewById(R.id.tv_price_down);
            holder.online = (TextView) view.findViewById(R.id.tv_online);
            holder.phone = (TextView) view.findViewById(R.id.tv_phone);
            holder.book = (TextView) view.findViewById(R.id.tv_book);
            holder.layLowest = (RelativeLayout) view.findViewById(R.id.lay_lowest);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AskPriceDetailItem item = getItem(position);
        holder.name.setText(item.name);
        // Prices are divided by 10000 as floats, so a price of 125000 displays as "¥12.5万".
        holder.price.setText("¥" + item.price / (10000 * 1F) + "万");
        // The reduction view is shown or hidden on every bind because recycled rows keep the
        // visibility of whatever item they showed before.
        if (item.reduce_price > 0.0F) {
            holder.priceDown.setVisibility(View.VISIBLE);
            holder.priceDown.setText((item.reduce_price / (10000 * 1F)) + "万");
        } else {
            holder.priceDown.setVisibility(View.GONE);
        }
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", item.offer_time));
        ImageDisplayUtils.displayAvatar(holder.head, item.image);

        // mark the offer with the lowest price
        int lowest = 0;
        // Rescans the whole list on each bind to find the lowest price. The strict ">" keeps the
        // earliest index on ties, so with prices 30, 20, 20 only position 1 is marked.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(lowest).price > getItem(i).price) {
                lowest = i;
            }
        }
        if (position == lowest) {
            holder.layLowest.setVisibility(View.VISIBLE);
        } else {
            holder.layLowest.setVisibility(View.GONE);
        }

        holder.online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat starts only when a chat client instance exists, and the service count
                // is updated with con_id only after the chat is started.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(context, item.chat_id, item.name);
                    LoginRequest.newInstance().updateServiceNum("" + item.con_id);
                }
            }
        });

        holder.phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + item.phone);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(intent);
            }
        });

        holder.book.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All ids are passed as strings by concatenating them with "", so the order screen
                // must read them with getStringExtra.
                Intent intent = new Intent(context, OrderCarActivity.class);
                intent.putExtra("dsId", "" + item.offer_id);
                intent.putExtra("dealerId", "" + item.dealer_id);
                intent.putExtra("recordId", "" + item.record_id);
                intent.putExtra("conId", "" + item.con_id);
                intent.putExtra("replyId", "" + item.id);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
