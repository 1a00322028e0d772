/*
 * Renders group-buy car rows, each showing the car, its guide price struck through, up to three
 * member-count price tiers on a GrouponSeekBar, and an action button. The button's text and style
 * come from car.status together with where serverTime falls relative to startTime and endTime.
 * Those times are shared by every row and replaced together through setTimes. Tapping the button
 * sends a user whose stored uid is "0" or absent to Login2Activity. Otherwise status -1 opens
 * GrouponSignupActivity and status 0 opens GrouponDetailsActivity.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.groupon.GrouponDetailsActivity;
import com.norvitix.activity.groupon.GrouponSeekBar;
import com.norvitix.activity.groupon.GrouponSignupActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.GrouponListCarBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.LogUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GrouponListAdapter extends BaseAdapter {
	
	private Context context;
	private List<GrouponListCarBeen> cars;
	/**
	 * startTime, endTime and serverTime are only compared with one another, so they need the same
	 * unit and clock.
	 */
	private long startTime;
	private long endTime;
	private long serverTime;
	/**
	 * Not shown in the row; it is passed on as the "money" extra when the signup screen opens.
	 */
	private String price;
	
	public GrouponListAdapter(Context context , 
			List<GrouponListCarBeen> cars , long startTime , long endTime , long serverTime , String price) {
		this.context = context;
		this.cars = cars;
		this.startTime = startTime;
		this.endTime = endTime;
		this.serverTime = serverTime;
		this.price = price;
	}
	
	@Override
	public int getCount() {
		// With a null list this reports no rows.
		return cars != null ? cars.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return cars != null && i >= 0 ? cars.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		GrouponViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.groupon_list_item, parent, false);
			holder = new GrouponViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.item_groupon_list_image);
			holder.name = (TextView) view.findViewById(R.id.item_groupon_list_name);
			holder.priceText = (TextView) view.findViewById(R.id.item_groupon_list_price);
			holder.moneyLayout = (LinearLayout) view.findViewById(R.id.item_groupon_list_money_layout);
			holder.moneyMsg = (TextView) view.findViewById(R.id.item_groupon_list_money_msg);
			holder.money = (TextView) view.findViewById(R.id.item_groupon_list_money);
			holder.people = (TextView) view.findViewById(R.id.item_groupon_list_people);
			holder.seekBar = (GrouponSeekBar) view.findViewById(R.id.item_groupon_list_seekbar);
			holder.layout = (LinearLayout) view.findViewById(R.id.item_groupon_list_layout);
			holder.layoutOne = (LinearLayout) view.findViewById(R.id.item_groupon_list_layout_one);
			holder.numOne = (TextView) view.findViewById(R.id.item_groupon_list_num_one);
			holder.moneyOne = (TextView) view.findViewById(R.id.item_groupon_list_money_one);
			holder.layoutTwo = (LinearLayout) view.findViewById(R.id.item_groupon_list_layout_two);
			holder.numTwo = (TextView) view.findViewById(R.id.item_groupon_list_num_two);
			holder.moneyTwo = (TextView) view.findViewById(R.id.item_groupon_list_money_two);
			holder.layoutThree = (LinearLayout) view.findViewById(R.id.item_groupon_list_layout_three);
			holder.numThree = (TextView) view.findViewById(R.id.item_groupon_list_num_three);
			holder.moneyThree = (TextView) view.findViewById(R.id.item_groupon_list_money_three);
			holder.lineOne = view.findViewById(R.id.item_groupon_list_line_one);
			holder.lineTwo = view.findViewById(R.id.item_groupon_list_line_two);
			holder.okButton = (TextView) view.findViewById(R.id.item_groupon_list_ok);
			view.setTag(holder);
		} else {
			holder = (GrouponViewHolder) view.getTag();
		}
		final GrouponListCarBeen car = cars.get(position);
		ImageDisplayUtils.displayUnscaled(holder.image , car.cpp_detail_image);
		holder.name.setText(car.cpp_detail_name + " " +car.car_detail_name);
		// Amounts are divided by 10000.0 for display, so 123000 shows as 12.3 followed by the unit
		// character.
		holder.priceText.setText("指导价：" + car.zhi_dao_jia/10000.0 + "万");
		// Strike-through is added to the paint's flags; the others, such as anti-alias, stay.
		holder.priceText.setPaintFlags(holder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.moneyMsg.setText("当前价格：");
		holder.people.setText(car.baoming_count + "人报名");
		// Only nonzero u_count values become tiers, kept in the order u_count1, u_count2,
		// u_count3.
		List<Integer> list = new ArrayList<Integer>();
		if (car.u_count1 != 0) {
			list.add(car.u_count1);
		}
		if (car.u_count2 != 0) {
			list.add(car.u_count2);
		}
		if (car.u_count3 != 0) {
			list.add(car.u_count3);
		}
		// The largest tier count decides which layout applies; when all three are zero, no tier
		// display is shown.
		int count = Math.max(car.u_count3, Math.max(car.u_count2, car.u_count1));
		LogUtils.log("TAG", "position:" + position + "be3:" + car.u_count3 
				+ "be2:" + car.u_count2 + "be1:" + car.u_count1+ "count:" + count);
		if (count != 0) {
			holder.seekBar.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.seekBar.reset();
			// The seek bar's current value is baoming_count clamped to the top tier: with tiers 10
			// and 20 and baoming_count 25, it receives 20.
			holder.seekBar.setData(list, count, car.baoming_count > count ? count : car.baoming_count);
			// These three checks are not exclusive. When tier counts are equal, each matching
			// block runs and the last one's settings win, so equal u_count1 and u_count3 end with
			// the tier layout hidden.
			if (count == car.u_count3) {
				holder.layoutOne.setVisibility(View.VISIBLE);
				holder.layoutTwo.setVisibility(View.VISIBLE);
				holder.layoutThree.setVisibility(View.VISIBLE);
				holder.lineOne.setVisibility(View.VISIBLE);
				holder.lineTwo.setVisibility(View.VISIBLE);
				// The shown price is the tier reached. With u_count2 20 and u_count3 30,
				// baoming_count 15 gives price1, 25 gives price2, and 30 or more gives price3.
				if (car.baoming_count < car.u_count2) {
					holder.money.setText(car.price1/10000.0 + "万");
				} else if (car.baoming_count >= car.u_count2 && car.baoming_count < car.u_count3) {
					holder.money.setText(car.price2/10000.0 + "万");
				} else if (car.baoming_count >= car.u_count3) {
					holder.money.setText(car.price3/10000.0 + "万");
				}
			}
			// Two-tier case, e.g. u_count1 10, u_count2 20, u_count3 0: count is 20 and the third
			// tier and second line are hidden. A baoming_count of 15 then shows price1, while 20
			// or more shows price2.
			if (count == car.u_count2) {
				holder.layoutOne.setVisibility(View.VISIBLE);
				holder.layoutTwo.setVisibility(View.VISIBLE);
				holder.layoutThree.setVisibility(View.GONE);
				holder.lineOne.setVisibility(View.VISIBLE);
				holder.lineTwo.setVisibility(View.GONE);
				if (car.baoming_count < car.u_count2) {
					holder.money.setText(car.price1/10000.0 + "万");
				} else {
					holder.money.setText(car.price2/10000.0 + "万");
				}
			}
			// Single-tier case: the label carries the u_count1 figure, and the tier layout is
			// hidden.
			if (count == car.u_count1) {
				holder.moneyMsg.setText(car.u_count1 + "人报名价：");
				holder.money.setText(car.price1/10000.0 + "万");
				holder.layout.setVisibility(View.GONE);
			}
		} else {
			holder.seekBar.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
		}
		// The tier texts are written on every bind, even for hidden tiers, so a recycled row never
		// keeps another car's tier values.
		holder.numOne.setText(car.u_count1 + "人团购价");
		holder.moneyOne.setText(car.price1/10000.0 + "万");
		holder.numTwo.setText(car.u_count2 + "人团购价");
		holder.moneyTwo.setText(car.price2/10000.0 + "万");
		holder.numThree.setText(car.u_count3 + "人团购价");
		holder.moneyThree.setText(car.price3/10000.0 + "万");
		LogUtils.log("TAG", "ser" + serverTime + "star" + startTime +"end"+ endTime+"price"+price);
		// Before start the button takes its not-started look, and the seek bar is hidden even if a
		// tier branch above made it visible. A single-tier row shows its money layout and hides
		// the people line; other rows do the reverse.
		if (startTime > serverTime) {
			holder.okButton.setText("即将开始");
			holder.okButton.setTextColor(context.getResources().getColor(R.color.red));
			holder.okButton.setBackgroundResource(R.drawable.red_groupon);
			holder.seekBar.setVisibility(View.GONE);
			if (count == car.u_count1) {
				holder.moneyLayout.setVisibility(View.VISIBLE);
				holder.people.setVisibility(View.GONE);
			} else {
				holder.moneyLayout.setVisibility(View.GONE);
				holder.people.setVisibility(View.VISIBLE);
			}
		}
		// Before start the running test fails, so unless endTime is also past, the text set above
		// stays. Statuses other than -1 and 0 leave the button as it was last set.
		switch (car.status) {
		case -1:
			if (startTime < serverTime && serverTime < endTime) {
				holder.okButton.setText("团购报名");
				holder.okButton.setTextColor(context.getResources().getColor(R.color.white));
				holder.okButton.setBackgroundResource(R.drawable.red_box_background);
			}
			if (endTime < serverTime) {
				holder.okButton.setText("报名结束");
				holder.okButton.setTextColor(context.getResources().getColor(R.color.white));
				holder.okButton.setBackgroundResource(R.drawable.gray_cccccc_background);
			}
			break;
		case 0:
			if (startTime < serverTime && serverTime < endTime) {
				holder.okButton.setText("已报名，查看详细");
				holder.okButton.setTextColor(context.getResources().getColor(R.color.red));
				holder.okButton.setBackgroundResource(R.drawable.red_line);
			}
			if (endTime < serverTime) {
				holder.okButton.setText("已报名，查看详细");
				holder.okButton.setTextColor(context.getResources().getColor(R.color.white));
				holder.okButton.setBackgroundResource(R.drawable.gray_groupon_box_background);
			}
			break;
		default:
			break;
		}
		holder.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uid is read at tap time, so a login after the row was drawn takes effect
				// without a redraw.
				String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
				if (uid.equals("0")) {
					Intent intent = new Intent(context, Login2Activity.class);
					context.startActivity(intent);
				} else {
					switch (car.status) {
					case -1:
						Intent intent = new Intent(context, GrouponSignupActivity.class);
						intent.putExtra("tid", car.id);
						intent.putExtra("cppDetail", car.cpp_detail_name + " " +car.car_detail_name);
						intent.putExtra("cppDetailId", car.cpp_detail_id);
						intent.putExtra("money", price);
						context.startActivity(intent);
						break;
					case 0:
						// For status 0 the details screen opens only while serverTime has not
						// passed endTime; after that the tap does nothing.
						if (endTime >= serverTime) {
							Intent i = new Intent(context , GrouponDetailsActivity.class);
							i.putExtra("tgcdid", car.id);
							context.startActivity(i);
							break;
						}
						break;
					default:
						break;
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * Replaces the values that every row reads. Rows already drawn keep their old state until the
	 * list redraws them, e.g. after notifyDataSetChanged.
	 */
	public void setTimes(long startTime , long endTime , long serverTime , String price) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.serverTime = serverTime;
		this.price = price;
	}
	
	static class GrouponViewHolder {
		ImageView image;
		TextView name;
		TextView priceText;
		LinearLayout moneyLayout;
		TextView moneyMsg;
		TextView money;
		TextView people;
		GrouponSeekBar seekBar;
		LinearLayout layout;
		LinearLayout layoutOne;
		TextView numOne;
		TextView moneyOne;
		LinearLayout layoutTwo;
		TextView numTwo;
		TextView moneyTwo;
		LinearLayout layoutThree;
		TextView numThree;
		TextView moneyThree;
		View lineOne;
		View lineTwo;
		TextView okButton;
	}
	
}
