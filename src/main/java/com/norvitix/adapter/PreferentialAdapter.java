/*
 * Renders activity entries of types 0, 1 and 2, as labelled in the switch near the end of getView,
 * and opens a matching screen when a row is tapped. Types other than 1 use the group-buy block,
 * with an end date or a days-left countdown and a sign-up state. Type 1 uses the default block
 * and, when cid is 0, an alternate layout. listType, given at construction, hides the display
 * block for "3" and decides when detail screens get a "my" extra. The static helpers build the
 * countdown text and split comma lists.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.QuotationActivity;
import com.norvitix.activity.R;
import com.norvitix.entity.PreferentialList;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.image.ImageDisplayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 优惠试用
 * 
 */
public class PreferentialAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PreferentialList> preferentials;

	/** 为true时未结束的团购/优惠活动一律显示为已报名 */
	private boolean hideSignUp = false;

	/**
	 * Compared with "3" and "4" through equals, so it must not be null.
	 */
	private String listType;

	/**
	 * Set to the URL built on a type 1 tap with type2 0, then passed as the url extra.
	 */
	private String currentUrl;

	public PreferentialAdapter(Context context, List<PreferentialList> preferentials, String listType) {
		inflater = LayoutInflater.from(context);
		this.preferentials = preferentials;
		this.context = context;
		this.listType = listType;
	}

	/**
	 * 设置是否隐藏未报名状态
	 * 
	 * @param hide
	 */
	public void setHideSignUp(boolean hide) {
		// Takes effect at the next bind, because no redraw is requested here.
		hideSignUp = hide;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because size is called on it directly.
		return preferentials.size();
	}

	@Override
	public Object getItem(int position) {
		return preferentials.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PreferentialViewHolder holder = null;
		PreferentialList p = preferentials.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.preferential_item, null);
			holder = new PreferentialViewHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.preferential_title);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.preferential_image);
			holder.typeLabel = (TextView) convertView.findViewById(R.id.preferential_top);
			holder.applyNumView = (TextView) convertView.findViewById(R.id.apply_num);
			holder.sponsorView = (TextView) convertView.findViewById(R.id.preferential_sponsor);
			holder.timeView = (TextView) convertView.findViewById(R.id.preferential_time);
			holder.defaultLayout = (LinearLayout) convertView.findViewById(R.id.default_layout);
			holder.addLayout = (LinearLayout) convertView.findViewById(R.id.addlayout);
			holder.groupBuyLayout = (LinearLayout) convertView.findViewById(R.id.groupbuy_layout);
			holder.displayLayout = (LinearLayout) convertView.findViewById(R.id.isdisplay_layout);
			holder.groupSponsorView = (TextView) convertView.findViewById(R.id.groupbuy_layout_sponsor);
			holder.groupTimeView = (TextView) convertView.findViewById(R.id.groupbuy_layout_time);
			holder.groupImgView = (TextView) convertView.findViewById(R.id.groupbuy_layout_img);
			holder.yicheLayout = (LinearLayout) convertView.findViewById(R.id.yiche_layout);
			holder.yicheLayoutImg = (ImageView) convertView.findViewById(R.id.yiche_layout_img);
			holder.yicheTitleView = (TextView) convertView.findViewById(R.id.yiche_layout_tetle);
			holder.typeTopImgLayout = (LinearLayout) convertView.findViewById(R.id.type_top_img);
			holder.yicheTopImg = (ImageView) convertView.findViewById(R.id.yiche_top_img);
			
			// 设置标签
			convertView.setTag(holder);
		} else {
			holder = (PreferentialViewHolder) convertView.getTag();
		}

		// 设置背景或内容
		holder.coverImage.setImageDrawable(null);
		// The cover was cleared just above, so a recycled row does not keep the previous entry's
		// picture while this one loads.
		ImageDisplayUtils.displayLowQualityBasic(holder.coverImage, p.cover_image);
		holder.titleView.setText(p.title);

		// 是否显示 已有人报名
		if (p.type == 1) {// 行情报价
			// Type 1 rows hide the sign-up count; all other types show it.
			holder.applyNumView.setVisibility(View.GONE);
		} else {
			holder.applyNumView.setVisibility(View.VISIBLE);
			holder.applyNumView.setText("已有" + p.already_total_count + "人报名");
		}

		// One timestamp serves every comparison in this bind, so the ended checks and the
		// countdowns agree with each other.
		long currentTime = System.currentTimeMillis();
		long time = p.activity_time - currentTime;

		// 当为我的活动列表里面的时候不显示isdisplay_layout
		if (listType.equals("3")) {
			// List type "3" hides the display block; any other value shows it.
			holder.displayLayout.setVisibility(View.GONE);
		} else {
			holder.displayLayout.setVisibility(View.VISIBLE);
		}

		// 判断活动类型
		if (p.type != 1) { // 团购 or 优惠

			// Every type other than 1 swaps the default block for the group-buy block.
			holder.defaultLayout.setVisibility(View.GONE);
			holder.groupBuyLayout.setVisibility(View.VISIBLE);

			// 隐藏或显示
			if (p.cppdetail_names != null && p.type == 0) {
				// Only type 0 entries with non-null names get chips. "A,B" gives two TextViews,
				// each with 5px side margins, red text and 10px padding.
				String[] cppdetail_names = splitCommaList(p.cppdetail_names);
				if (cppdetail_names.length > 0) {
					holder.addLayout.setVisibility(View.VISIBLE);
				} else {
					holder.addLayout.setVisibility(View.GONE);
				}
				// Old chips are removed before new ones are added, since a recycled row may still
				// hold another entry's chips.
				holder.addLayout.removeAllViews();

				for (int i = 0; i < cppdetail_names.length; i++) {
					TextView groupText = new TextView(context);
					groupText.setText(cppdetail_names[i]);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 5, 0);
					groupText.setBackgroundResource(R.drawable.groupbuy_cartext_bg);
					groupText.setTextColor(context.getResources().getColor(R.color.red));
					groupText.setPadding(10, 10, 10, 10);
					holder.addLayout.addView(groupText, params);
				}
			} else {
				holder.addLayout.setVisibility(View.GONE);
			}

			// The sponsor text goes into the group-buy block here; type 1 rows write it into the
			// default block instead.
			holder.groupSponsorView.setText(p.sponsor);

			// Once the end time has passed, the row shows the end date and an ended label on the
			// hint-colour background.
			if (p.activity_time < currentTime) {
				holder.groupTimeView.setText(formatDate(p.activity_time) + "");
				holder.groupImgView.setBackgroundResource(R.color.hint_color);
				holder.groupImgView.setText("已结束");
			} else {
				// 是否显示报名状态
				if (p.isBaoming == 0 && !hideSignUp) {
					// The row shows as open, with a countdown, only when isBaoming is 0 and
					// hideSignUp is false. Otherwise it shows the end date and a signed-up label.
					holder.groupTimeView.setText(
							"剩余" + formatDaysLeft(Long.valueOf(p.activity_time - currentTime)) + "天");
					holder.groupImgView.setBackgroundResource(R.color.red);
					holder.groupImgView.setText("立即报名");
				} else {
					holder.groupTimeView.setText(formatDate(p.activity_time) + "");
					holder.groupImgView.setBackgroundResource(R.color.hint_color);
					holder.groupImgView.setText("已报名");
				}
			}
			
			// 团购
			holder.coverImage.setVisibility(View.VISIBLE);
			// Turns the alternate layout back off, since a type 1 row with cid 0 may have shown it
			// in this recycled view.
			holder.typeTopImgLayout.setVisibility(View.VISIBLE);
			holder.titleView.setVisibility(View.VISIBLE);
			holder.yicheLayout.setVisibility(View.GONE);
			holder.yicheLayoutImg.setVisibility(View.GONE);
			holder.yicheTitleView.setVisibility(View.GONE);
			holder.yicheTopImg.setVisibility(View.GONE);

		} else { // 报价
			
			// Type 1 also fills the group-buy time and label views, although that block is hidden
			// just below.
			if (p.activity_time < currentTime) {
				holder.groupTimeView.setText(formatDate(p.activity_time) + "");
				holder.groupImgView.setBackgroundResource(R.color.hint_color);
				holder.groupImgView.setText("已结束");
			} else {
				holder.groupTimeView.setText("剩余" + formatDaysLeft(Long.valueOf(p.activity_time - currentTime)) + "天");
				holder.groupImgView.setBackgroundResource(R.color.red);
				holder.groupImgView.setText("立即报名");
			}

			holder.defaultLayout.setVisibility(View.VISIBLE);
			holder.addLayout.setVisibility(View.GONE);
			holder.groupBuyLayout.setVisibility(View.GONE);

			holder.sponsorView.setText(p.sponsor);

			// The default block gets the same date or days-left text, worked out from the same
			// timestamp.
			if (p.activity_time < currentTime) {
				holder.timeView.setText(formatDate(p.activity_time) + "");
			} else {
				holder.timeView.setText("剩余" + formatDaysLeft(Long.valueOf(p.activity_time - currentTime)) + "天");
			}

			// A non-zero cid uses the normal cover layout; cid 0 switches to the alternate layout.
			if (p.cid != 0) {
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.typeTopImgLayout.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.VISIBLE);
				holder.yicheLayout.setVisibility(View.GONE);
				holder.yicheLayoutImg.setVisibility(View.GONE);
				holder.yicheTitleView.setVisibility(View.GONE);
				holder.yicheTopImg.setVisibility(View.GONE);
			} else {
				// 易车
				holder.coverImage.setVisibility(View.GONE);
				holder.typeTopImgLayout.setVisibility(View.GONE);
				holder.titleView.setVisibility(View.GONE);
				holder.yicheLayout.setVisibility(View.VISIBLE);
				holder.yicheTitleView.setVisibility(View.VISIBLE);
				holder.yicheTopImg.setVisibility(View.VISIBLE);
				// The alternate image shows only when cover_image is non-null and not empty.
				if (p.cover_image != null && !p.cover_image.equals("")) {
					// 如果有图片就显示
					holder.yicheLayoutImg.setVisibility(View.VISIBLE);
					// The main cover is cleared even though it is hidden, and the picture is
					// loaded into the alternate image view.
					holder.coverImage.setImageDrawable(null);
					ImageDisplayUtils.displayLowQualityBasic(holder.yicheLayoutImg, p.cover_image);
				} else {
					// 没有图片不显示
					holder.yicheLayoutImg.setVisibility(View.GONE);
				}
				holder.yicheTitleView.setText(p.title);
			}

		}

		// 设置首部显示
		switch (p.type) {
			// Values other than 0, 1 and 2 leave the label with whatever text the recycled row
			// already had.
			case 0 :
				holder.typeLabel.setText("底价团购");
				break;

			case 1 :
				holder.typeLabel.setText("行情报价");
				break;

			case 2 :
				holder.typeLabel.setText("优惠活动");
				break;

			default :
				break;
		}

		// 设置事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the entry again at tap time, using the position captured when the row was
				// bound.
				PreferentialList p = preferentials.get(position);

				// 判断条件
				if (p != null) {
					switch (p.type) {
						case 0 :
							//团购
							Bundle b_group = new Bundle();
							Intent intent_group = new Intent(context, GroupBuyActivity.class);
							// cid and id are passed as strings, along with the list position.
							b_group.putString("cid", String.valueOf(p.cid));
							b_group.putString("id", String.valueOf(p.id));
							b_group.putInt("position", position);
							// The group-buy screen gets the "my" extra when listType is "3", while
							// type 2 below checks for "4".
							if (listType.equals("3")) {
								//当为我的活动列表里面的时候，返回到我的活动列表
								b_group.putString("my", String.valueOf("my"));
							}
							intent_group.putExtras(b_group);
							context.startActivity(intent_group);
							break;

						case 1 :
							//报价
							
							//判断报价来源
							if (p.type2==0) {
								Bundle b = new Bundle();
								String pointUrl = ApiEndpoints.apiBaseUrl + "app/hangqing/";

								// 行情报价
								currentUrl = pointUrl + p.id + "/" + p.cid + "/";
								Intent intent = new Intent(context, QuotationActivity.class);
								b.putString("id", String.valueOf(p.id));
								b.putString("cover_image", p.cover_image);
								b.putString("title", p.title);
								b.putString("url", currentUrl);
								intent.putExtras(b);
								context.startActivity(intent);
							}else {
								//易车
								Bundle b = new Bundle();
								Intent intent = new Intent(context, QuotationActivity.class);
								// String.valueOf turns a null point_to_url into the text "null".
								b.putString("url", String.valueOf(p.point_to_url));
								b.putString("id", String.valueOf(p.id));
								b.putString("cover_image", p.cover_image);
								b.putString("title", p.title);
								intent.putExtras(b);
								context.startActivity(intent);
							}
							
							break;
						case 2 : // 优惠活动
							Bundle b = new Bundle();
							Intent intent = new Intent(context, EventActivity.class);
							b.putString("cid", String.valueOf(p.cid));
							b.putString("id", String.valueOf(p.id));
							b.putInt("position", position);
							if (listType.equals("4")) {
								//当为我的活动列表里面的时候，返回到我的活动列表
								b.putString("my", String.valueOf("my"));
							}
							intent.putExtras(b);
							context.startActivity(intent);
							break;
					}
				}

			}
		});

		return convertView;
	}

	/**
	 * Views are looked up once per inflated row and reused through the row's tag.
	 */
	public class PreferentialViewHolder {

		public TextView typeLabel;
		public ImageView coverImage;
		private TextView titleView;
		private TextView applyNumView;
		private TextView sponsorView;
		private TextView timeView;

		private LinearLayout defaultLayout;
		private LinearLayout addLayout;
		private LinearLayout groupBuyLayout;

		private LinearLayout displayLayout;

		private TextView groupSponsorView;
		private TextView groupTimeView;
		private TextView groupImgView;

		private LinearLayout yicheLayout;
		private ImageView yicheTopImg;
		private ImageView yicheLayoutImg;
		private TextView yicheTitleView;

		private LinearLayout typeTopImgLayout;
	}

	/**
	 * 计算剩余天数
	 * 
	 * @param remainingMilliSec
	 *            剩余毫秒数
	 */
	public static String formatDaysLeft(Long remainingMilliSec) {
		// Rounds up to whole days. 129600000 ms is 1.5 days and gives 2, and any amount above 0 up
		// to one full day gives 1. The argument must not be null, since it is unboxed here.
		double roundDays = remainingMilliSec / (1000.0 * 60 * 60 * 24);
		return String.valueOf((int) (Math.ceil(roundDays)));

	}

	public String formatDate(long time) {
		// Formats epoch milliseconds as year-month-day in the device's default time zone.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(time);
	}

	/**
	 * 按逗号拆分
	 */
	public static String[] splitCommaList(String s) {
		// String.split drops trailing empty strings, so "A,B," yields two names; s must be
		// non-null.
		return s.split(",");
	}

}
