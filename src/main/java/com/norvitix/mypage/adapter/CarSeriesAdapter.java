/*
 * Lists car entries grouped by their name field. The first row of each run of equal names shows a
 * header with that name, and each row shows the alias name, dealer price and an image. indexOfName
 * gives the first index holding a name, and a row starts a group when that index equals its own
 * position. Scroll events go to PinnedHeaderListView, which calls getPinnedHeaderState and
 * configurePinnedHeader to drive the floating header.
 */
package com.norvitix.mypage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarsInfoBeen;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

/**
 * 具体车系
 * 
 */
public class CarSeriesAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	private Context context;
	private List<CarsInfoBeen> cars;
	private LayoutInflater inflater;

	private int selectedPosition = -1;

	public CarSeriesAdapter(Context context, List<CarsInfoBeen> cars) {
		this.inflater = LayoutInflater.from(context);
		this.cars = cars;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarSeriesViewHolder holder;
		if (convertView == null) {
			holder = new CarSeriesViewHolder();
			// Inflated without a parent, so the layout_ attributes on the item's root are not
			// applied.
			convertView = inflater.inflate(
					R.layout.selectvehicle_cover_listview_item, null);

			holder.header = (LinearLayout) convertView
					.findViewById(R.id.cover_list_item_header);
			holder.headerText = (TextView) convertView
					.findViewById(R.id.cover_list_item_header_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.cover_list_item_content_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.cover_list_item_content_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.cover_list_item_content_price);
			convertView.setTag(holder);
		} else {
			holder = (CarSeriesViewHolder) convertView.getTag();
		}
		// Example: names X, X, Y. At position 1, indexOfName("X") is 0, so the header is hidden.
		// At position 2 it is 2, so the header shows "Y". A name that appears again later in the
		// list gets no second header.
		if (indexOfName(nameAt(position)) == position) {
			holder.header.setVisibility(View.VISIBLE);
			holder.headerText.setText(cars.get(position).name);
		} else {
			holder.header.setVisibility(View.GONE);
		}

		final CarsInfoBeen car = cars.get(position);
		holder.nameText.setText(car.alias_name);
		holder.priceText.setText(car.dealer_price);
		// Example: image "p/" and alias_id "7" give "p/7/7_2.jpg".
		ImageDisplayUtils.displayUnscaled(holder.image, car.image + car.alias_id + "/" + car.alias_id + "_2.jpg");

		return convertView;
	}

	private class CarSeriesViewHolder {
		public LinearLayout header;
		public TextView headerText;
		public ImageView image;
		public TextView nameText;
		public TextView priceText;
	}

	/**
	 * Linear scan with equals on each stored name; every entry's name must be non-null.
	 */
	public int indexOfName(String name) {
		for (int i = 0; i < getCount(); i++) {
			if (cars.get(i).name.equals(name))
				return i;
		}
		return -1;
	}

	public String nameAt(int position) {
		return cars.get(position).name;
	}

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
		if (position < 0)
			return 0;
		if (selectedPosition != -1 && selectedPosition == position) {
			return 0;
		}
		selectedPosition = -1;
		// Example: names X, X, Y at position 1. The next row's first index is 2, and 1 == 2 - 1,
		// so it returns 2. The last row always returns 1.
		if (position + 1 < cars.size()) {
			int sec = indexOfName(nameAt(position + 1));
			if (sec != -1 && position == sec - 1) {
				return 2;
			}
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView sectionHeader = (TextView) header
				.findViewById(R.id.cover_list_header);
		// position must be a valid index into cars; the header view must contain
		// R.id.cover_list_header.
		sectionHeader.setText(cars.get(position).name);
	}

}
