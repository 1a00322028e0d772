/*
 * Builds the rows of the shop list from a shared list of BuyCarShopBean, showing each shop's
 * avatar and name. Tapping the phone icon or the phone text opens the dialer prefilled with that
 * shop's number. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.norvitix.activity.buycar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.BuyCarShopBean;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/**
 * 服务商适配器
 */

public class BuyCarShopAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller keeps and changes this list, and the adapter reads it directly, so the caller
     * must call notifyDataSetChanged after each change.
     */
    private List<BuyCarShopBean> shops;

    public BuyCarShopAdapter(Context context, List<BuyCarShopBean> shops) {
        this.context = context;
        this.shops = shops;
    }

    @Override
    public int getCount() {
        return shops != null ? shops.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return shops != null && i >= 0 ? shops.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list is cleared and
        // refilled.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its child views looked up only when there is no recycled row;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_car_shop, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.shopImage = (ImageView) convertView.findViewById(R.id.item_buy_car_shop_image);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_buy_car_shop_name);
            viewHolder.phoneIcon = (ImageView) convertView.findViewById(R.id.item_buy_car_shop_phone_iv);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.item_buy_car_shop_phone_tv);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        final BuyCarShopBean shop = shops.get(position);
        ImageDisplayUtils.displayAvatar(viewHolder.shopImage, shop.head);
        viewHolder.nameText.setText(shop.name);
        // Listeners are attached again on every call because a recycled row may last have shown
        // another shop; each one captures the final shop for this position, so its dial intent
        // uses "tel:" plus that shop's tel.
        viewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开拨号界面 android.intent.action.DIAL
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.tel));
                context.startActivity(intent);
            }
        });
        viewHolder.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开拨号界面 android.intent.action.DIAL
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.tel));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView shopImage, phoneIcon;
        TextView nameText, phoneText;
    }
}
