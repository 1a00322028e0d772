/*
 * Binds MyAllOrder items into recycled order rows, picking both the price-area style and the
 * status text and buttons from several order fields. getView caches the row's views in an
 * OrderViewHolder. It styles the header by type, fills the cover and name, writes the price line
 * for types 1 and 2, and resets the status and button defaults. It then branches: type 5 on status
 * and audit_status, the other non-3 types on state, and type 3 on status, pay_status,
 * vali_code_status and audit_status. The type-3 countdowns are measured against currentTime, which
 * the caller supplies through setCurrentTime before rows are bound.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.MyAllOrder;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

public class OrderListAdapter extends BaseListAdapter<MyAllOrder> {
	
	/**
	 * Reference clock for the type-3 countdowns and expiry checks. getView never reads the device
	 * clock, so every row is judged against the same instant the caller last supplied.
	 */
	private long currentTime;
	private final long halfHourMillis = 30*60*1000;
	/**
	 * 7 × 24 × 3600 × 1000 = 604800000 ms. This is the window for an unused vali_code, measured
	 * from pay_create_time.
	 */
	private final long weekMillis = 604800000L;
	
	public OrderListAdapter(Context context) {
		super(context);
	}
	/**
	 * 设置当前时间
	 */
	public void setCurrentTime(long time){
		// Only stores the value. Rows already on screen keep their old countdown text until
		// getView runs for them again.
		this.currentTime = time;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderViewHolder holder;
		// Child views are looked up once per inflated row and kept as its tag. Because convertView
		// is reused across positions, any view property a branch below leaves untouched keeps the
		// value from whichever row used this view last.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_all_orders, null);

			holder = new OrderViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.iv_my_orders_title);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_my_orders);// 封面图
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_title);// 名称
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);// 价格
			holder.buttonText = (TextView) convertView.findViewById(R.id.tv_button);// 按钮
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);// 状态
			
			holder.tejiaLayout = (LinearLayout) convertView.findViewById(R.id.ll_tejia_style);
			holder.orderPriceText = (TextView) convertView.findViewById(R.id.tv_my_order_price);
			holder.colorValueText = (TextView) convertView.findViewById(R.id.tv_color_value);
			holder.colorDesText = (TextView) convertView.findViewById(R.id.tv_my_order_color_des);
            holder.showLayout = (LinearLayout) convertView.findViewById(R.id.ll_is_show);
            
            holder.orderTimeText = (TextView) convertView.findViewById(R.id.tv_order_time);//订单时间
            holder.cancelButton = (TextView) convertView.findViewById(R.id.tv_button_cancle);
            holder.label1Text = (TextView) convertView.findViewById(R.id.tv_1);
            holder.label2Text = (TextView) convertView.findViewById(R.id.tv_2);
            holder.orderStatusText = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.ownerText = (TextView) convertView.findViewById(R.id.tv_order_ismyself);
            holder.ziyingText = (TextView) convertView.findViewById(R.id.tv_ziying_weikuan);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		
		// type selects the layout: 3 uses the deposit style, 4 and 5 use the plain price line (left
		// empty for 4), and 1 and 2 use the plain price line and fill in the price below.
		MyAllOrder item=getItem(position);
		
		switch(item.type){
			// The title is blanked here. The price text is written further down, after the name,
			// from price and number.
			case 1:
			case 2:
				holder.orderStatusText.setVisibility(View.GONE);
				holder.tejiaLayout.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.VISIBLE);
				holder.titleText.setText("");
			break;
			case 3:
				try {
					holder.titleText.setText("订金 ￥"+item.price);
					holder.orderStatusText.setVisibility(View.VISIBLE);
					//特价的样式
					holder.tejiaLayout.setVisibility(View.VISIBLE);
					holder.priceText.setVisibility(View.GONE);
					// Dividing by 10000d gives the value in units of ten thousand with a fraction,
					// e.g. 125000 becomes "12.5".
					holder.orderPriceText.setText(""+item.current_price/10000d);
					// Color.parseColor throws on a malformed value. The catch keeps the row
					// rendering, and colorDesText is set before the parse.
					holder.colorDesText.setText(item.cheshen_color);
					holder.colorValueText.setBackgroundColor(Color.parseColor("#"+item.cheshen_value));
				} catch (Exception e) {
				}
			break;
			case 4:
				holder.orderStatusText.setVisibility(View.GONE);
				//团购的样式
				holder.tejiaLayout.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.VISIBLE);
				holder.titleText.setText("团购");
				holder.priceText.setText("");
			break;
			case 5:
				holder.orderStatusText.setVisibility(View.GONE);
				//特卖汇的样式
				holder.tejiaLayout.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.VISIBLE);
				holder.titleText.setText("特卖汇");
				// Floating-point division keeps the fraction: zhi_dao_jia 158000 gives 15.8,
				// followed by the 万 suffix.
				holder.priceText.setText("官方指导价：¥"+item.zhi_dao_jia/10000d+"万");
			break;
		}
		
		ImageDisplayUtils.displayUnscaled(holder.coverImage, item.car_detail_coverimg);
		
		// The name gets eight leading spaces only while ownerText is visible. The else branch
		// writes the plain name, so a recycled row drops both the badge and the padding.
		if(item.ziying == 1){//自营车
            holder.ownerText.setVisibility(View.VISIBLE);
            holder.nameText.setText("        "+item.car_detail_name);
        }else{
            holder.ownerText.setVisibility(View.GONE);
            holder.nameText.setText(item.car_detail_name);
        }
		
		//价格信息
		if(item.type == 1){
			// A zero total is written as the literal "0"; any other total goes through
			// String.valueOf of price × number. Type 2 uses the same rule but appends 车币 instead
			// of prefixing ¥.
			holder.priceText.setText("应付：¥" + (item.price * item.number == 0? "0":String.valueOf((item.price) * item.number)));
		}else if(item.type == 2){
			holder.priceText.setText("应付：" + (item.price * item.number == 0? "0":String.valueOf((item.price) * item.number)) + "车币");
		}
		
		//===订单状态===
		holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
		holder.buttonText.setVisibility(View.VISIBLE);
		holder.buttonText.setText("查看详情");
		holder.buttonText.setBackgroundResource(R.drawable.red_box_button_background);
		holder.buttonText.setTextColor(context.getResources().getColor(R.color.white));
		
		if(item.type!=3){//非特价订单
			
			// Views used only by the deposit layout are hidden for every non-3 type, whatever a
			// recycled type-3 row left showing.
			holder.orderStatusText.setVisibility(View.GONE);
			holder.showLayout.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.GONE);
			holder.ziyingText.setVisibility(View.GONE);
			if(item.type==5){//特卖汇
				
				// Only status 0 and 1 are handled here; any other status keeps the default text
				// colour and 查看详情 button.
				switch (item.status) {
				case 0://特卖汇审核结果
					// With no invoice uploaded, the button becomes a grey line-box 取消订单. After an
					// upload the audit_status decides the text.
					if(TextUtils.isEmpty(item.car_invoice)){//未上传凭证
						holder.statusText.setText("订单创建成功，上传凭证可享专属优惠");
						holder.buttonText.setText("取消订单");
						holder.buttonText.setTextColor(context.getResources().getColor(R.color.hint_color));
						holder.buttonText.setBackgroundResource(R.drawable.line_box_button_background);
					}else{//已上传凭证
		    			switch (item.audit_status) {
		    			case 0://审核中
		    				holder.statusText.setText("凭证正在审核，请耐心等待");
		    				holder.buttonText.setVisibility(View.GONE);
		    			break;
		    			case 1://审核成功
		    				holder.statusText.setText("凭证审核成功");
		    				holder.buttonText.setVisibility(View.GONE);
		    			break;
		    			case 2://审核不成功
		    				// The red style is set again explicitly for the re-upload button,
		    				// matching the defaults above.
		    				holder.statusText.setText("凭证审核失败，请再次上传");
		    				holder.buttonText.setText("再次上传凭证");
		    				holder.buttonText.setBackgroundResource(R.drawable.red_box_button_background);
		    				holder.buttonText.setTextColor(context.getResources().getColor(R.color.white));
		    			break;
		    			}
					}
				break;
				case 1://特卖汇取消订单
    				holder.statusText.setText("订单已取消");
    				holder.buttonText.setVisibility(View.GONE);
				break;
				}
				
				
			}else{//其他类型
				// State 4 switches the text to green, and states 5 and 6 to the hint colour. All
				// other states keep the red default, and a state outside 0–9 leaves the status
				// text as the recycled row had it.
				switch (item.state) {
				case 0:
					holder.statusText.setText("立即支付");
					break;
				case 1:
					holder.statusText.setText("购车成功，请提交验证");
					break;
				case 2:
					holder.statusText.setText("已提交验证，正在审核");
					break;
				case 3:
					holder.statusText.setText("审核不通过，请重新提交");
					break;
				case 4:
					holder.statusText.setText("恭喜你，审核成功，已获得赠礼");
					holder.statusText.setTextColor(context.getResources().getColor(R.color.sale_green));
					break;
				case 5:
					holder.statusText.setText("已取消订单，正在退款");
					holder.statusText.setTextColor(context.getResources().getColor(R.color.hint_color));
					break;
				case 6:
					// With real_pay 0 the refund clause is omitted, since nothing was paid.
					holder.statusText.setText(item.real_pay == 0?"已取消订单":"已取消订单，已退款");
					holder.statusText.setTextColor(context.getResources().getColor(R.color.hint_color));
					break;
				case 7:
					holder.statusText.setText("已发货");
					break;
				case 8:
					holder.statusText.setText("完成订单");
					break;
				case 9:
					holder.statusText.setText("已支付");
					break;
				}
			}
			
		}else{//特价的订金状态
			// label2Text and cancelButton are made visible first because several branches below
			// hide them. Branches that don't touch them rely on this reset.
			holder.label2Text.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			
			if(item.ziying == 0){
				// The ziying hint appears for any non-zero ziying, not just 1.
				holder.ziyingText.setVisibility(View.GONE);
			}else{
				holder.ziyingText.setVisibility(View.VISIBLE);
			}
		    // Status 0, 2 and 3 share one branch keyed by pay_status, and status 1 is the
		    // cancelled branch. Other status values get only the defaults and the visibility set
		    // just above.
		    switch (item.status) {
			case 0:
			case 2:
			case 3:
				switch (item.pay_status) {
				case 0://未支付
					// The unpaid window is 900000 ms from create_time. E.g. created 300000 ms
					// before currentTime: 300000 < 900000, so the row shows a payment countdown of
					// 900000 − 300000 = 600000 ms.
					if(currentTime - item.create_time < 900000L){//订单有效
						holder.orderStatusText.setVisibility(View.VISIBLE);
						holder.tejiaLayout.setVisibility(View.VISIBLE);
			    		holder.showLayout.setVisibility(View.VISIBLE);
						holder.statusText.setVisibility(View.GONE);
			    		holder.priceText.setVisibility(View.GONE);
			    		//状态显示的最前边的
			    		holder.orderStatusText.setText("待付款");
		    			holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.text_red));
			    		//显示到期时间
			    		holder.label1Text.setText("请在");
			    		// The remaining milliseconds are passed to formatDuration as a decimal
			    		// string, not as a number.
			    		holder.orderTimeText.setText(TimeUtils.formatDuration((900000L - (currentTime - item.create_time )  )+""));
			    		holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.text_red));
			    		holder.label2Text.setText("内付款");
			    		//底部的按钮
			    		holder.buttonText.setVisibility(View.VISIBLE);
			    		holder.cancelButton.setVisibility(View.VISIBLE);
			    		holder.buttonText.setText("去付款");
			    		holder.cancelButton.setText("取消订单");
		    		}else{//订单过期了
		    			// After the window the row shows only the deposit layout and a delete
		    			// button; the pay button is hidden.
		    			holder.orderStatusText.setText("支付超时");
		    			holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.gray_color));
		    			holder.tejiaLayout.setVisibility(View.VISIBLE);
						holder.priceText.setVisibility(View.GONE);
			    		holder.showLayout.setVisibility(View.GONE);
						holder.statusText.setVisibility(View.GONE);
			    		
			    		holder.buttonText.setVisibility(View.GONE);
			    		holder.cancelButton.setVisibility(View.VISIBLE);
			    		holder.cancelButton.setText("删除订单");
		    			
		    		}
					break;
				case 1://已支付
					switch (item.vali_code_status) {
					case 0://底价凭证未使用
						// E.g. paid 2 days before currentTime: 172800000 < 604800000, so the code
						// is shown with 604800000 − 172800000 = 432000000 ms left.
						if(currentTime - item.pay_create_time < weekMillis){//在有效期内
							holder.orderStatusText.setText("已付款");
		    	    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
		    	    		
		    	    		holder.statusText.setVisibility(View.GONE);
				    		holder.showLayout.setVisibility(View.VISIBLE);
				    		//显示到期时间
				    		
				    		holder.orderTimeText.setText(item.vali_code);
				    		holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.text_red));
				    		holder.label1Text.setText("底价凭证：");
				    		holder.label2Text.setText(" " + TimeUtils.formatDuration((weekMillis - (currentTime - item.pay_create_time )  )+"") + "后过期"  );
				    		//底部的按钮
				    		holder.buttonText.setVisibility(View.GONE);
				    		holder.cancelButton.setText("取消订单");
		    	    		
						}else{//超时
							holder.orderStatusText.setText("已付款");
		    	    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
		    	    		holder.statusText.setVisibility(View.VISIBLE);
				    		holder.showLayout.setVisibility(View.GONE);
				    		holder.buttonText.setVisibility(View.GONE);
				    		holder.statusText.setText("凭证已过期，订金不予退还");
				    		holder.statusText.setTextColor(context.getResources().getColor(R.color.hint_color));
				    		
				    		holder.cancelButton.setText("删除订单");
						}
					break;
					case 1://底价凭证已使用
						// For ziying 1 a used code means the purchase is complete, so no contract
						// step is shown. Other ziying values go through the contract audit states
						// below.
						if(item.ziying == 1){//自营车
				    		holder.orderStatusText.setText("购车成功");
		    	    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
		    	    		holder.statusText.setVisibility(View.VISIBLE);
				    		holder.showLayout.setVisibility(View.GONE);
				    		holder.buttonText.setVisibility(View.GONE);
				    		holder.statusText.setText("恭喜你 购车成功");
		    	    		holder.statusText.setTextColor(context.getResources().getColor(R.color.hint_color));
		    	    		holder.cancelButton.setText("删除订单");
						}else{//第三方车
							// Audit states 0–3 reuse the time and label slots to show the contract
							// step. All of them hide cancelButton, and a state outside 0–3 leaves
							// the row with the type-3 reset above.
							switch (item.audit_status) {
				    			case 0://未上传合同
				    	    		holder.orderStatusText.setText("底价凭证已使用");
				    	    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
				    	    		holder.statusText.setVisibility(View.GONE);
						    		holder.showLayout.setVisibility(View.VISIBLE);
						    		
						    		holder.orderTimeText.setText("返还订金");
						    		holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.text_red));
						    		holder.label1Text.setText("上传购车合同");
						    		holder.label2Text.setVisibility(View.GONE);
						    		//底部的按钮
						    		holder.buttonText.setVisibility(View.VISIBLE);
						    		holder.cancelButton.setVisibility(View.GONE);
						    		holder.cancelButton.setText("删除订单");
						    		holder.buttonText.setText("上传合同");
					    			
				    			break;
				    			case 1://审核中
				    				holder.orderStatusText.setText("底价凭证已使用");
				    	    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
				    	    		holder.statusText.setVisibility(View.GONE);
						    		holder.showLayout.setVisibility(View.VISIBLE);
						    		
						    		holder.orderTimeText.setText("审核中");
						    		holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.orange_text));
						    		holder.label1Text.setText("购车合同");
						    		holder.label2Text.setText("");
						    		//底部的按钮
						    		holder.buttonText.setVisibility(View.VISIBLE);
						    		holder.cancelButton.setVisibility(View.GONE);
						    		holder.cancelButton.setVisibility(View.GONE);
						    		holder.buttonText.setText("审核详情");
				    			break;
				    			case 2://审核通过
				    				holder.orderStatusText.setText("底价凭证已使用");
				    	    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
				    	    		holder.statusText.setVisibility(View.GONE);
						    		holder.showLayout.setVisibility(View.VISIBLE);
						    		
						    		holder.orderTimeText.setText("审核通过");
						    		holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.price_down));
						    		holder.label1Text.setText("购车合同");
						    		holder.label2Text.setText("订金将于5天内退还");
						    		//底部的按钮
						    		holder.buttonText.setVisibility(View.VISIBLE);
						    		holder.cancelButton.setVisibility(View.GONE);
						    		holder.cancelButton.setVisibility(View.GONE);
						    		holder.buttonText.setText("审核详情");
				    			break;
				    			case 3://未通过
				    				
				    				holder.orderStatusText.setText("底价凭证已使用");
				    	    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
				    	    		holder.statusText.setVisibility(View.GONE);
						    		holder.showLayout.setVisibility(View.VISIBLE);
						    		
						    		holder.orderTimeText.setText("未审核通过");
						    		holder.orderTimeText.setTextColor(context.getResources().getColor(R.color.text_red));
						    		holder.label1Text.setText("购车合同");
						    		holder.label2Text.setVisibility(View.GONE);
						    		//底部的按钮
						    		holder.buttonText.setVisibility(View.VISIBLE);
						    		holder.cancelButton.setVisibility(View.GONE);
						    		holder.cancelButton.setVisibility(View.GONE);
						    		holder.buttonText.setText("审核详情");
				    			break;
				    			}
						}
						
					break;
					}
				
				break;
				// Nested in the pay_status switch: pay_status 4 under status 0, 2 or 3 reads as a
				// completed purchase with the deposit returned.
				case 4://已退款
		    		holder.orderStatusText.setText("购车成功");
		    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
					holder.statusText.setVisibility(View.VISIBLE);
		    		holder.showLayout.setVisibility(View.GONE);
					holder.buttonText.setVisibility(View.GONE);
		    		holder.statusText.setText("订金已退回原支付方");
		    		holder.statusText.setTextColor(context.getResources().getColor(R.color.gray_color));
		    		holder.cancelButton.setText("删除订单");
				break;
				}
				
			break;
			case 1://已取消
	    		// For a cancelled order, pay_status 3, 5 or 6 shows a pending refund, 4 shows the
	    		// refund done, and any other value shows plain cancellation with the deposit
	    		// layout.
	    		if(
    				3 == item.pay_status
    				||
    				5 == item.pay_status
    				||
    				6 == item.pay_status
    			){//走退款
	    			
	            	//显示退款中
	    			holder.orderStatusText.setText("正在退款");
		    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.hint_color));
		    		holder.statusText.setVisibility(View.VISIBLE);
		    		holder.showLayout.setVisibility(View.GONE);
					holder.buttonText.setVisibility(View.GONE);
		    		holder.statusText.setText("定金将于5天内退回原支付方");
		    		holder.statusText.setTextColor(context.getResources().getColor(R.color.hint_color));
		    		holder.cancelButton.setText("删除订单");
	    		}else if(4 == item.pay_status){//退款成功
	    			holder.orderStatusText.setText("退款成功");
		    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.price_down));
					holder.statusText.setVisibility(View.VISIBLE);
		    		holder.showLayout.setVisibility(View.GONE);
					holder.buttonText.setVisibility(View.GONE);
		    		holder.statusText.setVisibility(View.GONE);
		    		holder.statusText.setTextColor(context.getResources().getColor(R.color.gray_color));
		    		holder.cancelButton.setText("删除订单");
	    		}else{
	    			//显示已取消
		    		holder.orderStatusText.setText("订单已取消");
		    		holder.orderStatusText.setTextColor(context.getResources().getColor(R.color.gray_color));
		    		holder.tejiaLayout.setVisibility(View.VISIBLE);
					holder.priceText.setVisibility(View.GONE);
		    		holder.showLayout.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.GONE);
		    		holder.buttonText.setVisibility(View.GONE);
		    		holder.cancelButton.setVisibility(View.VISIBLE);
		    		holder.cancelButton.setText("删除订单");
	    		}
	    		
			break;
		    }
			
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated. One
	 * instance belongs to each inflated row, stored as its tag.
	 */
	private class OrderViewHolder {
		TextView titleText;
		ImageView coverImage;
		TextView nameText;
		TextView priceText;
		TextView buttonText;
		TextView statusText;
		TextView orderStatusText;//订单状态
		LinearLayout tejiaLayout;//特价样式布局
		TextView orderPriceText;//价格
		TextView colorValueText;//颜色值
		TextView colorDesText;//颜色描述
		LinearLayout showLayout;//待付款和已付款订单信息列表
		TextView orderTimeText;//订单时间
		TextView cancelButton;//取消或删除订单的按钮
		TextView label1Text;//描述信息1
		TextView label2Text;//描述信息2
        TextView ownerText;//是否为自营车

        TextView ziyingText;//自营车的提示信息

	}
}
