/*
 * Binds a RecyclerView of BrowseList entries as a numbered ranking, where each row shows its rank,
 * an image and the car name joined to its detail name. The raw Adapter overrides forward to the
 * typed createHolder and bindHolder, and tapping a row opens SpecialCarNewDetailActivity with that
 * entry's id.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.entity.BrowseList;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowseRankingsAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<BrowseList> browseList = new ArrayList<>();

    public BrowseRankingsAdapter(Context context, List<BrowseList> browseList) {
        this.context = context;
        this.browseList = browseList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout, because viewType is never read.
        return createHolder(parent, viewType);
    }

    public BrowseRankingsHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.browse_rankings_item, null);
        return new BrowseRankingsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((BrowseRankingsHolder) holder, position);
    }

    public void bindHolder(BrowseRankingsHolder holder, final int position) {
        // Joins the two names with a hyphen, so "A" and "B" show as "A-B".
        holder.carName.setText(browseList.get(position).cpp_name + "-" + browseList.get(position).cpp_detail_name);
        // Ranks are one-based, so position 0 is shown as "1".
        holder.rankLabel.setText((position + 1) + "");
        ImageDisplayUtils.displayUnscaled(holder.rankImage, browseList.get(position).cpp_detail_image);
        holder.rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                // Reads the entry at the position captured when this row was bound.
                intent.putExtra("tid", browseList.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return browseList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, and keeps them for every later
     * bind.
     */
    class BrowseRankingsHolder extends RecyclerView.ViewHolder {
        TextView rankLabel;
        ImageView rankImage;
        TextView carName;
        LinearLayout rankLayout;

        public BrowseRankingsHolder(View itemView) {
            super(itemView);
            this.rankImage = (ImageView) itemView.findViewById(R.id.iv_browse_rankings_car);
            this.rankLabel = (TextView) itemView.findViewById(R.id.tv_browse_rankings_label);
            this.carName = (TextView) itemView.findViewById(R.id.tv_browse_rankings_car);
            this.rankLayout = (LinearLayout) itemView.findViewById(R.id.ll_browse_rankings);
        }
    }
}
