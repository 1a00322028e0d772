/*
 * Binds TeJiaCheListBean entries into rows with a cover image, a composed title, the current
 * price, the struck-through price from zhi_dao_jia, the difference between the two, and the sold
 * count from yi_chu_shou. Prices are divided by 10000.0 and passed to MoneyFormatUtil.formatAmount
 * as strings. The ziying flag decides whether the self-support tag shows. getItem delegates to
 * getBean, which indexes the list directly.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.TeJiaCheListBean;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;

public class TeJiaAdapter extends BaseAdapter
{
    private ArrayList<TeJiaCheListBean> items = new ArrayList<TeJiaCheListBean>();
    private Context context;

    public TeJiaAdapter(Context context, ArrayList<TeJiaCheListBean> beans)
    {
        this.context = context;
        // Replaces the empty list created at the field, so the adapter works on the caller's list
        // object itself, and the caller's later changes appear after notifyDataSetChanged.
        items = beans;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public TeJiaCheListBean getBean(int position)
    {
        return items.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getBean(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TeJiaHolder holder = null;
        if (convertView == null)
        {
            // View.inflate with a null root builds the row without layout params from a parent.
            convertView = View.inflate(context, R.layout.item_tejia_car_special, null);

            holder = new TeJiaHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_tejia);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_tejia_title);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_tejia_price);
            holder.zhidaoPriceText = (TextView) convertView.findViewById(R.id.tv_tejia_zhidao_price);
            holder.downPriceText = (TextView) convertView.findViewById(R.id.tv_tejia_down_price);
            holder.buyedCountText = (TextView) convertView.findViewById(R.id.tv_buyed_count);
            holder.selfSupportText = (TextView) convertView.findViewById(R.id.tv_ismyself);

            convertView.setTag(holder);
        }
        else
        {
            holder = (TeJiaHolder) convertView.getTag();
        }

        TeJiaCheListBean bean = getBean(position);

        ImageDisplayUtils.displayUnscaled(holder.coverImage, bean.cpp_detail_image);
        // A ziying of 0 hides the tag. Any other value shows it and gives the title eight leading
        // spaces, and otherwise the text is the same.
        if (bean.ziying == 0)
        {
            holder.selfSupportText.setVisibility(View.GONE);
            // The title is cpp_name, then cpp_detail_name with every occurrence of cpp_name
            // removed, then car_detail_name; "Alpha", "Alpha GT" and "Sedan" give "Alpha  GT
            // Sedan".
            holder.titleText.setText(bean.cpp_name
                    + " " + bean.cpp_detail_name.replace(bean.cpp_name, "")
                    + " " + bean.car_detail_name);
        }
        else
        {
            holder.selfSupportText.setVisibility(View.VISIBLE);
            holder.titleText.setText("        " + bean.cpp_name
                    + " " + bean.cpp_detail_name.replace(bean.cpp_name, "")
                    + " " + bean.car_detail_name);
        }

        holder.priceText.setText(
                MoneyFormatUtil.formatAmount(String.valueOf(bean.current_price / 10000.0)));

        // Integer difference of the two prices; with zhi_dao_jia 200000 and current_price 180000
        // it is 20000, which is passed on as "2.0".
        int downPrice = bean.zhi_dao_jia - bean.current_price;
        holder.downPriceText.setText("直降" + MoneyFormatUtil.formatAmount(String.valueOf(downPrice / 10000.0)) + "万");
        holder.zhidaoPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(bean.zhi_dao_jia / 10000.0)) + "万");
        // Strike-through is added to the paint's existing flags. It runs on every
        // bind, recycled views included.
        holder.zhidaoPriceText.setPaintFlags(holder.zhidaoPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.buyedCountText.setText(bean.yi_chu_shou + "人已购");

        return convertView;
    }

    private static class TeJiaHolder
    {
        ImageView coverImage;
        TextView titleText;
        TextView priceText;
        TextView zhidaoPriceText;
        TextView buyedCountText;
        TextView downPriceText;
        TextView selfSupportText;
    }
}
