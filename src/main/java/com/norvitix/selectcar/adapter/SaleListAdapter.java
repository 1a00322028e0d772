/*
 * Feeds a ListView with sale rows, binding each Sale's title, gift text, cover image, date range,
 * sign-up count and a status button. The date range works as a group header: it shows on the first
 * row and wherever a row's start or end time differs from the row above. The button's text, color
 * and background come from comparing the current time with the sale's start and end times and then
 * from is_baoming, and a tap opens either a web page or a sale detail screen depending on
 * is_zhuanti.
 */
package com.norvitix.selectcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.entity.Sale;
import com.norvitix.util.image.ImageDisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleListAdapter extends BaseAdapter {

    private Context context;
    private List<Sale> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getSale(position);
    }

    /**
     * Keeps the caller's list by reference; getView also reads the previous element of it, so the
     * header logic depends on the list's order.
     */
    public SaleListAdapter(Context context, List<Sale> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Sale getSale(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SaleItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.special_sale_item, null);
            holder = new SaleItemHolder();
            holder.dateRange = (TextView) convertView.findViewById(R.id.tv_special_sale_item_title);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_special_sale_item_car_pic);
            holder.city = (TextView) convertView.findViewById(R.id.tv_special_sale_item_city);
            holder.discount = (TextView) convertView.findViewById(R.id.tv_special_sale_item_discount);
            holder.getCouponButton = (Button) convertView.findViewById(R.id.btn_special_sale_get);
            holder.signupCount = (TextView) convertView.findViewById(R.id.tv_special_sale_item_baoming_count);
            convertView.setTag(holder);
        } else {
            holder = (SaleItemHolder) convertView.getTag();
        }
        final Sale sale = getSale(position);
        holder.city.setText(sale.title);
        holder.discount.setText(sale.baoming_gift);
        ImageDisplayUtils.displayUnscaled(holder.cover, sale.cover_image);
        // The times are treated as epoch milliseconds: boxed as Long, SimpleDateFormat formats
        // them as a point in time, giving year, month and day separated by slashes.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");

        holder.dateRange.setText(sDateFormat.format(Long.valueOf(sale.start_time)) + " 至 " + sDateFormat.format(Long.valueOf(sale.end_time)));
        // Example: with three sales where the second has the same start and end time as the first
        // and the third does not, rows 0 and 2 show the range and row 1 hides it. Visibility is
        // set in every branch because the row may be recycled.
        if (position == 0) {
            holder.dateRange.setVisibility(View.VISIBLE);
        } else {
            if (sale.start_time == items.get(position - 1).start_time && sale.end_time == items.get(position - 1).end_time) {
                holder.dateRange.setVisibility(View.GONE);
            } else {
                holder.dateRange.setVisibility(View.VISIBLE);
            }
        }

        long currentTime = new Date().getTime();

        // Before the start time the final look depends only on is_baoming: 0 gives the white-text
        // coupon style, and any other value gives the red-text claimed style.
        if (currentTime < sale.start_time) {
            holder.getCouponButton.setText("领取入场券");
            holder.getCouponButton.setTextColor(context.getResources().getColor(R.color.white));
            holder.getCouponButton.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
            //未开始
            switch (sale.is_baoming) {
                case 0:
                    holder.getCouponButton.setText("领取入场券");
                    holder.getCouponButton.setTextColor(context.getResources().getColor(R.color.white));
                    holder.getCouponButton.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                    break;
                default:
                    holder.getCouponButton.setText("已领券");
                    holder.getCouponButton.setTextColor(context.getResources().getColor(R.color.red));
                    holder.getCouponButton.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_sing));
                    break;
            }
        } else if (currentTime > sale.start_time && currentTime < sale.end_time) {
            //进行中
            holder.getCouponButton.setText("领取入场券");
            holder.getCouponButton.setTextColor(context.getResources().getColor(R.color.red));
            holder.getCouponButton.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));

            // Within the sale window the same is_baoming switch decides the final look, overriding
            // the settings made just above.
            switch (sale.is_baoming) {
                case 0:
                    holder.getCouponButton.setText("领取入场券");
                    holder.getCouponButton.setTextColor(context.getResources().getColor(R.color.white));
                    holder.getCouponButton.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                    break;
                default:
                    holder.getCouponButton.setText("已领券");
                    holder.getCouponButton.setTextColor(context.getResources().getColor(R.color.red));
                    holder.getCouponButton.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_sing));
                    break;
            }
        } else {
            //已结束
            holder.getCouponButton.setTextColor(context.getResources().getColor(R.color.white));
            // Every remaining time lands here, and the button shows the gray ended style whatever
            // is_baoming holds.
            holder.getCouponButton.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_gray));
            holder.getCouponButton.setText("已结束");
        }
        holder.signupCount.setText("已有" + sale.baoming_count + "人报名");

        // The listener is reset on each bind so a recycled row opens the sale it now shows;
        // is_zhuanti equal to 1 opens AdInfoAction with the url, title and share text, and any
        // other value opens SaleWebDetailActivity with the id passed as a string under "saleId".
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sale.is_zhuanti == 1) {
                    Intent intent = new Intent(context, AdInfoAction.class);
                    intent.putExtra("url", sale.tmhzt_url);
                    intent.putExtra("title", sale.title);
                    intent.putExtra("digest", sale.share_describe);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, SaleWebDetailActivity.class);
                    intent.putExtra("saleId", "" + sale.id);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so that reuse skips findViewById.
     */
    private class SaleItemHolder {

        TextView dateRange;
        ImageView cover;
        TextView city;
        TextView discount;
        TextView signupCount;

        Button getCouponButton;
    }
}
