/*
 * Lists QctmSpecialBean cars, one per row, each with an image, a title joining cpp_detail_name and
 * car_detail_name, and a price pair that depends on price_type. Rows reuse a QctmSpecialViewHolder
 * stored in the view's tag. Tapping a row starts CarsStyleDetailNewActivity with the car's id as
 * "tid".
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.QctmSpecialBean;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.MoneyFormatUtil;

import java.util.List;

public class QctmSpecialAdapter extends BaseAdapter {

    private Context context;
    private List<QctmSpecialBean> specials;

    public QctmSpecialAdapter(Context context, List<QctmSpecialBean> specials) {
        this.context = context;
        this.specials = specials;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return specials != null ? specials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null for a null list or a negative position.
        return specials != null && position >= 0 ? specials.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QctmSpecialViewHolder viewHolder = null;
        // Inflates and looks up child views only when no recycled view is given; otherwise the
        // cached holder is reused.
        if (convertView == null) {
            viewHolder = new QctmSpecialViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qctm_special_list,parent,false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_qctm_special_list_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_qctm_special_list_title);
            viewHolder.price = (TextView) convertView.findViewById(R.id.item_qctm_special_list_price);
            viewHolder.originalPrice = (TextView) convertView.findViewById(R.id.item_qctm_special_list_zhidaojia);
            viewHolder.discount = (TextView) convertView.findViewById(R.id.item_qctm_special_list_jiang);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QctmSpecialViewHolder) convertView.getTag();
        }
        final QctmSpecialBean special = specials.get(position);

        // Every bind resets the image and title, so a recycled row never shows the previous car's
        // picture or name.
        ImageDisplayUtils.displayUnscaled(viewHolder.image,special.cpp_detail_image);
        viewHolder.title.setText(special.cpp_detail_name + " " + special.car_detail_name);
        // price_type 1 shows shoufu after 首付 and monthFor as a monthly figure. Every other value,
        // 0 included, shows current_price with zhi_dao_jia struck through in the second text.
        if(special.price_type == 1){
            viewHolder.price.setText("首付 " + MoneyFormatUtil.formatWanAmount(Integer.valueOf(special.shoufu)) + "万");
            viewHolder.originalPrice.setText("月供" + special.monthFor + "元");
            // Only the strike-through flag is cleared. Clearing it here removes a strike-through that
            // a recycled row may carry from the other branch.
            viewHolder.originalPrice.setPaintFlags(viewHolder.originalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            // Both texts are reset in this branch too, so a row recycled from the type 1 branch
            // loses the old down-payment and monthly wording.
            viewHolder.price.setText("¥ " + MoneyFormatUtil.formatWanAmount(special.current_price) + "万");
            viewHolder.originalPrice.setText("¥ " + MoneyFormatUtil.formatWanAmount(special.zhi_dao_jia) + "万");
            // OR-ing the flag adds the strike-through while leaving the view's other paint flags
            // as they were.
            viewHolder.originalPrice.setPaintFlags(viewHolder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The listener is replaced on every bind and captures this special, so a recycled row
        // opens the car it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                    // special.id is passed through Integer.valueOf before being put as the "tid"
                    // extra.
                    intent.putExtra("tid", Integer.valueOf(special.id));
                    context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views between recycles.
     */
    static class QctmSpecialViewHolder{
        ImageView image;
        TextView title;
        TextView price;
        TextView originalPrice;
        TextView discount;
    }
}
