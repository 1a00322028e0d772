package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.BrandCar;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;
import java.util.Locale;

/**
 * 汽车品牌 A-Z 列表，按拼音首字母分组，带悬停的字母头；SideBar 通过 SectionIndexer 定位字母。
 * brands 须已按拼音排序。
 */
public class BrandCarAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
	private LayoutInflater inflater;
	private List<BrandCar> brands;

	public BrandCarAdapter(Context context, List<BrandCar> brands, PinnedHeaderListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_find_brand_listview_item, parent, false);
			holder = new ViewHolder();
			holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.list_item_header);
			holder.letterText = (TextView) convertView.findViewById(R.id.list_item_header_text);
			holder.nameText = (TextView) convertView.findViewById(R.id.list_item_content_text);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.list_item_content_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BrandCar brand = brands.get(position);
		// 每组第一行显示字母头
		if (getPositionForSection(getSectionForPosition(position)) == position) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.letterText.setText(String.valueOf((char) getSectionForPosition(position)));
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}
		holder.nameText.setText(brand.getName());
		ImageDisplayUtils.displayUnscaled(holder.logoImage, "http://www.autoimages.example/file/a/carlogo/"
				+ brand.getId() + "/" + brand.getId() + "_2.png");
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/** sectionIndex 是字母的字符码，返回该字母第一个品牌的位置，没有则 -1 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < brands.size(); i++) {
			if (getSectionForPosition(i) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return brands.get(position).getNameSpell().toUpperCase(Locale.CHINA).charAt(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	/** 0 不显示，1 显示，2 下一行是新的一组、字母头被顶上去 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || brands.size() == 0) {
			return 0;
		}
		if (position + 1 < brands.size()
				&& getPositionForSection(getSectionForPosition(position + 1)) == position + 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header.findViewById(R.id.list_header))
				.setText(String.valueOf((char) getSectionForPosition(position)));
	}

	private class ViewHolder {
		LinearLayout headerLayout;
		TextView letterText;
		TextView nameText;
		ImageView logoImage;
	}
}
