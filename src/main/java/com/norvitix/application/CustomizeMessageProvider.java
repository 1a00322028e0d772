/*
 * Draws, summarizes and routes taps for the app's custom system-notice messages in the Rong IM
 * chat list. The IM framework calls newView to inflate a row and store its ViewHolder in the tag,
 * then bindView, which passes to bindData to fill that holder; onItemClick passes to handleClick.
 * The sender user id picks both which text fields show and which screen a tap opens. The Context
 * kept from the first newView call is what handleClick later starts activities with, so a row must
 * have been created before any click is handled.
 */
package com.norvitix.application;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.activity.groupon.GrouponDetailsActivity;
import com.norvitix.activity.msg.MsgDiscussionActivity;
import com.norvitix.activity.msg.MsgNewsActivity;
import com.norvitix.carstore.OrderFormCondition2Activity;
import com.norvitix.activity.order.OrderDetailActivity;
import com.norvitix.activity.order.OrderDetailsActivity;
import com.norvitix.entity.CustomizeMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * showPortrait false and centerInHorizontal true make the framework draw these notices centred
 * with no avatar, and registering this class with RongIM links it to CustomizeMessage.
 */
@ProviderTag(messageContent = CustomizeMessage.class, showPortrait = false, centerInHorizontal = true)
public class CustomizeMessageProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {
    /**
     * Captured once from the first newView call and never replaced; handleClick depends on it
     * being set.
     */
    private Context context;

    /**
     * 展示自定义消息体.
     */
    @Override
    public void bindView(View v, int position, CustomizeMessage content, UIMessage message) {
        bindData(v, position, content, message);
    }

    /**
     * 获取自定义消息的摘要.
     *
     * @param content 自定义消息实体.
     * @return 消息的摘要.
     */
    @Override
    public Spannable getContentSummary(CustomizeMessage content) {
        return buildSummary(content);
    }

    /**
     * 消息点击事件.
     *
     * @param view    触发点击的View
     * @param i       被点击的消息在当前消息列表中的Index.
     * @param content 被点击的消息的实体信息.
     * @param message 被点击的消息的数据.
     */
    @Override
    public void onItemClick(View view, int i, CustomizeMessage content, UIMessage message) {
        handleClick(view, i, content, message);
    }

