/*
 * Feeds a pinned-header expandable list of car price quotes. Each group is a FilterCar from
 * priceList, and its children are the CarSetPirce entries at the same index in priceSetList.
 * getGroupView and getChildView fill recycled rows through holder objects kept in view tags, and
 * child buttons open the dialer, MyCalculatorActivity or AskPriceActivity. The pinned header is
 * inflated by getPinnedHeader and kept in headerView. updatePinnedHeader copies a group's logo,
 * name, price, markdown and arrow into it, reading the expanded flag that getGroupView stores on
 * each FilterCar.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.activity.AskPriceActivity;
import com.norvitix.activity.MyCalculatorActivity;
import com.norvitix.activity.R;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.entity.FilterCar;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.view.PinnedHeaderExpandableListView;

import java.util.List;

/**
 * 报价
 * 
 */
public class PricePriceAdapter extends BaseExpandableListAdapter implements
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	/**
	 * Used for inflating rows, building intents and starting activities.
	 */
	private Context context;
	/**
	 * Group data; entry i pairs with entry i of priceSetList.
	 */
	private List<FilterCar> priceList;
	/**
	 * One inner list per group, indexed by group then child position, so it needs an entry for
	 * every index of priceList.
	 */
	private List<List<CarSetPirce>> priceSetList;
	/**
	 * Handed to the image loader as the container for group logos.
	 */
	private PinnedHeaderExpandableListView listView;
	/**
	 * Header most recently inflated by getPinnedHeader; getGroupView passes it to
	 * updatePinnedHeader, so getPinnedHeader has to run before any group row is bound.
	 */
	private View headerView;

	/**
	 * Keeps the caller's lists themselves, not copies, so caller and adapter share them.
	 */
	public PricePriceAdapter(Context context,
			PinnedHeaderExpandableListView listView,
			List<FilterCar> priceList, List<List<CarSetPirce>> priceSetList) {
		this.context = context;
		this.priceList = priceList;
		this.priceSetList = priceSetList;
		this.listView = listView;
	}

	/**
	 * 刷新一级栏目
	 * 
	 * @param newGroup
	 *            新的一级数据
	 */
	public void refreshGroupDatas(List<FilterCar> newGroup) {
		// Only the group reference is swapped and priceSetList is left alone, so the two stay
		// index-aligned only if the caller replaces both when the group count changes.
		priceList = newGroup;
		notifyDataSetChanged();
	}

	/**
	 * 刷新二级栏目
	 * 
	 * @param newChild
	 *            新的子节点数据
	 */
	public void refreshChildDatas(List<List<CarSetPirce>> newChild) {
		// notifyDataSetChanged makes the list ask again for counts and views, which now read the
		// new child lists.
		priceSetList = newChild;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A null child list gives null, but a missing group or child index still throws
		// IndexOutOfBoundsException from List.get.
		if (priceSetList != null) {
			return priceSetList.get(groupPosition).get(childPosition);
		} else {
			return null;
		}

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		if (priceSetList == null) {
			return 0;
		}
		return childPosition;
	}

	/**
	 * Holder for one child row, stored as the row's tag so that id lookups happen only when the
	 * row is first inflated.
	 */
	private class ChildHolder {
		// 预览
		public ProgressBar price_set_pb;
		// 显示
		public LinearLayout price_set_llyt;
		public TextView price_set_tv_title;
		public TextView price_set_tv_min;
		public TextView price_set_tv_max;
		public TextView price_set_tv_distance;
		public TextView price_set_tv_type;
		public TextView price_set_tv_name;
		public TextView price_set_tv_range;
		public Button price_set_btn_call;
		public Button price_set_btn_buy;
		public Button price_set_btn_ask;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		// Only a new row is inflated and searched by id; a recycled row brings its holder back
		// through getTag.
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.price_set_listview_item, null);
			childHolder.price_set_pb = (ProgressBar) convertView
					.findViewById(R.id.price_set_pb);
			childHolder.price_set_llyt = (LinearLayout) convertView
					.findViewById(R.id.price_set_llyt);
			childHolder.price_set_tv_title = (TextView) convertView
					.findViewById(R.id.price_set_tv_title);
			childHolder.price_set_tv_min = (TextView) convertView
					.findViewById(R.id.price_set_tv_min);
			childHolder.price_set_tv_max = (TextView) convertView
					.findViewById(R.id.price_set_tv_max);
			childHolder.price_set_tv_distance = (TextView) convertView
					.findViewById(R.id.price_set_tv_distance);
			childHolder.price_set_tv_type = (TextView) convertView
					.findViewById(R.id.price_set_tv_type);
			childHolder.price_set_tv_name = (TextView) convertView
					.findViewById(R.id.price_set_tv_name);
			childHolder.price_set_tv_range = (TextView) convertView
					.findViewById(R.id.price_set_tv_range);
			childHolder.price_set_btn_call = (Button) convertView
					.findViewById(R.id.price_set_btn_call);
			childHolder.price_set_btn_buy = (Button) convertView
					.findViewById(R.id.price_set_btn_buy);
			childHolder.price_set_btn_ask = (Button) convertView
					.findViewById(R.id.price_set_btn_ask);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// A child with a null carId is a placeholder: only the progress bar shows, and no text or
		// listeners are set.
		if (priceSetList.get(groupPosition).get(childPosition).getCarId() == null) {
			// 预览
			childHolder.price_set_pb.setVisibility(View.VISIBLE);
			childHolder.price_set_llyt.setVisibility(View.GONE);
		} else {
			// 显示
			childHolder.price_set_pb.setVisibility(View.GONE);
			childHolder.price_set_llyt.setVisibility(View.VISIBLE);
			// Title joins the year type, the 款 suffix, a space and the car name.
			childHolder.price_set_tv_title.setText(priceSetList.get(groupPosition).get(childPosition).getCarYearType() + "款 " + priceSetList.get(groupPosition).get(childPosition).getCarName());
			
			// Both prices are shown as stored with a 万 suffix; the buy button's ×10000 conversion
			// treats the reference price the same way.
			childHolder.price_set_tv_min.setText("¥" + priceSetList.get(groupPosition).get(childPosition).getSalePrice() + "万");
			childHolder.price_set_tv_max.setText("¥" + priceSetList.get(groupPosition).get(childPosition).getCarReferPrice() + "万");
			// Strike-through is added to the existing paint flags, so flags set before, such as
			// anti-alias, are kept.
			childHolder.price_set_tv_max.getPaint().setFlags(childHolder.price_set_tv_max.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			childHolder.price_set_tv_distance.setText("↓" + priceSetList.get(groupPosition).get(childPosition).getFavorablePrice() + "万");
			
			// Business model ids 1, 2 and 3 each pick a label; any other value sets no text here.
			if (priceSetList.get(groupPosition).get(childPosition).getBusinessModelID().intValue() == 1){
				childHolder.price_set_tv_type.setText("4S店");
			} else if (priceSetList.get(groupPosition).get(childPosition).getBusinessModelID().intValue() == 2){
				childHolder.price_set_tv_type.setText("4S");
			} else if (priceSetList.get(groupPosition).get(childPosition).getBusinessModelID().intValue() == 3){
				childHolder.price_set_tv_type.setText("一般经销商");
			}
			childHolder.price_set_tv_name.setText(priceSetList.get(groupPosition).get(childPosition).getDealerName());
			
			// Sale region types 0, 1 and 2 map to the nationwide, province and city labels; other
			// values set no text.
			if (priceSetList.get(groupPosition).get(childPosition).getSaleRegionType().intValue() == 0){
				childHolder.price_set_tv_range.setText("售全国");
			} else if (priceSetList.get(groupPosition).get(childPosition).getSaleRegionType().intValue() == 1){
				childHolder.price_set_tv_range.setText("售本省");
			} else if (priceSetList.get(groupPosition).get(childPosition).getSaleRegionType().intValue() == 2){
				childHolder.price_set_tv_range.setText("售本市");
			}
			
			// Listeners are set again on every bind and replace those from the row's earlier use.
			// The captured positions are looked up in the lists at tap time.
			childHolder.price_set_btn_call.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the dealer's number filled in; it
					// does not place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + priceSetList.get(groupPosition).get(childPosition).getDealerTel400().toString()));
			        context.startActivity(callIntent);
				}
			});
			
			childHolder.price_set_btn_buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The reference price in 万 becomes whole yuan by multiplying by 10000 and
					// truncating; for example, 15.5 gives 155000.
					int carPrice = (int) (priceSetList.get(groupPosition).get(childPosition).getCarReferPrice() * 10000.0);
					Intent calculatorIntent = new Intent(context, MyCalculatorActivity.class);
					// The calculator title puts the group alias in front of the same year-and-name
					// text used in the row title.
					calculatorIntent.putExtra("carName", priceList.get(groupPosition).getAlias_name() + " " + priceSetList.get(groupPosition).get(childPosition).getCarYearType() + "款 " + priceSetList.get(groupPosition).get(childPosition).getCarName());
					calculatorIntent.putExtra("carPrice", carPrice);
					context.startActivity(calculatorIntent);
				}
			});
			
			childHolder.price_set_btn_ask.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent askIntent = new Intent(context, AskPriceActivity.class);
					// The vendor id goes under the key bid; carId is non-null here, because only
					// non-placeholder rows get this listener.
					askIntent.putExtra("bid", priceSetList.get(groupPosition).get(childPosition).getVendorId());
					askIntent.putExtra("carId", priceSetList.get(groupPosition).get(childPosition).getCarId());
					askIntent.putExtra("carName", priceList.get(groupPosition).getAlias_name() + " " + priceSetList.get(groupPosition).get(childPosition).getCarYearType() + "款 " + priceSetList.get(groupPosition).get(childPosition).getCarName());
					context.startActivity(askIntent);
				}
			});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the size of the group's inner list, or 0 when no child lists are set.
		if (priceSetList != null) {
			return priceSetList.get(groupPosition).size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		if (priceList != null) {
			return priceList.get(groupPosition);
		} else {
			return null;
		}

	}

	@Override
	public int getGroupCount() {
		// There are zero groups while priceList is null, so the list stays empty until
		// refreshGroupDatas supplies data.
		if (priceList != null) {
			return priceList.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		if (priceList == null) {
			return 0;
		}
		return groupPosition;
	}

	/**
	 * Holder for a group row, kept in the row's tag in the same way as ChildHolder.
	 */
	private class GroupHolder {
		// 品牌图标
		public ImageView price_iv_logo;
		// 品牌名称
		public TextView price_tv_name;
		// 品牌统一价
		public TextView price_tv_price;
		// 降价
		public TextView price_tv_jiang;
		// 箭头
		public ImageView price_iv_arrow;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.price_listview_item, null);
			groupHolder.price_iv_logo = (ImageView) convertView
					.findViewById(R.id.price_iv_logo);
			groupHolder.price_tv_name = (TextView) convertView
					.findViewById(R.id.price_tv_name);
			groupHolder.price_tv_price = (TextView) convertView
					.findViewById(R.id.price_tv_price);
			groupHolder.price_tv_jiang = (TextView) convertView
					.findViewById(R.id.price_tv_jiang);
			groupHolder.price_iv_arrow = (ImageView) convertView
					.findViewById(R.id.price_iv_arrow);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.price_tv_name.setText(priceList.get(groupPosition)
				.getAlias_name());
		groupHolder.price_tv_price.setText(priceList.get(groupPosition)
				.getDealer_price());
		// jiang_jia_max is truncated to whole yuan, then converted to 万. For example, 25000 gives
		// 2.5, which is then passed to NumberFormatUtil.format3.
		groupHolder.price_tv_jiang
				.setText("↓"
						+ NumberFormatUtil.format3(priceList
								.get(groupPosition).getJiang_jia_max().intValue() / 10000.0)
						+ "万");

		// The arrow points up for an expanded group and down otherwise.
		if (isExpanded) {
			groupHolder.price_iv_arrow.setImageResource(R.drawable.price_ic_up);
		} else {
			groupHolder.price_iv_arrow
					.setImageResource(R.drawable.price_ic_down);
		}
		// Stores the state on the FilterCar so that updatePinnedHeader, which takes no expanded
		// argument, can draw the same arrow.
		priceList.get(groupPosition).setExpanded(isExpanded);
		// Writes this group's data into the shared header view each time a group row is bound.
		updatePinnedHeader(headerView, groupPosition);

		// The image view is tagged with the same picture key that is handed to the loader along
		// with the list view.
		groupHolder.price_iv_logo.setTag(priceList.get(groupPosition)
				.getPicture());
		AsyncImageLoader.getInstance(context).loadBitmaps(listView,
				groupHolder.price_iv_logo,
				priceList.get(groupPosition).getPicture());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getPinnedHeader() {
		// Each call inflates a fresh header and replaces the one held in headerView.
		headerView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.price_listview_head_item, null);
		// The header is inflated with a null root, so it gets full-width, wrap-content params here
		// instead.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@SuppressLint("NewApi")
	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// Views are found by id on every update, since the header keeps no holder.
		ImageView headIconIv = (ImageView) headerView
				.findViewById(R.id.price_head_iv_logo);
		headIconIv
				.setTag(priceList.get(firstVisibleGroupPos).getPicture());
		AsyncImageLoader.getInstance(context).loadBitmaps(headerView,
				headIconIv, priceList.get(firstVisibleGroupPos).getPicture());
		TextView headNameTv = (TextView) headerView
				.findViewById(R.id.price_head_tv_name);
		headNameTv.setText(priceList.get(firstVisibleGroupPos).getAlias_name());
		TextView headPriceTv = (TextView) headerView
				.findViewById(R.id.price_head_tv_price);
		headPriceTv.setText(priceList.get(firstVisibleGroupPos).getDealer_price());
		
		TextView headJiangTv = (TextView) headerView
				.findViewById(R.id.price_head_tv_jiang);
		// Uses the same truncation and 万 conversion as the group row, so header and row show the
		// same markdown.
		headJiangTv.setText("↓" + NumberFormatUtil.format3(priceList.get(firstVisibleGroupPos).getJiang_jia_max().intValue() / 10000.0) + "万");
		// Reads the flag that getGroupView stored, so the header arrow matches the last bind of
		// that group.
		if (priceList.get(firstVisibleGroupPos).isExpanded()) {
			ImageView headArrowIv = (ImageView) headerView
					.findViewById(R.id.price_head_iv_arrow);
			headArrowIv.setImageResource(R.drawable.price_ic_up);
		} else {
			ImageView headArrowIv = (ImageView) headerView
					.findViewById(R.id.price_head_iv_arrow);
			headArrowIv.setImageResource(R.drawable.price_ic_down);
		}
	}
}
