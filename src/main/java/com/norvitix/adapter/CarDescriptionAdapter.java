/*
 * Binds car trim entries, grouped by engine displacement, into rows. Each row has a group header,
 * prices scaled to 万, a transmission label and two action buttons, and the adapter also feeds the
 * pinned header of PinnedHeaderListView. getView asks getSectionForPosition and
 * getPositionForSection whether a row starts its displacement group, and the pinned-header
 * callbacks use the same first-index lookup while scrolling. The add button writes to the static
 * LocalApplication.carMapList, trims it to its two newest entries, then opens MyCarPkActivity, so
 * that list is state shared beyond this adapter.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.MyCalculatorActivity;
import com.norvitix.activity.MyCarPkActivity;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

public class CarDescriptionAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference, not copied; rows and the button listeners read it by position when they
	 * run, so the list must stay aligned with what the ListView last bound.
	 */
	private List<CarDescriptionSale> dataList;
	private int mLocationPosition = -1;
	/**
	 * Series name placed, followed by a space, in front of year and trim in the car name handed to
	 * the calculator and to the comparison list.
	 */
	private String name;

	public CarDescriptionAdapter(Context context, List<CarDescriptionSale> dataList, String name) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.dataList = dataList;
		this.name = name;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with a null parent, which the annotation keeps lint quiet about, means the root's
	 * layout_ attributes from the XML are not applied.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;

		// A new row looks up its views once and keeps them in an EntityHolder tag; recycled rows
		// reuse that holder, so every view below must be set on each call.
		if (convertView == null) {

			entityHolder = new EntityHolder();

			convertView = inflater.inflate(R.layout.car_description_listview_item, null);

			entityHolder.fragment_description_list_item_llyt_header = (LinearLayout) convertView
					.findViewById(R.id.fragment_description_list_item_llyt_header);

			entityHolder.fragment_description_list_item_tv_header = (TextView) convertView
					.findViewById(R.id.fragment_description_list_item_tv_header);

			entityHolder.fragment_description_list_item_tv_title = (TextView) convertView
					.findViewById(R.id.fragment_description_list_item_tv_title);

			entityHolder.fragment_description_list_item_tv_begin = (TextView) convertView
					.findViewById(R.id.fragment_description_list_item_tv_begin);

			entityHolder.fragment_description_list_item_tv_direct = (TextView) convertView
					.findViewById(R.id.fragment_description_list_item_tv_direct);

			entityHolder.fragment_description_list_item_tv_bs = (TextView) convertView
					.findViewById(R.id.fragment_description_list_item_tv_bs);

			entityHolder.fragment_description_list_item_btn_buy = (Button) convertView
					.findViewById(R.id.fragment_description_list_item_btn_buy);

			entityHolder.fragment_description_list_item_btn_add = (Button) convertView
					.findViewById(R.id.fragment_description_list_item_btn_add);

			convertView.setTag(entityHolder);

		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}

		// A row shows the group header only if it is the first row whose displacement string
		// equals its own; with displacements 1.5, 1.5, 2.0, rows 0 and 2 get headers. Groups must
		// be contiguous, as a later repeat of a key gets no header.
		String prefix = getSectionForPosition(position);
		if (getPositionForSection(prefix) == position) {
			entityHolder.fragment_description_list_item_llyt_header.setVisibility(View.VISIBLE);
			entityHolder.fragment_description_list_item_tv_header.setText(dataList.get(position).getPai_liang() + "L "
					+ dataList.get(position).getZui_da_ma_li() + "马力");
		} else {
			// Hiding explicitly matters because a recycled row may still show a header from its
			// previous position.
			entityHolder.fragment_description_list_item_llyt_header.setVisibility(View.GONE);
		}

		entityHolder.fragment_description_list_item_tv_title.setText(dataList.get(position).getNian_xian() + "款 "
				+ dataList.get(position).getPinpai_desc());
		// Prices are divided by 10000 before formatting with the pattern #.##, so a value of
		// 125800 becomes 12.58 and is shown with the 万 unit.
		entityHolder.fragment_description_list_item_tv_begin.setText("¥"
				+ NumberFormatUtil.format2("#.##", dataList.get(position).getMerchants_min() / 10000d) + "万");
		entityHolder.fragment_description_list_item_tv_direct.setText("¥"
				+ NumberFormatUtil.format2("#.##", dataList.get(position).getJia_ge() / 10000d) + "万");
		// Strike-through is added to the paint flags; the others, such as anti-alias, are kept.
		entityHolder.fragment_description_list_item_tv_direct.setPaintFlags(entityHolder.fragment_description_list_item_tv_direct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线

		// Transmission codes 1 to 6 each pick a label; a gear count of 0 shows the label alone,
		// otherwise the count and 档 come first, so code 3 with 6 gears reads 6档自动.
		switch (dataList.get(position).getBian_su_xiang()) {
		case 1:
			if (dataList.get(position).getDang_shu() == 0) {
				entityHolder.fragment_description_list_item_tv_bs.setText("手动");
			} else {
				entityHolder.fragment_description_list_item_tv_bs.setText(dataList.get(position).getDang_shu() + "档手动");
			}
			break;
		case 2:
			if (dataList.get(position).getDang_shu() == 0) {
				entityHolder.fragment_description_list_item_tv_bs.setText("半自动");
			} else {
				entityHolder.fragment_description_list_item_tv_bs.setText(dataList.get(position).getDang_shu() + "档半自动");
			}
			break;
		case 3:
			if (dataList.get(position).getDang_shu() == 0) {
				entityHolder.fragment_description_list_item_tv_bs.setText("自动");
			} else {
				entityHolder.fragment_description_list_item_tv_bs.setText(dataList.get(position).getDang_shu() + "档自动");
			}
			break;
		case 4:
			if (dataList.get(position).getDang_shu() == 0) {
				entityHolder.fragment_description_list_item_tv_bs.setText("手自一体");
			} else {
				entityHolder.fragment_description_list_item_tv_bs.setText(dataList.get(position).getDang_shu() + "档手自一体");
			}
			break;
		case 5:
			if (dataList.get(position).getDang_shu() == 0) {
				entityHolder.fragment_description_list_item_tv_bs.setText("无极变速");
			} else {
				entityHolder.fragment_description_list_item_tv_bs.setText(dataList.get(position).getDang_shu() + "档无极变速");
			}
			break;
		case 6:
			if (dataList.get(position).getDang_shu() == 0) {
				entityHolder.fragment_description_list_item_tv_bs.setText("双离合");
			} else {
				entityHolder.fragment_description_list_item_tv_bs.setText(dataList.get(position).getDang_shu() + "档双离合");
			}
			break;
		// Any other code blanks the text so a recycled row does not keep an earlier car's label.
		default:
			entityHolder.fragment_description_list_item_tv_bs.setText("");
			break;
		}

		// Listeners are replaced on every bind and capture the final position, so a recycled
		// button acts on the row it now shows.
		entityHolder.fragment_description_list_item_btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyCalculatorActivity.class);
				intent.putExtra("carName", name + " " + dataList.get(position).getNian_xian() + "款"
						+ dataList.get(position).getPinpai_desc());
				// carPrice is the raw getJia_ge value, not the 万-scaled text shown in the row.
				intent.putExtra("carPrice", dataList.get(position).getJia_ge());
				context.startActivity(intent);
			}
		});

		entityHolder.fragment_description_list_item_btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] sts = new String[] { dataList.get(position).getCar_detail_id() + "",
						name + " " + dataList.get(position).getNian_xian() + "款" + dataList.get(position).getPinpai_desc() };
				LocalApplication.getInstance();
				// Each entry is the car_detail_id as text plus the display name; adding the same
				// car again appends a separate entry.
				LocalApplication.carMapList.add(sts);
				LocalApplication.getInstance();
				// After a third add, the entry at index 0, the oldest, is removed, leaving the two
				// newest.
				if (LocalApplication.carMapList.size() > 2) {
					LocalApplication.getInstance();
					LocalApplication.carMapList.remove(0);// 只保留最近加入的两个车型
				}
				Intent intent = new Intent(context, MyCarPkActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Linear scan returning the first index whose displacement string equals prefix, or -1 when
	 * none does; getView calls it once per row, so binding cost grows with list size.
	 */
	public int getPositionForSection(String prefix) {
		for (int i = 0; i < getCount(); i++) {
			String tmp = dataList.get(i).getPai_liang().toString();
			if (tmp.equals(prefix)) {
				return i;
			}
		}
		return -1;
	}

	public String getSectionForPosition(int position) {
		return dataList.get(position).getPai_liang().toString();
	}

	private class EntityHolder {
		// 头部
		public LinearLayout fragment_description_list_item_llyt_header;
		// 头部文字
		public TextView fragment_description_list_item_tv_header;
		// 车型名称
		public TextView fragment_description_list_item_tv_title;
		// 最低报价
		public TextView fragment_description_list_item_tv_begin;
		// 指导价
		public TextView fragment_description_list_item_tv_direct;
		// 变速箱挡数
		public TextView fragment_description_list_item_tv_bs;
		// 比价买
		public Button fragment_description_list_item_btn_buy;
		// 加入对比
		public Button fragment_description_list_item_btn_add;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps the pinned header in step with scrolling; this runs only if the adapter is
		// registered as the list's scroll listener.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}

	}

	// 0: 隐藏, 1: 显示, 2: 被下一分组顶起
	@Override
	public int getPinnedHeaderState(int position) {
		// Gives 0 for positions below 1, 2 when the position is the first row of its group so the
		// previous group's header is being pushed off, and 1 elsewhere. With displacements 1.5,
		// 1.5, 2.0, position 1 gives 1 and position 2 gives 2.
		int realPosition = position;
		if (realPosition < 1 || mLocationPosition != -1 && mLocationPosition == realPosition) {
			return 0;
		}
		mLocationPosition = -1;
		int total = dataList.size();
		if (total > 1) {
			String prefix = getSectionForPosition(realPosition);
			int sectionStart = getPositionForSection(prefix);
			if (sectionStart != -1 && realPosition == sectionStart) {
				return 2;
			}
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView viewById = (TextView) header.findViewById(R.id.fragment_description_list_header);

		// The text comes from the row above position, in the same format as the in-row header;
		// getPinnedHeaderState returns 0 for position 0, where there is no row above.
		viewById.setText(dataList.get(position - 1).getPai_liang() + "L "
				+ dataList.get(position - 1).getZui_da_ma_li() + "马力");
	}

}