    /**
     * 消息长按事件.
     *
     * @param view    触发点击的View
     * @param i       被点击的消息在当前消息列表中的Index.
     * @param content 被点击的消息的实体信息.
     * @param message 被点击的消息的数据.
     */
    @Override
    public void onItemLongClick(View view, int i, CustomizeMessage content, UIMessage message) {
        handleLongClick(view, i, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        if (this.context == null) {
            this.context = context;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null);
        // The holder goes into the view tag so bindData can reuse the six lookups instead of
        // searching the view tree on every bind.
        ViewHolder holder = new ViewHolder();
        holder.titleTime = (TextView) view.findViewById(R.id.tv_title_time);
        holder.status = (TextView) view.findViewById(R.id.tv_status);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        holder.content1 = (TextView) view.findViewById(R.id.tv_content1);
        holder.content2 = (TextView) view.findViewById(R.id.tv_content2);
        holder.content3 = (TextView) view.findViewById(R.id.tv_content3);
        view.setTag(holder);
        return view;
    }

    public void bindData(View view, int i, CustomizeMessage customizeMessage, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // str6 feeds both the header stamp, for example "03-14 09:30", and the lower date line,
        // for example "2024/03/14".
        holder.titleTime.setText(DateFormat.format("MM-dd HH:mm", customizeMessage.str6));
        holder.time.setText(DateFormat.format("yyyy/MM/dd", customizeMessage.str6));
        holder.status.setText(customizeMessage.title);
        // Both lines are made visible first because a reused row may have hidden them during an
        // earlier bind, for a tuangou notice or an order with empty str3.
        holder.content2.setVisibility(View.VISIBLE);
        holder.content3.setVisibility(View.VISIBLE);
        // For orders, str3 goes in the middle line and str2 in the last, which is the reverse of
        // the other senders. When str3 is null or empty, the middle line is hidden.
        if (message.getSenderUserId().equals("sys_my_order")) {
            holder.content1.setText(customizeMessage.str1);
            if (!TextUtils.isEmpty(customizeMessage.str3)) {
                holder.content2.setVisibility(View.VISIBLE);
                holder.content2.setText(customizeMessage.str3);
            } else {
                holder.content2.setVisibility(View.GONE);
            }
            holder.content3.setText(customizeMessage.str2);
        } else if (message.getSenderUserId().equals("sys_my_jinpai")) {
            holder.content1.setText(customizeMessage.str1);
            holder.content2.setText(customizeMessage.str2);
            holder.content3.setText(customizeMessage.str3);
        } else if (message.getSenderUserId().equals("sys_my_temaihui")) {
            holder.content1.setText(customizeMessage.str1);
            holder.content2.setText(customizeMessage.str2);
            holder.content3.setText(customizeMessage.str3);
        } else if (message.getSenderUserId().equals("sys_my_tuangou")) {
            holder.content1.setText(customizeMessage.str1);
            holder.content2.setText(customizeMessage.str2);
            // Group-buy notices fill only two lines, so the third is hidden here. Senders matched
            // by no branch keep whatever text the reused row held before.
            holder.content3.setVisibility(View.GONE);
        }

        // rc_time is looked up in the row itself and hidden only when the layout contains it.
        TextView time = (TextView) view.findViewById(R.id.rc_time);
        if (time != null) {
            time.setVisibility(View.GONE);
        }
        // Each row is stretched to the full screen width that LocalApplication measured in
        // onCreate.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = LocalApplication.getInstance().screenWidth;
        view.setLayoutParams(lp);
    }

    public Spannable buildSummary(CustomizeMessage customizeMessage) {
        return null;
    }

    /**
     * The sender id picks the target screen, and oid goes in under that screen's extra key. Order
     * type 5 opens OrderFormCondition2Activity with "order_id"; any other order type opens
     * OrderDetailActivity with "crId". Unknown senders do nothing.
     */
    public void handleClick(View view, int i, CustomizeMessage customizeMessage, UIMessage message) {
        if (message.getSenderUserId().equals("sys_my_order")) {
            int type = customizeMessage.type;
            if (type == 5) {
                context.startActivity(new Intent(context, OrderFormCondition2Activity.class)
                        .putExtra("order_id", customizeMessage.oid));
            } else {
                context.startActivity(new Intent(context, OrderDetailActivity.class)
                        .putExtra("crId", customizeMessage.oid));
            }
        } else if (message.getSenderUserId().equals("sys_my_jinpai")) {
            // Auction notices also pass str4 under "image" so that the detail screen receives it
            // alongside the auction id.
            context.startActivity(new Intent(context, AuctionDetailActivity.class)
                    .putExtra("aid", customizeMessage.oid)
                    .putExtra("image", customizeMessage.str4));
        } else if (message.getSenderUserId().equals("sys_my_temaihui")) {
            context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("oid", customizeMessage.oid));
        } else if (message.getSenderUserId().equals("sys_my_tuangou")) {
            context.startActivity(new Intent(context, GrouponDetailsActivity.class)
                    .putExtra("order_id", customizeMessage.oid));
        } else if (message.getSenderUserId().equals("sys_my_luntan")) {
            // Forum and news notices open their list screens with no extras, so oid is not used
            // for them.
            context.startActivity(new Intent(context, MsgDiscussionActivity.class));
        } else if (message.getSenderUserId().equals("sys_my_taoche")) {
            context.startActivity(new Intent(context, MsgNewsActivity.class));
        }
    }

    // 长按不做处理
    public void handleLongClick(View view, int i, CustomizeMessage customizeMessage, UIMessage message) {
    }

    /**
     * Holds the six TextViews that newView found, so they are fetched once per inflated row.
     */
    private class ViewHolder {
        TextView titleTime, status, time, content1, content2, content3;

    }
}
