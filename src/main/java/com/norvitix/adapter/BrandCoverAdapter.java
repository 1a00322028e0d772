/*
 * Lists brand car covers in a PinnedHeaderListView, grouping rows by brand name. A row shows its
 * header text only when it is the first row carrying that name, which indexOfName finds by a
 * linear scan. The adapter also listens for scroll events and passes the first visible position to
 * the list, which then calls getPinnedHeaderState and configurePinnedHeader to redraw the pinned
 * header. A row's cover image comes from the item's picture when that is set; otherwise the cache
 * manager loads a URL built from the alias id.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.cache.CacheManager;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

public class BrandCoverAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {
	private LayoutInflater inflater;
	private List<BrandCarCover> brands;
	private Context context;
	private PinnedHeaderListView listView;
	private int lastHeaderPosition = -1;

	public BrandCoverAdapter(Context context, List<BrandCarCover> brands,
			PinnedHeaderListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.brands = brands;
		this.context = context;
		this.listView = listView;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.fragment_find_cover_listview_item, null);
			holder.headerText = (TextView) convertView
					.findViewById(R.id.cover_list_item_header_text);
			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.cover_list_item_content_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.cover_list_item_content_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.cover_list_item_content_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header appears only on the first row with a given name. For names A, A, B, rows 0
		// and 2 show a header and row 1 hides it. A name that appears again further down gets no
		// second header, so grouping depends on equal names being adjacent.
		if (indexOfName(getNameAt(position)) == position) {
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(brands.get(position).getName());
		} else {
			holder.headerText.setVisibility(View.GONE);
		}
		holder.nameText.setText(brands.get(position).getAlias_name());
		holder.priceText.setText(brands.get(position).getDealer_price());
		holder.coverImage.setTag("http://www.carcover.example/file/a/carcover/"
				+ brands.get(position).getAlias_id() + "/"
				+ brands.get(position).getAlias_id() + "_3.jpg");
		// A non-empty picture field takes precedence, and the URL built from the alias id is used
		// only as a fallback.
		if (!TextUtils.isEmpty(brands.get(position).getPicture())) {
			ImageDisplayUtils.displayUnscaled(holder.coverImage, brands.get(position).getPicture());
		} else {
			CacheManager
					.getInstance(context)
					.displayImage(listView,
							holder.coverImage,
							"http://www.carcover.example/file/a/carcover/"
									+ brands.get(position).getAlias_id() + "/"
									+ brands.get(position).getAlias_id()
									+ "_3.jpg");
		}

		return convertView;
	}

	/**
	 * Returns the first index whose name equals the argument, or -1 if there is none. The scan is
	 * linear in the list size and runs for every bound row.
	 */
	public int indexOfName(String name) {
		int index = -1;
		for (int i = 0; i < this.getCount(); i++) {
			if (brands.get(i).getName().equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public String getNameAt(int position) {
		return brands.get(position).getName();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible position on every scroll step, so the list can recompute the
		// state of its pinned header.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// A negative position always yields state 0.
		if (position < 0) {
			return 0;
		}
		if (lastHeaderPosition != -1 && lastHeaderPosition == position) {
			return 0;
		}
		lastHeaderPosition = -1;
		if (brands.size() > 1) {
			// Checks whether the next row starts a new name group. For names A, A, B at position
			// 1, indexOfName("B") is 2, and since 1 == 2 - 1 the method returns 2. At position 0
			// the next name A is found at index 0, so the method returns 1.
			int nextSectionPosition = indexOfName(getNameAt(position + 1));
			if (nextSectionPosition != -1
					&& position == nextSectionPosition - 1) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Writes the brand name at the given position into the pinned header's text view; the alpha
	 * argument is not used.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header.findViewById(R.id.cover_list_header))
				.setText(brands.get(position).getName());

	}

	private class ViewHolder {
		public TextView priceText;
		public TextView nameText;
		public ImageView coverImage;
		public TextView headerText;
	}

}
