/*
 * Feeds special-price cars to a list view. When source is 1 it reads data.list, capped at three
 * rows by data.total; otherwise it shows every entry of items. getView recycles rows through a
 * holder, shows each car's current price and how far it sits below the guide price, and pads the
 * description when ziying is non-zero. A click on a row opens SpecialCarNewDetailActivity with the
 * car's id under tid.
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
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.entity.TeJiaChesBean;
import com.norvitix.entity.TeJiaChesBean.TeJiaChesList;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;

public class SpecialCarAdapter extends BaseAdapter {
    private Context context;

    private int source; // 1: at most three entries from data, otherwise all of items
    private TeJiaChesBean data;
    private ArrayList<TeJiaChesList> items = new ArrayList<TeJiaChesBean.TeJiaChesList>();

    public SpecialCarAdapter(Context _context, TeJiaChesBean _data, int _source) {
        this.context = _context;
        this.data = _data;
        this.source = _source;
    }

    /**
     * data stays null with this constructor, so source must not be 1.
     */
    public SpecialCarAdapter(Context _context, int _source, ArrayList<TeJiaChesList> _items) {
        this.context = _context;
        this.source = _source;
        this.items = _items;
    }

    @Override
    public int getCount() {
        // Uses the same 0..3 clamp as the other source-1 adapters: a total of 2 gives 2, and a
        // total of 9 gives 3. Rows are fetched by position from data.list, which must hold that
        // many entries.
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
        return getCarAt(position);
    }

    public TeJiaChesList getCarAt(int position) {
        return source == 1 ? data.list.get(position) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialCarHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cars_shop_list_item, null);
            holder = new SpecialCarHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.iv_cars_shop_list_pic);
            holder.des = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_des);
            holder.price = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_price);
            holder.zhidaoPrice = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_zhidaojia);
            convertView.setTag(holder);
        } else {
            holder = (SpecialCarHolder) convertView.getTag();
        }
        final TeJiaChesList item = getCarAt(position);

        ImageDisplayUtils.displayUnscaled(holder.image, item.cpp_detail_image);
        holder.price.setText("￥" + MoneyFormatUtil.formatWanAmount(item.current_price) + "万");
        // Any non-zero ziying adds eight leading spaces. The rest of the text is built the same
        // way in both branches, with cpp_name removed from cpp_detail_name.
        if (item.ziying == 0) {
            holder.des.setText(item.cpp_name + " " + item.cpp_detail_name.replace(item.cpp_name,"") + " " + item.car_detail_name);
        } else {
            holder.des.setText("        "+item.cpp_name + " " + item.cpp_detail_name.replace(item.cpp_name,"") + " " + item.car_detail_name);
        }

        // A guide price of 200000 and a current price of 180000 give 20000, shown in 万 after 厂价直降.
        // A current price above the guide price gives a negative drop.
        int down = item.zhi_dao_jia - item.current_price;
        holder.zhidaoPrice.setText("厂价直降" + MoneyFormatUtil.formatWanAmount(down) + "万");

        // Replaced on every bind, so a recycled row opens the car it now shows.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                intent.putExtra("tid", Integer.valueOf(item.id));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the views of one row, looked up once per inflated row.
     */
    private static class SpecialCarHolder {
        ImageView image;
        TextView des;
        TextView price;
        TextView zhidaoPrice;
    }
}
