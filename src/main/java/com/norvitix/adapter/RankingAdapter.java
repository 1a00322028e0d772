/*
 * Binds a list of SalesRanking entries to ranking rows. Each row shows a picture, a name, a
 * formatted price, a national sales count and a rank badge. The list is kept by reference and read
 * at bind time. getView reuses rows through a holder stored in the row's tag, so each call sets
 * every bound field again and nothing from a recycled row's earlier entry is left showing. The
 * rank number and badge come from the row position, not from any field of the entry.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SalesRanking;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/**
 * 车型排行榜Adapter
 */
public class RankingAdapter extends BaseAdapter{

    /**
     * The context inflates rows and resolves colors. The list is kept as passed, with no copy, so
     * later changes to it show on the next bind.
     */
    private Context context;
    private List<SalesRanking> rankings;

    public RankingAdapter(Context context,List<SalesRanking> rankings) {
        this.context = context;
        this.rankings = rankings;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return rankings != null ? rankings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position gives null. A position at or past the end still reaches List.get,
        // which throws IndexOutOfBoundsException.
        return rankings == null || position < 0 ? null : rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the five child views when the row is first inflated, so a recycled row
        // skips the findViewById lookups.
        RankingViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_ranking, parent, false);
            holder = new RankingViewHolder();
            holder.numView = (TextView) convertView.findViewById(R.id.item_sales_ranking_num);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_sales_ranking_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_sales_ranking_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_sales_ranking_price);
            holder.countView = (TextView) convertView.findViewById(R.id.item_sales_ranking_count);
            convertView.setTag(holder);
        } else {
            holder = (RankingViewHolder) convertView.getTag();
        }
        // getCount limits callers to valid positions, so this lookup does not repeat the null
        // check that getItem makes.
        SalesRanking ranking = rankings.get(position);

        ImageDisplayUtils.displayUnscaled(holder.imageView, ranking.ImgUrl);
        holder.nameView.setText(ranking.csName);
        // advicePrice holds either one number or a range written as "low-high". A null or empty
        // value shows the no-price text.
        if(!TextUtils.isEmpty(ranking.advicePrice)){
        // Splitting "12.5-20" gives ["12.5", "20"]. Each part is parsed and formatted with "#.##",
        // and the two are joined as "<low>万-<high>万". Any parts after the second are ignored.
        String[]priceArr = ranking.advicePrice.split("-");
        try {
        if (priceArr.length < 2) {
            holder.priceView.setText(NumberFormatUtil.format2("#.##", Double.parseDouble(ranking.advicePrice)) + "万");
        } else {
        String price1 = priceArr[0];
        String  price2 = priceArr[1];
        holder.priceView.setText(NumberFormatUtil.format2("#.##", Double.parseDouble(price1)) + "万-"+NumberFormatUtil.format2("#.##", Double.parseDouble(price2)) + "万");
        }
        } catch (NumberFormatException e) {
            holder.priceView.setText("暂无报价");
        }
        }else{
            holder.priceView.setText("暂无报价");
        }
        holder.countView.setText("全国销售：" + ranking.SellNum + "台");
        // The shown rank is position + 1, so the list must already be in ranking order.
        holder.numView.setText(""+(position+1));
        // Positions 0 to 2 get their own badges with white text, and every later row gets the
        // fourth badge with red text. Each case sets both the background and the text color, so a
        // recycled top-three row does not keep its old look.
        switch (position) {
            case 0:
                holder.numView.setBackgroundResource(R.drawable.icon_rank_1);
                holder.numView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 1:
                holder.numView.setBackgroundResource(R.drawable.icon_rank_2);
                holder.numView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 2:
                holder.numView.setBackgroundResource(R.drawable.icon_rank_3);
                holder.numView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            default:
                holder.numView.setBackgroundResource(R.drawable.icon_rank_4);
                holder.numView.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }

        return convertView;
    }

    /**
     * Holds the five child views of one ranking row so they can be reused across binds.
     */
    static class RankingViewHolder {
        TextView numView;
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        TextView countView;
    }
}
