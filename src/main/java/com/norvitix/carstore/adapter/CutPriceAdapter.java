/*
 * Binds a list of price-cut notices to list rows for an AdapterView, keeping each row's child
 * views in a holder stored as the view's tag. Each row shows the cover image, the current price,
 * the struck-through guide price and the drop between the two, and hides the down-payment and
 * ownership labels. The list passed in is held by reference, so changes the caller makes to it
 * show up on the next bind.
 */
package com.norvitix.carstore.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CutPriceNotifyBean;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;

public class CutPriceAdapter extends BaseAdapter {

    private ArrayList<CutPriceNotifyBean> items = new ArrayList<>();
    private Context context;

    public CutPriceAdapter(Context context, ArrayList<CutPriceNotifyBean> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * Typed lookup shared by getItem and getView; an index outside the list throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public CutPriceNotifyBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CutPriceViewHolder holder;
        // A null view means no row is free for reuse, so one is inflated and its children are
        // looked up once; a recycled row gets its holder back from the tag instead.
        if (view == null) {
            view = View.inflate(context, R.layout.item_cut_price, null);
            holder = new CutPriceViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.iv_tejia);
            holder.title = (TextView) view.findViewById(R.id.tv_tejia_title);
            holder.price = (TextView) view.findViewById(R.id.tv_tejia_price);
            holder.zhidaoPrice = (TextView) view.findViewById(R.id.tv_tejia_zhidao_price);
            holder.downPrice = (TextView) view.findViewById(R.id.tv_tejia_down_price);
            holder.buyedCount = (TextView) view.findViewById(R.id.tv_buyed_count);
            holder.shoufu = (TextView) view.findViewById(R.id.tv_tejia_shoufu);
            holder.ismyself = (TextView) view.findViewById(R.id.tv_ismyself);
            view.setTag(holder);
        } else {
            holder = (CutPriceViewHolder) view.getTag();
        }

        CutPriceNotifyBean bean = getBean(position);
        ImageDisplayUtils.displayUnscaled(holder.image, bean.cpp_detail_image);
        holder.price.setText(MoneyFormatUtil.formatWanAmount(bean.current_price));

        // Both labels are hidden on each bind, so a recycled row never brings them back into view.
        holder.shoufu.setVisibility(View.GONE);

        holder.ismyself.setVisibility(View.GONE);

        // The brand name is removed from the detail name so that it appears only once: cpp_name
        // "X", cpp_detail_name "X Y" and car_detail_name "Z" give "X  Y Z".
        holder.title.setText(bean.cpp_name + " " + bean.cpp_detail_name.replace(bean.cpp_name, "") + " " + bean.car_detail_name);

        // The drop is the guide price minus the current price in plain int arithmetic, e.g. 200000
        // - 180000 = 20000; a current price above the guide price gives a negative drop.
        int down = bean.jia_ge - bean.current_price;
        holder.downPrice.setText(MoneyFormatUtil.formatWanAmount(down) + "万");
        holder.zhidaoPrice.setText(MoneyFormatUtil.formatWanAmount(bean.jia_ge) + "万");
        // Strike-through is added to the paint flags; it runs on every bind
        // because every row shows a struck guide price.
        holder.zhidaoPrice.setPaintFlags(holder.zhidaoPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated;
     * buyedCount is looked up but not written during binding.
     */
    private static class CutPriceViewHolder {
        ImageView image;
        TextView buyedCount;
        TextView price;
        TextView title;
        TextView zhidaoPrice;
        TextView downPrice;
        TextView shoufu;
        TextView ismyself;
    }
}
