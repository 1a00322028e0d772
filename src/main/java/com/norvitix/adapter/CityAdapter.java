/*
 * Binds a city list whose rows show a section header, a location icon and a selection mark.
 * Section lookups go to the SectionIndexHelper passed in: getView uses them to decide whether a
 * row opens its section, and the pinned-header methods use them to decide how the floating header
 * is drawn. The adapter also acts as the list's scroll listener. On each scroll it asks a
 * PinnedHeaderListView to reconfigure its header for the first visible row. The selected row is
 * read from the shared preferences kept by LocalApplication.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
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
import com.norvitix.application.LocalApplication;
import com.norvitix.util.SectionIndexHelper;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

/**
 * City list with pinned section headers. Section lookups are delegated to the SectionIndexHelper
 * passed in.
 */
public class CityAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener, SectionIndexer {
	private List<String> dataList;
	private LayoutInflater inflater;
	private SectionIndexHelper mIndexer;
	/**
	 * Starts at -1. The shown code only resets it to -1 again in getPinnedHeaderState.
	 */
	private int mLocationPosition = -1;
	/**
	 * Read at the same index as dataList, so it must be a parallel list at least as long.
	 */
	private List<String> pingyinlist;

	public CityAdapter(List<String> dataList, SectionIndexHelper indexer, Context context,List<String> pingyinlists) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.pingyinlist = pingyinlists;
		this.mIndexer = indexer;
	}
	
	@Override
	public Object[] getSections() {
		// The section titles used by configurePinnedHeader come from mIndexer.getSections()
		// instead.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		return mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer.getSectionForPosition(position);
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

	private class EntityHolder {
		public LinearLayout cityselect_list_item_header;
		public TextView cityselect_list_item_header_text;
		public TextView cityselect_list_item_content_text;
		public ImageView cityselect_location;
		public ImageView select_img;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder holder;
		if (convertView == null) {
			holder = new EntityHolder();
			convertView = inflater.inflate(R.layout.fragment_self_cityselect_listview_item,
					null);
			holder.cityselect_list_item_header = (LinearLayout) convertView
					.findViewById(R.id.cityselect_list_item_header);
			holder.cityselect_list_item_header_text = (TextView) convertView
					.findViewById(R.id.cityselect_list_item_header_text);
			holder.cityselect_list_item_content_text = (TextView) convertView
					.findViewById(R.id.cityselect_list_item_content_text);
			holder.cityselect_location = (ImageView) convertView
					.findViewById(R.id.cityselect_location);
			holder.select_img = (ImageView) convertView.findViewById(R.id.selecte_img);
			convertView.setTag(holder);
		} else {
			holder = (EntityHolder) convertView.getTag();
		}
		// The "click" preference holds the selected row index. The default of -1 means no row
		// shows the mark until one has been stored.
		int clickindex = LocalApplication.getInstance().sharereferences.getInt("click", -1);
		if (clickindex == position) {
			holder.select_img.setVisibility(View.VISIBLE);
			
		}else{
			holder.select_img.setVisibility(View.GONE);
		}
		// Only the first row shows the location icon.
		if (position == 0) {
			holder.cityselect_location.setVisibility(View.VISIBLE);
			

		} else {
			holder.cityselect_location.setVisibility(View.GONE);
		}
		int section = getSectionForPosition(position);
		// A row gets the inline header only when its section starts at this row; e.g. with
		// sections starting at 0 and 5, rows 0 and 5 show it and rows 1 to 4 do not.
		if (getPositionForSection(section) == position) {
			holder.cityselect_list_item_header.setVisibility(View.VISIBLE);
			holder.cityselect_list_item_header_text.setText(pingyinlist.get(position));
		} else {
			holder.cityselect_list_item_header.setVisibility(View.GONE);
		}
		
		holder.cityselect_list_item_content_text.setText(dataList.get(position));
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Lists of any other type are ignored, so the pinned header is only updated on a
		// PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for a negative position, or when the position equals mLocationPosition while
		// that field is not -1.
		if (position < 0
				|| (mLocationPosition != -1 && mLocationPosition == position)) {
			return 0;
		}

		// Clears the stored position, so the early return above can match it only once.
		mLocationPosition = -1;

		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		// Returns 2 when the row is the last one before the next section starts. With sections
		// starting at 0 and 5, position 4 is in section 0, the next section starts at 5, and 4 ==
		// 5-1 gives 2. A next-section position of -1 means no next section, and the state stays 1.
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// Casts the section object to String, so the helper's sections must be Strings.
		String title = (String) mIndexer.getSections()[section];
		((TextView) header.findViewById(R.id.self_setting_list_header))
				.setText(title);
	}

}
