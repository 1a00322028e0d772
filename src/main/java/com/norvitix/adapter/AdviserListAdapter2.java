/*
 * Shows a list of advisers, each row holding an avatar and name, an offer range, a service score
 * as text and stars, the number of people served, the dealer name, a formatted distance and a
 * dealer-type tag. Entries go from the list handed to the constructor straight into getView, which
 * looks up each one by position and writes its fields into views cached in a static holder
 * attached to the row. Every field is set on each bind, so a recycled row never shows leftovers
 * from another adviser.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AdviserListBeen;
import com.norvitix.util.DistanceFormatter;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class AdviserListAdapter2 extends BaseAdapter {

    private Context context;
    private List<AdviserListBeen> advisers;

    public AdviserListAdapter2(Context context, List<AdviserListBeen> advisers) {
        this.context = context;
        this.advisers = advisers;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return advisers != null ? advisers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a negative position instead of calling get.
        return advisers != null && position >= 0 ? advisers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviserListHolder holder;
        // Inflation and view lookups happen only for fresh rows; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adviser_list, parent, false);
            holder = new AdviserListHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_adviser_list_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_adviser_list_name);
            holder.price = (TextView) convertView.findViewById(R.id.item_adviser_list_price);
            holder.rating = (RatingBar) convertView.findViewById(R.id.item_adviser_list_ratingbar);
            holder.star = (TextView) convertView.findViewById(R.id.item_adviser_list_star);
            holder.num = (TextView) convertView.findViewById(R.id.item_adviser_list_num);
            holder.dealerName = (TextView) convertView.findViewById(R.id.item_adviser_list_4sname);
            holder.distance = (TextView) convertView.findViewById(R.id.item_adviser_list_distance);
            holder.is4sTag = (TextView) convertView.findViewById(R.id.tv_is_4s);
            convertView.setTag(holder);
        } else {
            holder = (AdviserListHolder) convertView.getTag();
        }
        AdviserListBeen been = advisers.get(position);

        ImageDisplayUtils.displayAvatar(holder.image, been.dc_image);
        holder.name.setText(been.dc_name);
        // The range joins two formatWanAmount results, minOffer and maxOffer, each with the 万
        // suffix and a dash between them.
        holder.price.setText(MoneyFormatUtil.formatWanAmount(been.minOffer) + "万-"
                + MoneyFormatUtil.formatWanAmount(been.maxOffer) + "万");
        // service_score drives both the star bar and the text with the 分 suffix.
        holder.rating.setRating(been.service_score);
        holder.star.setText(been.service_score + "分");
        holder.num.setText("已服务" + been.service_num + "人");
        holder.dealerName.setText(been.dealerName);
        // DistanceFormatter.format supplies the whole distance text; no unit is added here.
        holder.distance.setText(DistanceFormatter.format(been.distance));

        // bizmode_name equal to 1 gives the "4S" tag and any other value gives "综合"; both branches
        // set the text, so a recycled row never keeps the previous tag.
        if (been.bizmode_name == 1) {
            holder.is4sTag.setText("4S");
        } else {
            holder.is4sTag.setText("综合");
        }
        return convertView;
    }

    /**
     * Static so it holds no reference to the adapter; caches one row's child views.
     */
    static class AdviserListHolder {
        ImageView image;
        TextView name;
        TextView price;
        RatingBar rating;
        TextView star;
        TextView num;
        TextView dealerName;
        TextView distance;
        TextView is4sTag;
    }
}
