/*
 * Binds auction items to list rows and reuses inflated rows through a ViewHolder stored in each
 * row's tag. A row shows the starting price while the participant count is zero and the current
 * bid after that. Tapping a row opens the auction detail screen with the item's id and image. The
 * list is held by reference, so the caller mutates it and then calls notifyDataSetChanged.
 */
package com.norvitix.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AuctionSubjectBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class AuctionSubjectAdapter extends BaseAdapter {

    private List<AuctionSubjectBeen> auctionList;
    private Context context;

    /**
     * The context both inflates rows and starts activities; the intent carries no new-task flag,
     * so it needs to be an Activity.
     */
    public AuctionSubjectAdapter(Context context, List<AuctionSubjectBeen> auctionList) {
        this.context = context;
        this.auctionList = auctionList;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return auctionList != null ? auctionList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return auctionList != null && position >= 0 ? auctionList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled row; otherwise the cached holder avoids repeated
        // view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_auction_subject, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_auction_subject_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_auction_subject_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.item_auction_subject_type);
            holder.price = (TextView) convertView.findViewById(R.id.item_auction_subject_price);
            holder.peopleCount = (TextView) convertView.findViewById(R.id.item_auction_subject_people);
            holder.numText = (TextView) convertView.findViewById(R.id.item_auction_subject_num);
            holder.submitText = (TextView) convertView.findViewById(R.id.item_auction_subject_submit);
            holder.numLayout = (LinearLayout) convertView.findViewById(R.id.item_auction_subject_num_layout);
            holder.noNumLayout = (LinearLayout) convertView.findViewById(R.id.item_auction_subject_nonum_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener opens the item bound to this row.
        final AuctionSubjectBeen item = auctionList.get(position);
        ImageDisplayUtils.displayUnscaled(holder.image, item.cpp_detail_image);
        // Removes the cpp_detail_name text from car_detail_name and puts it in front. For example,
        // "X" and "XY" give "X Y".
        holder.name.setText(item.cpp_detail_name + " " + item.car_detail_name.replace(item.cpp_detail_name, ""));
        // Both layouts are set on every bind, because a recycled row keeps the visibility from its
        // previous item.
        if (item.jinpai_user_count == 0) {
            holder.noNumLayout.setVisibility(View.VISIBLE);
            holder.numLayout.setVisibility(View.GONE);
            holder.typeText.setText("起拍价：");
            holder.price.setText(MoneyFormatUtil.formatAmount(item.init_price));
        } else {
            holder.noNumLayout.setVisibility(View.GONE);
            holder.numLayout.setVisibility(View.VISIBLE);
            holder.typeText.setText("当前出价：");
            holder.price.setText(MoneyFormatUtil.formatAmount(item.current_price));
        }
        holder.numText.setText(item.chujia_count + "");
        holder.peopleCount.setText(item.jinpai_user_count + "");
        // Replaced on every bind, so a recycled row opens its current item rather than an earlier
        // one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AuctionDetailActivity.class);
                intent.putExtra("aid", item.id);
                intent.putExtra("image", item.cpp_detail_image);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView typeText;
        TextView price;
        TextView peopleCount;
        TextView numText;
        TextView submitText;
        LinearLayout numLayout;
        LinearLayout noNumLayout;
    }
}
