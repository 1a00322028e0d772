/*
 * Shows a user's seckill (flash-sale) reservation orders. Each row shows the order number, the car
 * picture, the car name with its detail name, and the deposit amount, followed by a status block
 * chosen by payOrder. The values 1, 3 and 4 each set which of the two status layouts is visible,
 * the button's text and background, and the status label. Tapping anywhere on a row opens
 * SecKillDetailActivity with the item's id as the "tsid" extra. Rows are recycled through a static
 * ViewHolder stored in the tag.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.qctmmain.SecKillDetailActivity;
import com.norvitix.entity.SeckillItemBean;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SeckillAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which backs the count and
     * every lookup.
     */
    private List<SeckillItemBean> items =new ArrayList<SeckillItemBean>();

    public SeckillAdapter(Context context, List<SeckillItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSeckillItem(position);
    }

    /**
     * Typed lookup used by getItem and getView; positions must lie inside the list.
     */
    public SeckillItemBean getSeckillItem(int position){
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            convertView = View.inflate(context,R.layout.seckill_item,null);
            holder = new ViewHolder();
            holder.orderNumText = (TextView) convertView.findViewById(R.id.tv_order_num);
            holder.carPic =  (ImageView) convertView.findViewById(R.id.iv_seckill_order_car_pic);
            holder.carDesText =  (TextView) convertView.findViewById(R.id.tv_seckill_order_car_des);
            holder.carMoneyText =  (TextView) convertView.findViewById(R.id.tv_seckill_order_car_money);
            holder.orderTimeText =  (TextView) convertView.findViewById(R.id.tv_seckill_order_time);
            holder.stateButton =  (Button) convertView.findViewById(R.id.btn_seckill_order_state);
            holder.callLayout = (LinearLayout) convertView.findViewById(R.id.ll_seckill_order_call);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_seckill_state);
            holder.noWinLayout = (LinearLayout) convertView.findViewById(R.id.ll_no_suc);
            holder.winLayout = (LinearLayout) convertView.findViewById(R.id.ll_suc);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SeckillItemBean seckill = getSeckillItem(position);
        // Prefixes pay_id with an order-number label; the deposit line two steps below likewise
        // prefixes ding_jin with a deposit label and the yuan sign.
        holder.orderNumText.setText("订单编号:"+seckill.pay_id);
        ImageDisplayUtils.displayUnscaled(holder.carPic,seckill.cpp_detail_image);
        // The two name parts are joined by one space, so "A" and "B" display as "A B".
        holder.carDesText.setText(seckill.cpp_name+" "+seckill.car_detail_name);
        holder.carMoneyText.setText("预约金￥"+seckill.ding_jin);

        // Each listed case sets the visibility of both status layouts and the button's text,
        // background and visibility. A recycled row that last showed another of these states
        // therefore gets those views overwritten.
        switch (seckill.payOrder){
            //未开始
            case 1:
                holder.noWinLayout.setVisibility(View.VISIBLE);
                holder.winLayout.setVisibility(View.GONE);
                // end_time is concatenated with an empty string because TimeUtils.formatTime is
                // called with a String here; the formatted time is followed by a starts-seckill
                // label.
                holder.orderTimeText.setText(TimeUtils.formatTime(seckill.end_time+"")+"开始秒杀");
                holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.gray_color));
                holder.stateButton.setText("等待开始");
                holder.stateButton.setBackgroundResource(R.drawable.background_pink_new_box);
                holder.stateButton.setVisibility(View.VISIBLE);
                holder.stateText.setText("预约成功");

                break;
            //未中奖
            case 3:
                holder.noWinLayout.setVisibility(View.VISIBLE);
                holder.winLayout.setVisibility(View.GONE);
                holder.orderTimeText.setText("很遗憾,您未秒杀成功");
                holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.gray_color));
                holder.stateButton.setText("已结束");
                holder.stateButton.setBackgroundResource(R.drawable.background_gray_new_box);
                holder.stateButton.setVisibility(View.VISIBLE);
                holder.stateText.setText("未中奖");
                break;
            //已中奖
            case 4:
                // Only the won state shows winLayout, and it is also the only state that wires up
                // the call area below.
                holder.noWinLayout.setVisibility(View.GONE);
                holder.winLayout.setVisibility(View.VISIBLE);
                holder.stateButton.setText("已结束");
                holder.stateButton.setBackgroundResource(R.drawable.background_gray_new_box);
                holder.stateButton.setVisibility(View.VISIBLE);
                holder.stateText.setText("已中奖");
                // This listener is attached only while binding a row in the won state.
                holder.callLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials a fixed number rather than one taken from the bean.
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4001234567"));
                        context.startActivity(intent);
                    }
                });
                break;
        }
        // Set on every bind, whatever the state, so the row opens the detail for the item now at
        // this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        SecKillDetailActivity.class);
                // The item's id is passed under the extra key "tsid".
                intent.putExtra("tsid", seckill.id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter instance.
     */
    private static class ViewHolder {
        TextView orderNumText;
        ImageView carPic;
        TextView carDesText;
        TextView carMoneyText;
        TextView orderTimeText;
        Button stateButton;
        LinearLayout callLayout;
        TextView stateText;
        LinearLayout noWinLayout;
        LinearLayout winLayout;
    }
}
