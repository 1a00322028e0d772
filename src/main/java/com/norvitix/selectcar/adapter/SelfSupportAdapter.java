/*
 * Feeds a RecyclerView with self-run car sources, each item showing a name, a reduced price and a
 * cover image, and opening CarSourceDetailActivity with the item's car_self_id when tapped.
 * onCreateViewHolder and onBindViewHolder only delegate to createHolder and bindHolder, which do
 * the actual work.
 */
package com.norvitix.selectcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SelfSupport;
import com.norvitix.selectcar.CarSourceDetailActivity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SelfSupportAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SelfSupport> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder returns only holders made by createHolder.
        bindHolder((SelfSupportHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup containerView, int viewType) {
        return createHolder(containerView, viewType);
    }

    public SelfSupportAdapter(Context context, List<SelfSupport> items) {
        this.context = context;
        this.items = items;
    }

    public SelfSupportHolder createHolder(ViewGroup containerView, int viewType) {

        View view = View.inflate(context, R.layout.ziying_list_item, null);
        return new SelfSupportHolder(view);
    }

    public void bindHolder(SelfSupportHolder holder, final int position) {
        // The two name parts are joined with a space and then trimmed, so an empty part leaves no
        // stray space: "X" and "" become "X".
        String carName = items.get(position).cppdName + " " + items.get(position).carDetailName;
        holder.carName.setText(carName.trim());
        // The reduced_price is passed through MoneyFormatUtil.formatWanAmount and wrapped in the
        // text prefix and the 万 suffix.
        holder.carPrice.setText("直降" + MoneyFormatUtil.formatWanAmount(items.get(position).reduced_price) + "万");
        ImageDisplayUtils.displayUnscaled(holder.carImage, items.get(position).cover_img);

        // The final position is read again when the item is tapped, so the click opens whatever
        // item sits at that index at that moment.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarSourceDetailActivity.class);
                intent.putExtra("carSourceId", items.get(position).car_self_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SelfSupportHolder extends RecyclerView.ViewHolder {

        ImageView carImage;
        TextView carName;
        TextView carPrice;
        LinearLayout detailLayout;

        /**
         * Looks up the four views once, so each bind only sets their content.
         */
        public SelfSupportHolder(View view) {
            super(view);
            carImage = (ImageView) view.findViewById(R.id.iv_ziying_car);
            carName = (TextView) view.findViewById(R.id.tv_ziying_car);
            carPrice = (TextView) view.findViewById(R.id.tv_ziying_car_price);
            detailLayout = (LinearLayout) view.findViewById(R.id.ll_ziying_car);
        }
    }
}
