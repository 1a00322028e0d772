/*
 * Binds a list of RowsBean price-cut entries to list rows, one inflated item_cut_price layout per
 * row. getView recycles rows through a holder kept in the view's tag, then fills the image, title,
 * price, guide price and price drop from the entry at that position. Each entry's price_type
 * chooses between two displays: the full price with the guide price struck through, or the down
 * payment with the monthly payment. The drop is worked out the same way for both.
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
import com.norvitix.entity.RowsBean;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车城 车展 降价
 *
 */

public class CutPriceAdapter extends BaseAdapter{

    private Context context;
    /**
     * Replaced by the constructor's list, so the row count and every row read that list as it was
     * passed in.
     */
    private List<RowsBean> rows = new ArrayList<RowsBean>();
    public CutPriceAdapter(Context _context, ArrayList<RowsBean> beans){
        this.context =_context;
        this.rows = beans;
    }

    @Override
    public int getCount() {
        // The row count follows the list size directly, so an empty list shows no rows.
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CutPriceHolder holder = null;
        // Only a fresh row looks up its child views. The holder is stored as the tag, so a
        // recycled convertView reuses those views without calling findViewById again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cut_price, null);
            holder = new CutPriceHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_tejia);
            holder.title = (TextView) convertView.findViewById(R.id.tv_tejia_title);
            holder.price =(TextView) convertView.findViewById(R.id.tv_tejia_price);
            holder.zhidaoPrice = (TextView) convertView.findViewById(R.id.tv_tejia_zhidao_price);
            holder.downPrice = (TextView) convertView.findViewById(R.id.tv_tejia_down_price);
            holder.buyedCount =(TextView) convertView.findViewById(R.id.tv_buyed_count);
            holder.shoufu = (TextView) convertView.findViewById(R.id.tv_tejia_shoufu);
            holder.isMyself = (TextView) convertView.findViewById(R.id.tv_ismyself);
            holder.priceLogo = (TextView) convertView.findViewById(R.id.tv_price_logo);
            convertView.setTag(holder);
        } else {
            holder = (CutPriceHolder) convertView.getTag();
        }

        ImageDisplayUtils.displayUnscaled(holder.image, rows.get(position).cpp_detail_image);
        // price_type 0 shows the current price in 万 with the guide price struck through. Any other
        // value shows the down payment and the monthly payment instead. Both branches hide shoufu.
        if(rows.get(position).price_type == 0) {
            holder.priceLogo.setText("￥");
            holder.price.setText("￥" + MoneyFormatUtil.formatWanAmount(rows.get(position).current_price) + "万");
            holder.shoufu.setVisibility(View.GONE);
            holder.zhidaoPrice.setText("￥" + MoneyFormatUtil.formatWanAmount(rows.get(position).zhi_dao_jia) + "万");
            holder.zhidaoPrice.setPaintFlags(holder.zhidaoPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            }
        else{
            holder.priceLogo.setText("首付: ");
            holder.price.setText("首付￥" + MoneyFormatUtil.formatWanAmount(rows.get(position).shoufu) + "万");
            holder.shoufu.setVisibility(View.GONE);
            holder.zhidaoPrice.setText("月供" + rows.get(position).monthFor+"元");
            // Only the strike-through set in the other branch is cleared; other paint flags stay.
            holder.zhidaoPrice.setPaintFlags(holder.zhidaoPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // the self-operated marker is always turned off
        rows.get(position).ziying = 0;
        // With ziying just set to 0, this branch is the one taken. The title joins cpp_name, then
        // cpp_detail_name with cpp_name removed, then car_detail_name. For "A", "A B" and "C" that
        // gives "A  B C", with two spaces where the removed prefix was.
        if(rows.get(position).ziying == 0){
            holder.isMyself.setVisibility(View.GONE);
            holder.title.setText(rows.get(position).cpp_name +" "+
                    rows.get(position).cpp_detail_name.replace(rows.get(position).cpp_name,"")+" "+rows.get(position).car_detail_name);
        }else{
            // Eight leading spaces pad the title while isMyself is shown.
            holder.isMyself.setVisibility(View.VISIBLE);
            holder.title.setText("        "+rows.get(position).cpp_name + " " +
                    rows.get(position).cpp_detail_name.replace(rows.get(position).cpp_name, "") + " " + rows.get(position).car_detail_name);
        }
        // The drop is the guide price minus the current price, for both price types. A guide price
        // of 150000 and a current price of 120000 give 30000, which is formatted in 万. A current
        // price above the guide price gives a negative value.
        int down = rows.get(position).zhi_dao_jia - rows.get(position).current_price;
        holder.downPrice.setText(MoneyFormatUtil.formatWanAmount(down)+"万");
        return convertView;
    }

    /**
     * Holds one row's child views so that getView looks them up only once per inflated row.
     */
    private static class CutPriceHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView zhidaoPrice;
        TextView buyedCount;
        TextView downPrice;
        TextView shoufu;
        TextView isMyself;
        TextView priceLogo;
    }


}
