/*
 * Backs one list with three kinds of rows: a single block holding the whole zanzhu list, then one
 * row per paimai entry, then one row per youhui entry. getCount and getItemViewType map a flat
 * position onto these ranges. getView inflates the layout for the row type and passes it to
 * setData or setDate, which subtract the same offsets to find the entry in its own list. The three
 * lists are shared state, set by the constructor and replaced together by updateData. Clicking a
 * paimai or youhui row opens a detail activity chosen from the entry's fields.
 */
package com.norvitix.buycar;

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
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.adapter.ZanzhuAdapter;
import com.norvitix.entity.BuyCarPaiMai;
import com.norvitix.entity.BuyCarYouHui;
import com.norvitix.entity.SaleZanzhu;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyCarListAdapter extends BaseAdapter {

	/**
	 * A null list is replaced by an empty one in getCount; getItemViewType, setData and setDate
	 * call size() with no null check, so they depend on getCount having run first.
	 */
	private List<BuyCarPaiMai> paimaiList;
	private List<BuyCarYouHui> youhuiList;
	private List<SaleZanzhu> zanzhuList;
	private Context context;

	/**
	 * Keeps the caller's list objects themselves rather than copies, so the adapter and caller
	 * share them; the argument order differs from updateData's.
	 */
	public BuyCarListAdapter(Context context, List<SaleZanzhu> zanzhulist, List<BuyCarPaiMai> paimailist,
			List<BuyCarYouHui> youhuilist) {
		this.context = context;
		this.paimaiList = paimailist;
		this.zanzhuList = zanzhulist;
		this.youhuiList = youhuilist;

	}

	@Override
	public int getCount() {
		if (zanzhuList == null) {
			zanzhuList = new ArrayList<SaleZanzhu>();
		}
		if (paimaiList == null) {
			paimaiList = new ArrayList<BuyCarPaiMai>();
		}
		if (youhuiList == null) {
			youhuiList = new ArrayList<BuyCarYouHui>();
		}
		int zanzhuCount = zanzhuList.size() > 0 ? 1 : 0;
		int youhuiCount = youhuiList.size();
		// The zanzhu block adds at most one row, however many sponsors there are. Example: 2
		// zanzhu, 5 paimai and 3 youhui give 1 + 3 + 5 = 9 rows.
		int zanzhuTwoCount = paimaiList.size();
		return zanzhuCount + youhuiCount + zanzhuTwoCount;
	}

	/**
	 * 取类型：1 赞助，2 拍卖，3 优惠
	 */
	@Override
	public int getItemViewType(int position) {
		// Position 0 is type 1 if zanzhu is non-empty. The next paimaiCount positions are type 2,
		// and the rest are type 3. Example: with 0 zanzhu
		// and 2 paimai, positions 0 and 1 are type 2 and position 2 is type 3.
		int type = 1;
		// The one-row offset for a non-empty zanzhu list is the same one setData and setDate
		// subtract; all three must stay in step or a row binds the wrong entry.
		if (position >= (zanzhuList.size() > 0 ? 1 : 0)) {
			int paimaiCount = paimaiList.size();
			// Example: with a zanzhu block and 2 paimai, position 0 is type 1, positions 1 and 2
			// are type 2, and position 3 onward is type 3.
			if (position < paimaiCount + (zanzhuList.size() > 0 ? 1 : 0)) {
				type = 2;
			} else {

				type = 3;
			}
		}
		return type;
	}

	@Override
	public Object getItem(int position) {

		switch (getItemViewType(position)) {
		case 1:
			return zanzhuList.get(position);
		case 2:
			return paimaiList.get(position);
		case 3:
			return youhuiList.get(position);
		default:
			return youhuiList.get(position);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private HashMap<String, CarCountDownTimer> itemCache = new HashMap<String, CarCountDownTimer>();

	/**
	 * Works in two passes: the first switch inflates the layout for the row type and stores its
	 * child views in a holder kept as the view's tag, and the second fills that holder from the
	 * list data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		YouhuiHolder yhholder = null;
		BuyCarItemViews holder = null;
		SaleInfoHolder sholder = null;
		if (parentGroup == null) {
			parentGroup = parent;
		}
		switch (type) {
		case 3:
			if (convertView == null || (!(yhholder instanceof YouhuiHolder))) {
				convertView = LayoutInflater.from(context).inflate(R.layout.buycar_youhui_item, null);

				yhholder = new YouhuiHolder();
				yhholder.title = (TextView) convertView.findViewById(R.id.preferential_title);
				yhholder.coverImage = (ImageView) convertView.findViewById(R.id.preferential_image);
				yhholder.typeLabel = (TextView) convertView.findViewById(R.id.preferential_top);
				yhholder.applyNum = (TextView) convertView.findViewById(R.id.apply_num);
				yhholder.sponsor = (TextView) convertView.findViewById(R.id.preferential_sponsor);
				yhholder.time = (TextView) convertView.findViewById(R.id.preferential_time);

				yhholder.defaultLayout = (LinearLayout) convertView.findViewById(R.id.default_layout);
				yhholder.headerLayout = (LinearLayout) convertView.findViewById(R.id.lay_buycar_youhui);
				yhholder.carNameLayout = (LinearLayout) convertView.findViewById(R.id.addlayout);
				yhholder.groupBuyLayout = (LinearLayout) convertView.findViewById(R.id.groupbuy_layout);
				yhholder.displayLayout = (LinearLayout) convertView.findViewById(R.id.isdisplay_layout);
				yhholder.groupBuySponsor = (TextView) convertView.findViewById(R.id.groupbuy_layout_sponsor);
				yhholder.groupBuyTime = (TextView) convertView.findViewById(R.id.groupbuy_layout_time);
				yhholder.groupBuyStatus = (TextView) convertView.findViewById(R.id.groupbuy_layout_img);

				yhholder.yicheLayout = (LinearLayout) convertView.findViewById(R.id.yiche_layout);
				yhholder.yicheImage = (ImageView) convertView.findViewById(R.id.yiche_layout_img);
				yhholder.yicheTitle = (TextView) convertView.findViewById(R.id.yiche_layout_tetle);
				yhholder.typeTopLayout = (LinearLayout) convertView.findViewById(R.id.type_top_img);
				yhholder.yicheTopImage = (ImageView) convertView.findViewById(R.id.yiche_top_img);

				convertView.setTag(yhholder);
			} else {
				yhholder = (YouhuiHolder) convertView.getTag();
			}
			break;
		case 2:
			if (convertView == null || (!(holder instanceof BuyCarItemViews))) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_buycar_paimai_list, null);
				holder = new BuyCarItemViews();
				holder.countdown = (TextView) convertView.findViewById(R.id.item_buycar_paimai_list_countdown);
				holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.lay_buycar_paimai);
				holder.image = (ImageView) convertView.findViewById(R.id.item_buycar_paimai_list_image);
				holder.price = (TextView) convertView.findViewById(R.id.item_buycar_paimai_list_price);
				holder.name = (TextView) convertView.findViewById(R.id.item_buycar_paimai_list_name);
				holder.amountText = (TextView) convertView.findViewById(R.id.tv_count);
				holder.message = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.priceType = (TextView) convertView.findViewById(R.id.item_buycar_paimai_list_type);
				holder.status = (TextView) convertView.findViewById(R.id.tv_start_time);
				holder.buyerCount = (TextView) convertView.findViewById(R.id.tv_buycar_num);
				convertView.setTag(holder);
			} else {
				holder = (BuyCarItemViews) convertView.getTag();
			}
			break;
		case 1:
			if (convertView == null || (!(sholder instanceof SaleInfoHolder))) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_saleinfo_zanzhu_item, null);

				sholder = new SaleInfoHolder();
				sholder.gridView = (DisplayCompleteGridView) convertView.findViewById(R.id.gv_saleinfo);
				convertView.setTag(sholder);
			} else {
				sholder = (SaleInfoHolder) convertView.getTag();
			}
			break;
		default:
			break;
		}

		// 初始化数据
		switch (type) {
		case 3:
			// setDate also gets the row type, which it checks to set panel visibility and to
			// decide the extras sent on click.
			setDate(convertView, yhholder, position, type);
			break;
		case 2:
			setData(convertView, holder, position);
			break;

		case 1:
			// A new ZanzhuAdapter over the whole zanzhu list is made on each bind, which is how a
			// single row shows every sponsor.
			ZanzhuAdapter adapter = new ZanzhuAdapter(context, this.zanzhuList);
			sholder.gridView.setAdapter(adapter);
			break;
		}
		return convertView;
	}

	@SuppressWarnings("unused")
	private void setDate(View convertView, final YouhuiHolder holder, final int position, final int viewType) {
		int zanzhuOffset = zanzhuList.size() > 0 ? 1 : 0;
		// Example: with a zanzhu block and 4 paimai rows, position 5 maps to youhui index 5 - 1 -
		// 4 = 0, and that row also gets the header.
		final BuyCarYouHui youhui = youhuiList.get(position - zanzhuOffset - paimaiList.size());
		if ((position - zanzhuOffset - paimaiList.size()) == 0) {
			holder.headerLayout.setVisibility(View.VISIBLE);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}
		// 设置图片data

		holder.coverImage.setImageDrawable(null);
		ImageDisplayUtils.displayLowQualityBasic( 
				holder.coverImage,
				youhui.cover_image);

		// 标题内容
		holder.title.setText(youhui.title);
		// 报名人数
		if (youhui.type == 1) {
			holder.applyNum.setVisibility(View.GONE);
		} else {
			holder.applyNum.setText("已有" + youhui.already_total_count + "人报名");
		}

		// 折扣剩余天数运算
		long currentTime = System.currentTimeMillis();
		// Milliseconds from now until activity_time, negative once that time has passed; the
		// branches below read it through daysUntil.
		Long remainingMillis = youhui.activity_time - currentTime;
		if (viewType == 4) {
			holder.displayLayout.setVisibility(View.GONE);
		} else {
			holder.displayLayout.setVisibility(View.VISIBLE);
		}

		// 类型判断
		if (youhui.type == 1) {
			// Type 1 shows the default panel with sponsor and time and hides the group-buy panel
			// and the car name strip.
			holder.defaultLayout.setVisibility(View.VISIBLE);
			holder.carNameLayout.setVisibility(View.GONE);
			holder.groupBuyLayout.setVisibility(View.GONE);
			holder.sponsor.setText(youhui.sponsor);
			// A past activity_time shows as a date; a future one shows the days left, rounded up
			// by daysUntil.
			if (youhui.activity_time < currentTime) {
				holder.time.setText(this.formatDate(youhui.activity_time));
			} else {
				holder.time.setText("剩余" + daysUntil(remainingMillis) + "天");
			}
			// A cid of 0 swaps the usual cover, banner and title for the yiche views; any other
			// cid restores the usual ones. Both directions are set every time because visibility
			// stays on a reused view.
			if (youhui.cid == 0) {
				holder.coverImage.setVisibility(View.GONE);
				holder.typeTopLayout.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.yicheLayout.setVisibility(View.VISIBLE);
				holder.yicheTitle.setVisibility(View.VISIBLE);
				holder.yicheTopImage.setVisibility(View.VISIBLE);
				if (youhui.cover_image == null || youhui.cover_image.equals("")) {
					holder.yicheImage.setVisibility(View.GONE);
				} else {
					holder.yicheImage.setVisibility(View.VISIBLE);
					holder.coverImage.setImageDrawable(null);
					ImageDisplayUtils.displayLowQualityBasic(
							holder.yicheImage,
							youhui.cover_image);
				}
				holder.yicheTitle.setText(youhui.title);
			} else {
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.typeTopLayout.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.yicheLayout.setVisibility(View.GONE);
				holder.yicheImage.setVisibility(View.GONE);
				holder.yicheTitle.setVisibility(View.GONE);
				holder.yicheTopImage.setVisibility(View.GONE);
			}
		} else {
			holder.defaultLayout.setVisibility(View.GONE);
			holder.groupBuyLayout.setVisibility(View.VISIBLE);
			// Car names appear only for type 0: the comma-separated cppdetail_names string becomes
			// one styled TextView per name, and the strip is hidden if there are none.
			if (youhui.cppdetail_names != null && youhui.type == 0) {
				String[] names = splitNames(youhui.cppdetail_names);
				if (names.length > 0) {
					holder.carNameLayout.setVisibility(View.VISIBLE);
				} else {
					holder.carNameLayout.setVisibility(View.GONE);
				}
				// Old name views are removed first so a rebind does not add to the names left from
				// an earlier row.
				holder.carNameLayout.removeAllViews();
				for (int i = 0; i < names.length; i++) {
					TextView text = new TextView(context);
					text.setText(names[i]);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 5, 0);

					text.setBackgroundResource(R.drawable.groupbuy_cartext_bg);
					text.setTextColor(context.getResources().getColor(R.color.red));
					text.setPadding(10, 10, 10, 10);
					holder.carNameLayout.addView(text, params);
				}
			} else {
				holder.carNameLayout.setVisibility(View.GONE);
			}

			holder.groupBuySponsor.setText(youhui.sponsor);
			// Three outcomes: a past activity_time shows the date with the hint colour. Otherwise
			// an isBaoming of 0 shows the days left with the red colour, and any other value shows
			// the date with the hint colour.
			if (youhui.activity_time < currentTime) {
				holder.groupBuyTime.setText("" + this.formatDate(youhui.activity_time));
				holder.groupBuyStatus.setBackgroundResource(R.color.hint_color);
				holder.groupBuyStatus.setText("已结束");
			} else {
				if (youhui.isBaoming == 0) {
					holder.groupBuyTime.setText("剩余" + daysUntil(remainingMillis) + "天");
					holder.groupBuyStatus.setBackgroundResource(R.color.red);
					holder.groupBuyStatus.setText("立即报名");
				} else {
					holder.groupBuyTime.setText("" + this.formatDate(youhui.activity_time));
					holder.groupBuyStatus.setBackgroundResource(R.color.hint_color);
					holder.groupBuyStatus.setText("已报名");
				}
			}
			// This branch always resets the yiche views to hidden and the usual ones to shown,
			// since the type-1 branch may have changed them on this view before.
			holder.coverImage.setVisibility(View.VISIBLE);
			holder.typeTopLayout.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.VISIBLE);
			holder.yicheLayout.setVisibility(View.GONE);
			holder.yicheImage.setVisibility(View.GONE);
			holder.yicheTitle.setVisibility(View.GONE);
			holder.yicheTopImage.setVisibility(View.GONE);
		}

		// 根据type类型判断顶部
		switch (youhui.type) {
		case 0:
			holder.typeLabel.setText("底价团购");
			break;
		case 1:
			holder.typeLabel.setText("行情报价");
			break;
		case 2:
			holder.typeLabel.setText("优惠活动");
			break;
		default:
			break;
		}

		// 绑定每个item的进入详情方法
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断不为空
				if (youhui != null) {

					// 根据type进入 不同的详情
					switch (youhui.type) {
					// type = 0 进入底价团购
					case 0:
						// Type 0 opens GroupBuyActivity with cid and id as strings and the flat
						// list position; the "my" extra is added when viewType is 3, the value
						// getView passes for every youhui row.
						Bundle bundle = new Bundle();
						Intent intent = new Intent(context, GroupBuyActivity.class);
						bundle.putString("cid", String.valueOf(youhui.cid));
						bundle.putString("id", String.valueOf(youhui.id));
						bundle.putInt("position", position);
						if (viewType == 3) {
							bundle.putString("my",
									String.valueOf("my"));
						}
						intent.putExtras(bundle);
						context.startActivity(intent);
						break;
					// type = 1 进入行情报价
					case 1:
						if (youhui.type2 == 0) {
							Bundle bundle2 = new Bundle();
							// Example: apiBaseUrl plus id 12 and cid 7 gives base +
							// "app/hangqing/12/7/" as the page to load.
							String hangqingUrl = ApiEndpoints.apiBaseUrl + "app/hangqing/";
							String detailUrl = hangqingUrl + youhui.id + "/" + youhui.cid + "/";
							Intent intent2 = new Intent(context, QuotationActivity.class);
							bundle2.putString("id", String.valueOf(youhui.id));
							bundle2.putString("cover_image", youhui.cover_image);
							bundle2.putString("title", youhui.title);
							bundle2.putString("url", detailUrl);
							intent2.putExtras(bundle2);
							context.startActivity(intent2);
						} else {
							// For any other type2 the page is point_to_url instead, with the same
							// id, cover and title extras.
							Bundle bundle3 = new Bundle();
							Intent intent3 = new Intent(context,
									QuotationActivity.class);
							bundle3.putString("url", String.valueOf(youhui.point_to_url));
							bundle3.putString("id", String.valueOf(youhui.id));
							bundle3.putString("cover_image", youhui.cover_image);
							bundle3.putString("title", youhui.title);
							intent3.putExtras(bundle3);
							context.startActivity(intent3);
						}

						break;
					// type = 2 进入优惠活动
					case 2:
						Bundle bundle4 = new Bundle();
						Intent intent4 = new Intent(context, EventActivity.class);
						bundle4.putString("cid", String.valueOf(youhui.cid));
						bundle4.putString("id", String.valueOf(youhui.id));
						bundle4.putInt("position", position);
						if (viewType == 4) {
							bundle4.putString("my",
									String.valueOf("my"));
						}
						intent4.putExtras(bundle4);
						context.startActivity(intent4);
						break;
					default:
						break;

					}
				}
			}
		});

	}

	private ViewGroup parentGroup;

	/**
	 * Binds one paimai row: the entry is position minus the zanzhu offset, and only the first
	 * paimai row shows the section header.
	 */
	private void setData(View convertView, final BuyCarItemViews holder, final int position) {
		int zanzhuOffset = zanzhuList.size() > 0 ? 1 : 0;
		final BuyCarPaiMai paimai = this.paimaiList.get(position - zanzhuOffset);
		if ((position - zanzhuOffset) == 0) {
			holder.headerLayout.setVisibility(View.VISIBLE);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}
		holder.countdown.setTag(paimai.id);
		holder.name.setText(paimai.car_detail_name);
		holder.price.setText("¥ " + MoneyFormatUtil.formatAmount(paimai.current_price + ""));
		holder.buyerCount.setText(paimai.jinpai_user_count + "");
		holder.amountText.setText(paimai.chujia_count + "");
		holder.auctionId = paimai.id + "";
		// While chujia_count is 0 or below, the row labels and shows init_price; from 1 up it
		// shows current_price.
		if (paimai.chujia_count <= 0) {
			holder.priceType.setText("起拍价");
			holder.price.setText("¥ " + MoneyFormatUtil.formatAmount(paimai.init_price + ""));
		} else {
			holder.priceType.setText("当前出价");
			holder.price.setText("¥ " + MoneyFormatUtil.formatAmount(paimai.current_price + ""));
		}

		ImageDisplayUtils.displayUnscaled(
				holder.image,
				paimai.cpp_detail_image.replace("-6.", "-4."));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AuctionDetailActivity.class);
				intent.putExtra("aid", paimai.id + "");
				intent.putExtra("image", paimai.cpp_detail_image);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Replaces all three lists together and calls notifyDataSetChanged so the list redraws; null
	 * arguments count as empty through getCount.
	 */
	public void updateData(List<BuyCarYouHui> tempYouhuiList, List<SaleZanzhu> tempZanzhuList,
			List<BuyCarPaiMai> tempPaiMaiList) {
		paimaiList = tempPaiMaiList;
		youhuiList = tempYouhuiList;
		zanzhuList = tempZanzhuList;
		notifyDataSetChanged();
	}

	private class YouhuiHolder {
		public ImageView coverImage;
		public TextView typeLabel;
		private TextView title;
		private TextView applyNum;
		private LinearLayout headerLayout;
		private LinearLayout defaultLayout;
		private TextView sponsor;
		private TextView time;
		private LinearLayout carNameLayout;

		private LinearLayout groupBuyLayout;
		private LinearLayout displayLayout;
		private TextView groupBuySponsor;
		private TextView groupBuyTime;
		private TextView groupBuyStatus;
		private LinearLayout yicheLayout;
		private ImageView yicheTopImage;
		private ImageView yicheImage;
		private TextView yicheTitle;
		private LinearLayout typeTopLayout;
	}

	private class SaleInfoHolder {
		DisplayCompleteGridView gridView;
	}

	/**
	 * Converts milliseconds to whole days rounded up: 90,000,000 ms is about 1.04 days and gives
	 * "2", and exactly 86,400,000 gives "1". A negative value rounds toward zero, so -1.5 days
	 * gives "-1". A null argument throws when unboxed.
	 */
	public static String daysUntil(Long time) {
		double total = 1000 * 60 * 60 * 24;
		double tempTime = time / total;
		return String.valueOf((int) Math.ceil(tempTime));
	}

	public String formatDate(long time) {
		// A new formatter per call, using the device's default time zone; the long is boxed, and
		// DateFormat formats a Number as epoch milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(time);
	}

	/**
	 * String.split drops trailing empty pieces: "A,B," gives two names and ",," gives none. An
	 * empty string gives one empty name, which still passes the length check in setDate.
	 */
	public static String[] splitNames(String names) {
		return names.split(",");
	}

}
