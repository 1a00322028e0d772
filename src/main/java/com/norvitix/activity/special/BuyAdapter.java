/*
 * Shows car offers as list rows with an image, a name, a price, a stock tag and a check icon, and
 * lets each row toggle its checked state on tap. getView reuses rows through a holder kept as the
 * view's tag. Each tap flips isCheck directly on the shared CarBuyBean, repaints only that row's
 * icon, then reports the change to OnBuyCheckListener. The selectMode flag, set from outside,
 * decides what the listener receives: in select mode it gets true with id 0, otherwise false with
 * the car's id.
 */
package com.norvitix.activity.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarBuyBean;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class BuyAdapter extends BaseAdapter {
    private Context context;
    private List<CarBuyBean> items;
    private OnBuyCheckListener listener;
    /**
     * Read when a row is tapped rather than when it is bound, so changing it affects rows already
     * on screen without rebinding them.
     */
    private boolean selectMode;

    public BuyAdapter(Context context, List<CarBuyBean> items, OnBuyCheckListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot rather than the car when the list
        // contents shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BuyViewHolder viewHolder;
        // A row is inflated and its child views are looked up only once; recycled rows bring their
        // holder back through the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy, parent, false);
            viewHolder = new BuyViewHolder();
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.buy_select);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.buy_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.buy_name);
            viewHolder.firstPrice = (TextView) convertView.findViewById(R.id.buy_first);
            viewHolder.saleTag = (TextView) convertView.findViewById(R.id.buy_shouqin);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (BuyViewHolder) convertView.getTag();
        }

        final CarBuyBean car = items.get(position);
        ImageDisplayUtils.displayNoCarImage(viewHolder.image, car.cpp_detail_image);
        viewHolder.name.setText(car.cpp_detail_name + car.car_detail_name);
        viewHolder.firstPrice.setText("特价" + MoneyFormatUtil.formatWanAmount(car.current_price) + "万");

        // Both branches set visibility because a recycled row may still show the tag from the item
        // it displayed before.
        if(car.ku_cun == 0){
            viewHolder.saleTag.setVisibility(View.VISIBLE);
        }else{
            viewHolder.saleTag.setVisibility(View.GONE);
        }

        if(car.isCheck){
            viewHolder.selectIcon.setImageResource(R.drawable.icon_honggougou);
        }else{
            viewHolder.selectIcon.setImageResource(R.drawable.icon_gougou);
        }

        // Kept final so the click listener can repaint this row's icon in place without
        // notifyDataSetChanged.
        final BuyViewHolder temp = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new isCheck value lives on the bean itself, so the list owner sees it and a
                // later rebind draws the same icon; listener must be non-null by the time a row is
                // tapped.
                if(selectMode){
                    if(car.isCheck){
                        car.isCheck = false;
                        temp.selectIcon.setImageResource(R.drawable.icon_gougou);
                        listener.onDeselected(true, 0);
                    }else{
                        temp.selectIcon.setImageResource(R.drawable.icon_honggougou);
                        car.isCheck = true;
                        listener.onSelected(true, 0);
                    }

                }else{
                    if(car.isCheck){
                        car.isCheck = false;
                        temp.selectIcon.setImageResource(R.drawable.icon_gougou);
                        listener.onDeselected(false, car.id);
                    }else{
                        temp.selectIcon.setImageResource(R.drawable.icon_honggougou);
                        car.isCheck = true;
                        listener.onSelected(false, car.id);
                    }
                }

            }
        });
        return convertView;
    }


    /**
     * Row toggle callback; in select mode id is always 0, otherwise it is the tapped car's id.
     */
    public interface OnBuyCheckListener{
        void onSelected(boolean selectMode, int id);
        void onDeselected(boolean selectMode, int id);
    }

    static class BuyViewHolder{
        ImageView selectIcon, image;
        TextView name, firstPrice, saleTag;
    }
}
