/*
 * Feeds sale entries to a list view. With source 1 it shows the first rows of data.list, capped at
 * three by data.total; otherwise it shows every entry of items. getView recycles rows through a
 * holder, fills the image, title, guide price and province-city, and makes each row open
 * SaleWebDetailActivity with the entry's id under saleId.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.entity.TeMaiHuiBean;
import com.norvitix.entity.TeMaiHuiBean.TeMaiHuiList;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;

/**
 * 这是查询车辆的结果的适配器
 */
public class SaleAdapter extends BaseAdapter {

    private Context context;

    private int source; // 1: at most three entries from data, otherwise all of items
    private TeMaiHuiBean data;
    private ArrayList<TeMaiHuiList> items = new ArrayList<TeMaiHuiBean.TeMaiHuiList>();

    /**
     * Used with source 1. data and data.list must be non-null, and the list must hold at least as
     * many entries as getCount returns.
     */
    public SaleAdapter(Context _context, TeMaiHuiBean _data, int _source) {
        this.context = _context;
        this.data = _data;
        this.source = _source;
    }

    /**
     * data stays null here, so source must not be 1, or getCount fails when it reads data.total.
     */
    public SaleAdapter(Context _context, int _source, ArrayList<TeMaiHuiList> _items) {
        this.context = _context;
        this.source = _source;
        this.items = _items;
    }

    @Override
    public int getCount() {
        // Clamps data.total to 0..3; for example, a total of 5 gives 3. items is never capped.
        if (source == 1) {
            if (data.total == 0) {
                return 0;
            } else if (data.total <= 3) {
                return data.total;
            } else {
                return 3;
            }
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getSaleAt(position);
    }

    public TeMaiHuiList getSaleAt(int position) {
        return source == 1 ? data.list.get(position) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_result_temaihui, null);
            holder = new SaleHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_temaihui_title);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_temaihui);
            holder.price = (TextView) convertView.findViewById(R.id.tv_temaihui_price);
            holder.address = (TextView) convertView.findViewById(R.id.tv_activities_address);
            convertView.setTag(holder);
        } else {
            holder = (SaleHolder) convertView.getTag();
        }

        final TeMaiHuiList item = getSaleAt(position);

        ImageDisplayUtils.displayUnscaled(holder.image, item.cpp_detail_image);
        // The title joins cpp_name, then cpp_detail_name with cpp_name removed, then
        // car_detail_name, so a model name that repeats the brand shows it only once.
        holder.title.setText(item.cpp_name + " " + item.cpp_detail_name.replace(item.cpp_name, "") + " " + item.car_detail_name);
        // Only the formatted guide price is set, without the currency sign or the 万 that the other
        // adapters add.
        holder.price.setText(MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia));
        holder.address.setText(item.map_province + "-" + item.map_city);

        // Set on every bind so that a recycled row opens the entry it now shows.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SaleWebDetailActivity.class);
                intent.putExtra("saleId", item.id);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class SaleHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView address;
    }
}
