/*
 * Renders the user's orders, choosing a category label, a price line, and a status message with an
 * action button from the order's numeric fields. Type 3 orders use status, pay_status,
 * vali_code_status and two time windows measured from create_time. Type 5 orders use status,
 * car_invoice and audit_status. All other types use state alone. The button starts with default
 * text and colours on every bind, and only some branches change it.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.MyOrder;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

public class MyOrderAdapter extends BaseListAdapter<MyOrder> {

    /**
     * Reference time for the payment and pick-up windows. It is 0 until setNow is called, which
     * makes now - create_time negative for positive times, so every order counts as within its
     * window.
     */
    private long now;

    private class ViewHolder {
        TextView title;
        ImageView image;
        TextView name;
        TextView price;
        TextView button;
        TextView status;
    }

    /**
     * Both windows are in milliseconds, so now and create_time must use milliseconds too.
     */
    private final long PAY_TIMEOUT_MS = 30 * 60 * 1000L;//30 min
    private final long VALID_PERIOD_MS = 7 * 24 * 60 * 60 * 1000L;//7 day

    public MyOrderAdapter(Context context) { super(context); }

    /**
     * Should be called with the current time before the list is drawn, and again whenever the time
     * windows need re-evaluating.
     */
    public void setNow(long now) { this.now = now; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_orders, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.iv_my_orders_title);
            holder.image = (ImageView) view.findViewById(R.id.iv_my_orders);
            holder.name = (TextView) view.findViewById(R.id.tv_title);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.button = (TextView) view.findViewById(R.id.tv_button);
            holder.status = (TextView) view.findViewById(R.id.tv_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MyOrder item = getItem(position);
        // Cleared first so a recycled row doesn't keep the label or price of its previous item
        // when the type matches no case below.
        holder.title.setText("");
        holder.price.setText("");
        switch (item.type) {
        case 3:
            holder.title.setText("特价车");
            break;
        case 4:
            holder.title.setText("团购");
            break;
        case 5:
            holder.title.setText("特卖汇");
            holder.price.setText("官方指导价：¥" + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia) + "万");
            break;
        }

        ImageDisplayUtils.displayUnscaled(holder.image, item.car_detail_coverimg);
        holder.name.setText(item.car_detail_name);

        if (item.type == 1) {
            // The total is price times number. Price 100 with number 3 shows "应付：¥300". Type 2
            // shows the same product followed by the coin unit.
            holder.price.setText("应付：¥" + (item.price * item.number == 0 ? "0" : String.valueOf(item.price * item.number)));
        } else if (item.type == 2) {
            holder.price.setText("应付：" + (item.price * item.number == 0 ? "0" : String.valueOf(item.price * item.number)) + "车币");
        }

        // Status colour and button are reset to their defaults on every bind, because recycled
        // rows keep any colour, visibility or background a previous item set.
        holder.status.setTextColor(context.getResources().getColor(R.color.red));
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText("查看详情");
        holder.button.setBackgroundResource(R.drawable.red_box_button_background);
        holder.button.setTextColor(context.getResources().getColor(R.color.white));

        if (item.type != 3) {
            if (item.type == 5) {
                switch (item.status) {
                case 0: {
                    // An order with no invoice uploaded yet shows a grey cancel button. Once an
                    // invoice exists, audit_status 0 and 1 hide the button, and audit_status 2
                    // shows a re-upload button.
                    if (TextUtils.isEmpty(item.car_invoice)) {
                        holder.status.setText("订单创建成功，上传凭证可享专属优惠");
                        holder.button.setText("取消订单");
                        holder.button.setTextColor(context.getResources().getColor(R.color.hint_color));
                        holder.button.setBackgroundResource(R.drawable.line_box_button_background);
                    } else {
                        switch (item.audit_status) {
                        case 0:
                            holder.status.setText("凭证正在审核，请耐心等待");
                            holder.button.setVisibility(View.GONE);
                            break;
                        case 1:
                            holder.status.setText("凭证审核成功");
                            holder.button.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.status.setText("凭证审核失败，请再次上传");
                            holder.button.setText("再次上传凭证");
                            holder.button.setBackgroundResource(R.drawable.red_box_button_background);
                            holder.button.setTextColor(context.getResources().getColor(R.color.white));
                            break;
                        }
                    }
                    break;
                }
                case 1:
                    holder.status.setText("订单已取消");
                    holder.button.setVisibility(View.GONE);
                    break;
                }
            } else {
                // state runs from 0 to 9. Only 4 (gift granted) and 5 or 6 (cancelled) change the
                // status colour. For state 6, real_pay 0 means no refund is mentioned.
                switch (item.state) {
                case 0: {
                    holder.status.setText("立即支付");
                    break;
                }
                case 1: {
                    holder.status.setText("购车成功，请提交验证");
                    break;
                }
                case 2: {
                    holder.status.setText("已提交验证，正在审核");
                    break;
                }
                case 3: {
                    holder.status.setText("审核不通过，请重新提交");
                    break;
                }
                case 4: {
                    holder.status.setText("恭喜你，审核成功，已获得赠礼");
                    holder.status.setTextColor(context.getResources().getColor(R.color.sale_green));
                    break;
                }
                case 5: {
                    holder.status.setText("已取消订单，正在退款");
                    holder.status.setTextColor(context.getResources().getColor(R.color.hint_color));
                    break;
                }
                case 6: {
                    holder.status.setText(item.real_pay == 0 ? "已取消订单" : "已取消订单，已退款");
                    holder.status.setTextColor(context.getResources().getColor(R.color.hint_color));
                    break;
                }
                case 7: {
                    holder.status.setText("已发货");
                    break;
                }
                case 8: {
                    holder.status.setText("完成订单");
                    break;
                }
                case 9: {
                    holder.status.setText("已支付");
                    break;
                }
                }
            }
        } else {
            switch (item.status) {
            case 0: {
                switch (item.pay_status) {
                case 0: {
                    // An order created 20 minutes before now gives 1200000 ms, which is under
                    // 1800000, so the pay-now message shows. At 31 minutes, the timeout message
                    // shows.
                    if (now - item.create_time < PAY_TIMEOUT_MS) {
                        holder.status.setText("立即支付");
                    } else {
                        holder.status.setText("超出支付时间，订单取消");
                    }
                    break;
                }
                case 1:
                case 3:
                case 4:
                case 6: {
                    switch (item.vali_code_status) {
                    case 0: {
                        // Orders whose validation code is still unused show the pick-up prompt for
                        // 7 days. After that, the expiry message depends on pay_status.
                        if (now - item.create_time < VALID_PERIOD_MS) {
                            holder.status.setText("请7天内到店提车");
                        } else {
                            // pay_status 4 reports the refund as done, while 1, 3 and 6 report it
                            // as still in progress.
                            switch (item.pay_status) {
                            case 1:
                            case 3:
                            case 6:
                                holder.status.setText("已过期，订单取消，正在退款");
                                break;
                            case 4:
                                holder.status.setText("已过期，订单取消，已退款");
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        holder.status.setText("恭喜你成功购车");
                        break;
                    }
                    }
                    break;
                }
                }
                break;
            }
            case 1: {
                // Cancelled orders show a message by pay_status: 0 means nothing was paid, 1, 3
                // and 6 mean a refund is pending, and 4 means the refund is done.
                switch (item.pay_status) {
                case 0:
                    holder.status.setText("你已取消订单");
                    break;
                case 1:
                case 3:
                case 6:
                    holder.status.setText("你已取消，正在退款");
                    break;
                case 4:
                    holder.status.setText("你已取消，已退款");
                    break;
                }
                break;
            }
            }
        }

        return view;
    }
}
