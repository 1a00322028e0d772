/*
 * Binds a list of SpecialOrderBean orders to item_my_order_list rows and caches each row's views
 * in a ViewHolder stored as the row tag, so a recycled row skips findViewById. getView first fills
 * the fixed fields (deposit, image, names, price and discount). It then picks a status label, a
 * colour and a set of buttons from status, and for status 0 also from pay_id, type, audit_status
 * and comm. Pay, cancel, delete and rebook taps go to the OrderActionListener with the row
 * position, while dialling the seller and opening OrderCommentActivity start directly from the
 * adapter's Context.
 */
package com.norvitix.carstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SpecialOrderBean;
import com.norvitix.mypage.OrderCommentActivity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 特价订单列表Adapter
 */
public class SpecialOrderAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, resolve the status colours and start the dialer and comment screens.
	 */
	private Context context;

	/**
	 * Each callback receives the adapter position rather than the order, so the host reads the
	 * order back with getOrder before acting on it.
	 */
	public interface OrderActionListener {
		void payOrder(int pos);
		void cancelOrder(int pos);
		void deleteOrder(int pos);
		void rebookOrder(int pos);
	}

	private List<SpecialOrderBean> orders = new ArrayList<SpecialOrderBean>();

	/**
	 * Every click handler reads this field at tap time, so assigning a new listener takes effect
	 * without rebinding any row.
	 */
	public OrderActionListener listener;

	/**
	 * The list reference is kept rather than copied, so the caller's later additions and removals
	 * appear after notifyDataSetChanged. A null list makes getCount throw.
	 */
	public SpecialOrderAdapter(Context context, List<SpecialOrderBean> orders, OrderActionListener listener) {
		this.context = context;
		this.orders = orders;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		// Delegates to getOrder, so a position outside the list throws IndexOutOfBoundsException
		// from List.get.
		return getOrder(position);
	}

	public SpecialOrderBean getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views are looked up only when no recycled view is offered;
		// otherwise the holder cached in the tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_order_list,
					null);
			holder = new ViewHolder();

			holder.depositText = (TextView) convertView.findViewById(R.id.item_my_order_list_dingjin);// 定金
			holder.typeText = (TextView)convertView.findViewById(R.id.item_my_order_list_type);// 订单的状态
			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.item_my_order_list_image);// 车的头像
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_my_order_list_name);// 车的车型和名字
			holder.priceText = (TextView)convertView.findViewById(R.id.item_my_order_list_price);// 车的价格
			holder.discountText = (TextView)convertView.findViewById(R.id.item_my_order_list_jiang);// 优惠折扣
			holder.messageText = (TextView)convertView.findViewById(R.id.item_my_order_list_msg);// 订单信息
			holder.deleteButton = (TextView) convertView
					.findViewById(R.id.item_my_order_list_delete);// 删除订单
			holder.adviserText = (TextView)convertView.findViewById(R.id.item_my_order_list_adviser);// 联系销售顾问
			holder.actionButton = (TextView)convertView.findViewById(R.id.item_my_order_list_ok);// 立即支付

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so that the dial and comment handlers use this row's order.
		final SpecialOrderBean bean = orders.get(position);
		holder.depositText.setText("定金：" + bean.ding_jin + "元");//订单中定金的钱数

		ImageDisplayUtils.displayNoCarImage(holder.coverImage, bean.cpp_detail_image);//订单中车的图片

		holder.nameText.setText(bean.cpp_detail_name + " " + bean.car_detail_name);// 车的名字
		holder.priceText.setText("特价" + MoneyFormatUtil.formatAmount(bean.current_price) + "万"); //车的价格
		//厂家直降
		holder.discountText.setText("厂价直降"+(bean.zhi_dao_jia-bean.current_price)+"元");

		// Each handled status sets the visibility of all four message and button views, because a
		// recycled row still shows whatever the previous order left visible.
		switch (bean.status) {
		case 0:
			// TextUtils.isEmpty is true for both null and "", so a status-0 order without a pay_id
			// is shown as awaiting payment with a pay button.
			if(TextUtils.isEmpty(bean.pay_id)) {
				holder.typeText.setText("待支付");
				holder.typeText.setTextColor(context.getResources().getColor(R.color.ff8400));
				holder.messageText.setVisibility(View.VISIBLE);
				// 24*60*60*1000L is 86,400,000, one day in milliseconds. With a millisecond
				// create_time of 1,000,000, the sum is 87,400,000, and the trailing + "" turns it
				// into the String that formatTime takes.
				holder.messageText.setText(TimeUtils.formatTime(bean.create_time+24*60*60*1000L+"")+"，订单将自动取消");//创建时间加上24小时以后去掉订单
				holder.deleteButton.setVisibility(View.GONE);
				holder.adviserText.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setText("立即支付");
				// Handlers are replaced on every bind and close over the final position, so a tap
				// reports this row's position and not one from an earlier use of the view.
				holder.actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.payOrder(position);
					}
				});
			} else {
				// Once a pay_id exists, type 1 shows the reserved label with a cancel action
				// whatever audit_status holds.
				if(bean.type==1) {
					holder.typeText.setText("预定成功");
					holder.typeText.setTextColor(context.getResources().getColor(R.color.arrow_down));
					holder.messageText.setVisibility(View.GONE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setText("取消订单");
					holder.deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.cancelOrder(position);
						}
					});
					holder.adviserText.setVisibility(View.GONE);
					holder.actionButton.setVisibility(View.GONE);
				} else {
					// For other types, audit_status 0 allows cancelling and 2 means the car was
					// bought; any other value shows the reserved label with every action hidden.
					switch (bean.audit_status) {
						case 0:
							holder.typeText.setText("预定成功");
							holder.typeText.setTextColor(context.getResources().getColor(R.color.arrow_down));
							holder.messageText.setVisibility(View.GONE);
							holder.deleteButton.setVisibility(View.VISIBLE);
							holder.deleteButton.setText("取消订单");
							holder.deleteButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									listener.cancelOrder(position);
								}
							});
							holder.adviserText.setVisibility(View.GONE);
							holder.actionButton.setVisibility(View.GONE);
							break;
						case 2:
							// comm picks the second button: 0 offers posting a review and 1 shows
							// the order as already reviewed. Both cases keep the delete action and
							// the seller-dial link.
							switch (bean.comm) {
								case 0:
									holder.typeText.setText("购车成功");
									holder.typeText.setTextColor(context.getResources().getColor(R.color.arrow_down));
									holder.messageText.setVisibility(View.GONE);
									holder.deleteButton.setVisibility(View.VISIBLE);
									holder.deleteButton.setText("删除订单");
									holder.deleteButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											listener.deleteOrder(position);
										}
									});
									holder.adviserText.setVisibility(View.VISIBLE);
									holder.actionButton.setVisibility(View.VISIBLE);
									holder.actionButton.setText("发布评价");

									holder.adviserText.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// ACTION_DIAL opens the dialer with seller_phone
											// filled in but does not place the call.
											Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
											phoneIntent.setData(Uri.parse("tel:" + bean.seller_phone));
											context.startActivity(phoneIntent);
										}
									});

									holder.actionButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent1 = new Intent(context, OrderCommentActivity.class);
											// "" + turns tid into a String, so the comment screen
											// reads it as a String extra.
											intent1.putExtra("tid", "" + bean.tid);
											intent1.putExtra("oid", bean.id);
											context.startActivity(intent1);
										}
									});
									break;
								case 1:
									//已评价
									holder.typeText.setText("购车成功");
									holder.typeText.setTextColor(context.getResources().getColor(R.color.arrow_down));
									holder.messageText.setVisibility(View.GONE);
									holder.deleteButton.setVisibility(View.VISIBLE);
									holder.deleteButton.setText("删除订单");
									holder.deleteButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											listener.deleteOrder(position);
										}
									});
									holder.adviserText.setVisibility(View.VISIBLE);
									holder.actionButton.setVisibility(View.VISIBLE);
									holder.actionButton.setText("已评价");
									holder.adviserText.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
											phoneIntent.setData(Uri.parse("tel:" + bean.seller_phone));
											context.startActivity(phoneIntent);
										}
									});

									// This empty handler still replaces any listener left by a
									// recycled row, so tapping the reviewed label does nothing.
									holder.actionButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

										}
									});
									break;
							}
							break;
						default:
							holder.typeText.setText("预定成功");
							holder.typeText.setTextColor(context.getResources().getColor(R.color.arrow_down));
							holder.messageText.setVisibility(View.GONE);
							holder.deleteButton.setVisibility(View.GONE);
							holder.adviserText.setVisibility(View.GONE);
							holder.actionButton.setVisibility(View.GONE);
							break;
					}
				}
			}
			break;
		// Statuses 1, 2 and 4 share one layout, a label plus a delete action, and differ only in
		// text and colour.
		case 1:
			holder.typeText.setText("订单已取消");
			holder.typeText.setTextColor(context.getResources().getColor(R.color.gray_color));
			holder.messageText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setText("删除订单");
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.deleteOrder(position);
				}
			});
			holder.adviserText.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			break;
		case 2:
			holder.typeText.setText("支付超时");
			holder.typeText.setTextColor(context.getResources().getColor(R.color.red));
			holder.messageText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setText("删除订单");
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.deleteOrder(position);
				}
			});
			holder.adviserText.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			break;
		// While a refund is pending, the message line shows the refund notice, and the delete
		// button is relabelled so that it calls rebookOrder instead of deleteOrder.
		case 3:
			holder.typeText.setText("正在退款");
			holder.typeText.setTextColor(context.getResources().getColor(R.color.order_blue));
			holder.messageText.setVisibility(View.VISIBLE);
			holder.messageText.setText("定金将于1-5个工作日内退回原支付方");
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setText("重新预定");
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.rebookOrder(position);
				}
			});
			holder.adviserText.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			break;
		case 4:
			holder.typeText.setText("退款成功");
			holder.typeText.setTextColor(context.getResources().getColor(R.color.title_text));
			holder.messageText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setText("删除订单");
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.deleteOrder(position);
				}
			});
			holder.adviserText.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row; deleteButton and actionButton are TextViews
	 * whose text and handler change with each order's status.
	 */
	private class ViewHolder {
		TextView depositText,typeText,nameText,priceText,discountText,
				messageText,deleteButton,adviserText,actionButton;
		ImageView coverImage;
	}
}
