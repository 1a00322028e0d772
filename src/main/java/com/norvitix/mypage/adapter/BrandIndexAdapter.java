/*
 * Backs a pinned-header brand list. Position 0 is a "热门" row holding a grid of hot brands, and
 * each later position p shows brands.get(p - 1). Brands are grouped by the upper-cased first
 * character of getLetter(). Section numbers are those characters as ints, and
 * getSectionForPosition and getPositionForSection convert between list positions and brand
 * indexes. getView and getPinnedHeaderState use these conversions to mark the first row of each
 * letter group. As scroll listener, it passes the first visible position to PinnedHeaderListView,
 * which then calls getPinnedHeaderState and configurePinnedHeader.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AllBrandBeen;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;
import java.util.Locale;

/**
 * 品牌首字母适配器
 * 
 */
public class BrandIndexAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter {

	private Context context;
	private List<AllBrandBeen> brands;
	private List<HotBrandBeen> hotBrands;

	private BrandSelectListener selectListener;

	private int selectedPosition = -1;

	private final int typeHot = 0;
	private final int typeItem = 1;
	private final int typeHeader = 2;
	/**
	 * Rows before the first brand row (the hot grid); list position p maps to brand index p -
	 * headerCount.
	 */
	private int headerCount = 1; // grid

	public BrandIndexAdapter(Context context, List<AllBrandBeen> brands,
			List<HotBrandBeen> hotBrands, BrandSelectListener selectListener) {
		this.context = context;
		this.brands = brands;
		this.hotBrands = hotBrands;
		this.selectListener = selectListener;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, typeHot and typeItem.
		return 2;
	}

	@Override
	public int getCount() {
		// One extra row for the hot grid, so an empty brand list still yields a single row.
		return brands.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? typeHot : typeItem;
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The branch below is chosen by the holder's stored viewType, so a recycled view is bound
		// according to the layout it was inflated with.
		int type = getItemViewType(position);
		BaseViewHolder holder = null;
		if (convertView == null) {
			switch (type) {
			case typeHot:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.selectvehicle_listview_hot_item, parent,
						false);
				HotItemViewHolder adHolder = new HotItemViewHolder();
				adHolder.hotGrid = (GridView) convertView
						.findViewById(R.id.list_item_hot_grid);
				adHolder.hotHeader = (LinearLayout) convertView
						.findViewById(R.id.list_item_hot_header);
				adHolder.hotHeaderText = (TextView) convertView
						.findViewById(R.id.list_item_hot_header_text);
				adHolder.viewType = typeHot;
				holder = adHolder;
				break;
			case typeItem:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.selectvehicle_listview_item, parent,
						false);
				ListItemViewHolder eHolder = new ListItemViewHolder();
				eHolder.header = (LinearLayout) convertView
						.findViewById(R.id.list_item_header);
				eHolder.headerText = (TextView) convertView
						.findViewById(R.id.list_item_header_text);
				eHolder.contentText = (TextView) convertView
						.findViewById(R.id.list_item_content_text);
				eHolder.logo = (ImageView) convertView.findViewById(R.id.list_item_content_logo);
				eHolder.viewType = typeItem;
				holder = eHolder;
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (BaseViewHolder) convertView.getTag();
		}
		switch (holder.viewType) {
		case typeHot:
			final HotItemViewHolder hotHolder = (HotItemViewHolder) holder;
			// A fresh HotBrandAdapter is built on each bind of row 0; a grid click reports the
			// grid index p, not a list position.
			HotBrandAdapter hotAdapter = new HotBrandAdapter(context, hotBrands);
			hotHolder.hotGrid.setAdapter(hotAdapter);
			hotHolder.hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int p, long id) {
					selectListener.onSelect(p);
				}
			});
			if (position == 0) {
				hotHolder.hotHeader.setVisibility(View.VISIBLE);
				hotHolder.hotHeaderText.setText("热门");
			} else
				hotHolder.hotHeader.setVisibility(View.GONE);
			break;
		case typeItem:
			ListItemViewHolder itemH = (ListItemViewHolder) holder;
			if (position < headerCount) {
				// 头布局
			} else {
				// Example: letters a, b, b. At position 3 the section is 'B' (66), its first brand
				// index is 1, and 1 != 3 - 1, so the header is hidden. At position 2, 1 == 1, so
				// the header shows "B".
				int section = getSectionForPosition(position);
				int position2 = getPositionForSection(section);
				if (position2 == position - headerCount) {
					itemH.header.setVisibility(View.VISIBLE);
					itemH.headerText.setText(""
							+ brands.get(position - headerCount)
									.getLetter()
									.toUpperCase(Locale.CHINA).charAt(0));
				} else {
					itemH.header.setVisibility(View.GONE);
				}

				final AllBrandBeen bBrand = brands.get(position - headerCount);
				itemH.contentText.setText(bBrand.name);
				// Example: image "p/" and id "12" give "p/12/12_2.png".
				ImageDisplayUtils.displayUnscaled(itemH.logo, bBrand.image + bBrand.id + "/" + bBrand.id + "_2.png");
			}
			break;
		}
		return convertView;
	}

	public static class BaseViewHolder {
		int viewType;
	}

	private static class HotItemViewHolder extends BaseViewHolder {
		GridView hotGrid;
		LinearLayout hotHeader;
		TextView hotHeaderText;
	}

	private static class ListItemViewHolder extends BaseViewHolder {
		LinearLayout header;
		TextView headerText;
		TextView contentText;
		ImageView logo;
	}

	public interface BrandSelectListener {
		void onSelect(int position);
	}

	// 首字母索引
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first brand index (not list position) whose upper-cased
		// first letter equals section, or -1. Callers add headerCount to compare with list
		// positions.
		for (int i = 0; i < getCount() - headerCount; i++) {
			char firstChar = brands.get(i)
					.getLetter()
					.toUpperCase(Locale.CHINA).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Converts a list position to a brand index. Position 0 would become -1, so callers pass
		// only positions at or above headerCount.
		position -= headerCount;
		return brands.get(position)
				.getLetter()
				.toUpperCase(Locale.CHINA).charAt(0);
	}

	// 悬浮view

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	// 下一项是新分组的首项时返回 2
	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for negative positions and 2 when the next row starts a new letter group;
		// otherwise it returns 1. Example: letters A, A, B at position 2: the next row is brand
		// index 2 with section 'B', the first 'B' index is 2, and 3 == 2 + 1, so it returns 2.
		if (position < 0)
			return 0;
		if (selectedPosition != -1 && selectedPosition == position) {
			return 0;
		}
		selectedPosition = -1;
		// With fewer than two brands, every non-negative position falls through to 1.
		if (brands.size() > 1) {
			if (position < headerCount) {
				// 头部 不操作
			} else if (position + 1 < getCount()) {
				int sec = getSectionForPosition(position + 1);
				int selec = getPositionForSection(sec);
				if (selec != -1 && position + 1 == selec + headerCount) {
					return 2;
				}
			}
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// 没有数据时不设置
		if (brands.size() <= 0) {

		} else if (position >= 1) {
			TextView sectionHeader = (TextView) header
					.findViewById(R.id.list_header);
			sectionHeader.setText(""
					+ brands.get(position - headerCount)
							.getLetter().toUpperCase(Locale.CHINA).charAt(0));
		} else if (position == 0) {
			TextView sectionHeader = (TextView) header
					.findViewById(R.id.list_header);
			sectionHeader.setText("热门");
		}
	}
}
