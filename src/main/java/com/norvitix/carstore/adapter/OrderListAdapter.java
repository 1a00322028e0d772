/*
 * Turns a list of deposit orders into list rows: a holder kept in each row's tag caches the child
 * views, and getView fills text, colors, visibility and click handlers from the order at that
 * position. The price block depends on price_type, while the status line, description and action
 * button come from status, pay_status and audit_status. Unpaid orders are timed against the now
 * value supplied through setNow. Taps on the action button go to the OrderActionListener with the
 * row position, while the advisor and assess labels start the dialer or the comment screen
 * directly. The branches set colors, backgrounds and handlers again because a recycled row still
 * carries those of the order it showed last.
 */
package com.norvitix.carstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.MyAllOrder;
import com.norvitix.mypage.OrderCommentActivity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private List<MyAllOrder> orders = new ArrayList<>();
    /**
     * Receives action-button taps; it must be set, here or through setListener, before a row's
     * action is tapped, because the click handlers call it without a check.
     */
    public OrderActionListener listener;

    public void setNow(long now) {
        this.now = now;
    }

    /**
     * Current time in the same milliseconds as create_time, used only for the 24-hour payment
     * window. It stays 0 until setNow is called, so until then any order with a positive
     * create_time has negative elapsed time and shows as timed out.
     */
    private long now;

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    /**
     * Keeps the caller's list by reference, so getCount and getView see later changes made to it.
     */
    public OrderListAdapter(Context context, List<MyAllOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public MyAllOrder getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final OrderViewHolder holder;
        // A null view means nothing can be reused, so a row is inflated and its children are
        // looked up once; a recycled row gets its holder back from the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.all_orders_list_item, null);
            holder = new OrderViewHolder();
            holder.deposit = (TextView) view.findViewById(R.id.tv_order_item_dingjin);
            holder.payState = (TextView) view.findViewById(R.id.tv_order_item_pay_state);
            holder.carPic = (ImageView) view.findViewById(R.id.iv_order_item_car_pic);
            holder.carName = (TextView) view.findViewById(R.id.tv_order_item_car_name);
            holder.carStyle = (TextView) view.findViewById(R.id.tv_order_item_car_style);
            holder.carColor = (TextView) view.findViewById(R.id.tv_order_item_car_color);
            holder.shoufu = (TextView) view.findViewById(R.id.tv_order_item_shoufu);
            holder.qishu = (TextView) view.findViewById(R.id.tv_order_item_qishu);
            holder.yuegong = (TextView) view.findViewById(R.id.tv_order_item_yuegong);
            holder.describe = (TextView) view.findViewById(R.id.tv_order_item_describe);
            holder.action = (TextView) view.findViewById(R.id.tv_order_item);
            holder.advisor = (TextView) view.findViewById(R.id.tv_my_advisor);
            holder.assess = (TextView) view.findViewById(R.id.tv_my_assess);
            view.setTag(holder);
        } else {
            holder = (OrderViewHolder) view.getTag();
        }
        // Final, together with position and holder, so the click handlers created below can read
        // this row's order.
        final MyAllOrder order = getOrder(position);

        // The deposit is printed exactly as stored, unlike the amounts below that pass through
        // MoneyFormatUtil.
        holder.deposit.setText("定金:￥ " + order.price);
        ImageDisplayUtils.displayUnscaled(holder.carPic, order.car_detail_coverimg);
        holder.carName.setText(order.cpp_detail_name);

        // Strips the model name and the space that follows it from the full style name:
        // cpp_detail_name "X" and car_detail_name "X Y" leave "Y"; if that text is not found, the
        // name is shown unchanged.
        String style = order.car_detail_name.replace(order.cpp_detail_name + " ", "");
        holder.carStyle.setText(style);

        if (order.price_type == 0) {
            //全款: 显示现价和划线的指导价
            holder.shoufu.setVisibility(View.GONE);
            // Colors longer than three characters are cut to their first three plus "...", so a
            // five-character name shows three characters and the dots; empty or short names pass
            // through unchanged.
            holder.carColor.setText(!TextUtils.isEmpty(order.cheshen_color) && order.cheshen_color.length() > 3
                    ? order.cheshen_color.substring(0, 3) + "..." : order.cheshen_color);
            // Full payment reuses the installment labels: qishu holds the current price and
            // yuegong the guide price, drawn in the plain text color.
            holder.qishu.setText("￥" + MoneyFormatUtil.formatWanAmount(order.current_price) + "万");
            holder.yuegong.setText("指导价:" + MoneyFormatUtil.formatWanAmount(order.zhi_dao_jia) + "万");
            holder.yuegong.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            // Strike-through is added to the paint flags.
            holder.yuegong.setPaintFlags(holder.yuegong.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            //分期: 显示首付、期数和月供
            holder.shoufu.setVisibility(View.VISIBLE);
            holder.shoufu.setText("首付:￥" + MoneyFormatUtil.formatWanAmount(order.shoufu) + "万");
            holder.carColor.setText(!TextUtils.isEmpty(order.cheshen_color) && order.cheshen_color.length() > 3
                    ? order.cheshen_color.substring(0, 3) + "..." : order.cheshen_color);
            // Installment rows show pNum and monthFor as stored, without formatting.
            holder.qishu.setText("期数:" + order.pNum);
            holder.yuegong.setText("月供:" + order.monthFor);
            // The monthly payment is shown in red; the full-payment branch sets the plain color
            // back on the same view, so a recycled row does not keep the wrong color.
            holder.yuegong.setTextColor(ContextCompat.getColor(context, R.color.red));
            // Clears the strike-through that a recycled full-payment row may have set; other paint
            // flags stay.
            holder.yuegong.setPaintFlags(holder.yuegong.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Status 1 selects the refund and cancellation states, chosen by pay_status; any other
        // status leads to the payment and invoice-audit states.
        if (order.status == 1) {
            //订单状态

            switch (order.pay_status) {
                // pay_status 4 is a finished refund and offers deletion; 3, 5 and 6 share the
                // refund-in-progress view, and any other value is shown as cancelled.
                case 4:
                    //退款完成
                    holder.payState.setText("退款成功");
                    holder.payState.setTextColor(ContextCompat.getColor(context, R.color.bill_text_green));
                    // INVISIBLE keeps the description's space in the layout, while GONE, used for
                    // the advisor and assess labels, removes theirs.
                    holder.describe.setVisibility(View.INVISIBLE);
                    holder.action.setVisibility(View.VISIBLE);
                    holder.action.setText("删除订单");
                    holder.action.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.action.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    holder.advisor.setVisibility(View.GONE);
                    holder.assess.setVisibility(View.GONE);
                    // A new handler is set on each bind so that a recycled button reports this
                    // row's position and not the one it showed before.
                    holder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAction(holder.action, position);
                        }
                    });
                    break;
                case 3:
                case 5:
                case 6:
                    //正在退款
                    holder.payState.setText("正在退款");
                    holder.payState.setTextColor(ContextCompat.getColor(context, R.color.pay_state_blue));
                    // Only the in-progress refund shows a description, telling the user when the
                    // deposit comes back; the action then offers to book again.
                    holder.describe.setVisibility(View.VISIBLE);
                    holder.describe.setText("已发起退款,定金会在1-5个工作日内退回到原支付方,请耐心等待");
                    holder.describe.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                    holder.action.setVisibility(View.VISIBLE);
                    holder.action.setText("再次预定");
                    holder.action.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.action.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    holder.advisor.setVisibility(View.GONE);
                    holder.assess.setVisibility(View.GONE);
                    holder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAction(holder.action, position);
                        }
                    });
                    break;
                default:
                    //订单已取消
                    holder.payState.setText("订单已取消");
                    holder.payState.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                    holder.describe.setVisibility(View.INVISIBLE);
                    holder.action.setVisibility(View.VISIBLE);
                    holder.action.setText("删除订单");
                    holder.action.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.action.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    holder.advisor.setVisibility(View.GONE);
                    holder.assess.setVisibility(View.GONE);
                    holder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAction(holder.action, position);
                        }
                    });
                    break;
            }

        } else {
            //支付状态
            if (order.pay_status == 0) {
                //待支付, 超过24小时为支付超时
                if (now - order.create_time < 0 || now - order.create_time - 86400000 > 0) {
                    // Reached when elapsed time is negative or exceeds 86400000 ms, that is 24
                    // hours: with create_time 0, a now of 90000000 is 3600000 ms past the window
                    // and shows as timed out.
                    holder.payState.setText("支付超时");
                    holder.payState.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                    holder.describe.setVisibility(View.INVISIBLE);
                    holder.action.setVisibility(View.VISIBLE);
                    holder.action.setText("删除订单");
                    holder.action.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.action.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    holder.advisor.setVisibility(View.GONE);
                    holder.assess.setVisibility(View.GONE);
                    holder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAction(holder.action, position);
                        }
                    });
                } else {
                    // Inside the window the order is still payable, so the description counts down
                    // to automatic cancellation.
                    holder.payState.setText("待支付");
                    holder.payState.setTextColor(ContextCompat.getColor(context, R.color.pay_state_blue));
                    holder.describe.setVisibility(View.VISIBLE);
                    // The remaining time is 86400000 minus the elapsed time, passed as a decimal
                    // string: one hour elapsed (3600000) leaves 82800000. An elapsed time of
                    // exactly 86400000 still reaches this branch with nothing left, which is why
                    // "0" is the fallback.
                    String timeStr = TimeUtils.formatCountdown((86400000 - (now - order.create_time) > 0 ? (86400000 - (now - order.create_time)) + "" : "0"));
                    holder.describe.setText("支付倒计时:" + timeStr + "后,订单将自动取消");
                    holder.describe.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                    holder.action.setVisibility(View.VISIBLE);
                    holder.assess.setVisibility(View.GONE);
                    holder.action.setText("立即支付");
                    // Only the pay button gets the green text and green background; the other
                    // actions use red styles.
                    holder.action.setTextColor(ContextCompat.getColor(context, R.color.bill_text_green));
                    holder.action.setBackgroundResource(R.drawable.btn_bg_green_upload);
                    holder.advisor.setVisibility(View.GONE);
                    holder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAction(holder.action, position);
                        }
                    });
                }
            }

            // This is a separate if rather than an else, and for a paid order audit_status, from 0
            // to 3, chooses the invoice stage.
            if (order.pay_status == 1) {
                //已经支付
                switch (order.audit_status) {
                    // With no invoice uploaded yet the paid order can still be cancelled, shown as
                    // a red outlined button rather than a filled one.
                    case 0:
                        //未上传
                        holder.advisor.setVisibility(View.GONE);
                        holder.payState.setText("已支付");
                        holder.payState.setTextColor(ContextCompat.getColor(context, R.color.bill_text_green));
                        holder.describe.setVisibility(View.VISIBLE);
                        holder.describe.setText("购车发票未上传");
                        holder.describe.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                        holder.action.setText("取消订单");
                        holder.assess.setVisibility(View.GONE);
                        holder.action.setTextColor(ContextCompat.getColor(context, R.color.red));
                        holder.action.setBackgroundResource(R.drawable.bg_red_line_box);
                        holder.action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onAction(holder.action, position);
                            }
                        });
                        break;
                    // Same as case 0 apart from the description text and its blue color.
                    case 1:
                        //审核中
                        holder.advisor.setVisibility(View.GONE);
                        holder.payState.setText("已支付");
                        holder.payState.setTextColor(ContextCompat.getColor(context, R.color.bill_text_green));
                        holder.describe.setVisibility(View.VISIBLE);
                        holder.describe.setText("购车发票审核中");
                        holder.describe.setTextColor(ContextCompat.getColor(context, R.color.pay_state_blue));
                        holder.action.setText("取消订单");
                        holder.assess.setVisibility(View.GONE);
                        holder.action.setTextColor(ContextCompat.getColor(context, R.color.red));
                        holder.action.setBackgroundResource(R.drawable.bg_red_line_box);
                        holder.action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onAction(holder.action, position);
                            }
                        });
                        break;
                    // Only a successful purchase shows the advisor and assess labels, each with
                    // its own handler.
                    case 2:
                        //购车成功
                        holder.payState.setText("购车成功");
                        holder.payState.setTextColor(ContextCompat.getColor(context, R.color.bill_text_green));
                        holder.describe.setVisibility(View.INVISIBLE);
                        holder.action.setVisibility(View.VISIBLE);
                        holder.action.setText("删除订单");
                        holder.action.setTextColor(ContextCompat.getColor(context, R.color.white));
                        holder.action.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        holder.advisor.setVisibility(View.VISIBLE);
                        holder.assess.setVisibility(View.VISIBLE);
                        holder.action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onAction(holder.action, position);
                            }
                        });
                        holder.advisor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_DIAL with a tel: URI opens the dialer with the seller's
                                // number filled in; it does not place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + order.seller_phone);
                                intent.setData(data);
                                context.startActivity(intent);
                            }
                        });
                        // commentType 0 means no comment has been made yet, and the label then
                        // opens the comment screen.
                        if (order.commentType == 0) {
                            //未评论
                            holder.assess.setText("未评论");
                            holder.assess.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The comment screen receives the order's tid and ass_id under
                                    // the extras "tid" and "oid".
                                    Intent intent = new Intent(context, OrderCommentActivity.class);
                                    intent.putExtra("tid", order.tid);
                                    intent.putExtra("oid", order.ass_id);
                                    context.startActivity(intent);

                                }
                            });
                        } else {
                            //已评论
                            holder.assess.setText("已评论");
                            // An empty handler replaces any comment-screen handler a recycled row
                            // may still hold, so tapping an already-commented order does nothing.
                            holder.assess.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                        break;
                    // A failed audit keeps the paid status and the cancel button but shows the
                    // failure in orange.
                    case 3:
                        //审核失败
                        holder.payState.setText("已支付");
                        holder.payState.setTextColor(ContextCompat.getColor(context, R.color.bill_text_green));
                        holder.describe.setVisibility(View.VISIBLE);
                        holder.describe.setText("购车发票审核失败");
                        holder.describe.setTextColor(ContextCompat.getColor(context, R.color.bold_text_orange));
                        holder.advisor.setVisibility(View.GONE);
                        holder.assess.setVisibility(View.GONE);
                        holder.action.setText("取消订单");
                        holder.action.setTextColor(ContextCompat.getColor(context, R.color.red));
                        holder.action.setBackgroundResource(R.drawable.bg_red_line_box);
                        holder.action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onAction(holder.action, position);
                            }
                        });
                        break;
                }
            }
        }
        return view;
    }


    /**
     * Same effect as assigning the public listener field directly.
     */
    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds each row's child views so they are looked up only once per inflated row; shoufu, qishu
     * and yuegong change meaning with price_type, as set in getView.
     */
    private class OrderViewHolder {
        TextView deposit;//定金
        TextView payState;//退款 支付

        ImageView carPic;//车辆图片
        TextView carName;//车-名称
        TextView carStyle;//车-款式
        TextView carColor;//车-颜色


        TextView shoufu;//首付
        TextView qishu;
        TextView yuegong;

        TextView describe;//描述
        TextView action;//操作

        TextView advisor;
        TextView assess;


    }


    /**
     * Callback for the action button; it receives the action label itself and the row position,
     * and the label's text differs by state, for example delete, book again, pay or cancel.
     */
    public interface OrderActionListener {
        void onAction(TextView view, int position);
    }
}
