/*
 * Feeds a grouped list of car configuration key/value rows to a PinnedHeaderListView. Rows sharing
 * a prefix form a group, and getView shows a group title above the first row of each group.
 * onScroll hands the first visible row to the list's updateHeader, while getPinnedHeaderState and
 * configurePinnedHeader describe the pinned title for a given row. Groups are found by linear
 * scans for the first matching prefix, so rows with the same prefix are expected to sit next to
 * each other.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarConfiguration;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

public class CarConfigurationAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	private int lastHeaderPosition = -1;

	private List<CarConfiguration> configurations;

	private LayoutInflater inflater;

	public CarConfigurationAdapter(Context context, List<CarConfiguration> configurations) {
		this.inflater = LayoutInflater.from(context);
		this.configurations = configurations;
	}

	@Override
	public int getCount() {
		return configurations.size();
	}

	@Override
	public Object getItem(int position) {
		return configurations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ConfigurationViewHolder holder;

		if(view == null){
			holder = new ConfigurationViewHolder();
			view = inflater.inflate(R.layout.car_configuration_listview_item, null);
			holder.header = view.findViewById(R.id.configuration_list_item_header);
			holder.prefix = (TextView) view.findViewById(R.id.configuration_list_item_header_prefix);
			holder.key = (TextView) view.findViewById(R.id.configuration_list_item_content_key);
			holder.value = (TextView) view.findViewById(R.id.configuration_list_item_content_value);

			view.setTag(holder);
		}else{
			holder = (ConfigurationViewHolder) view.getTag();
		}

		// 每组的第一项显示分组标题
		if(findPosition(getPrefixAt(i)) == i){
			holder.header.setVisibility(View.VISIBLE);
			holder.prefix.setText(configurations.get(i).getPrefix());
		}else{
			holder.header.setVisibility(View.GONE);
		}

		holder.key.setText(configurations.get(i).getKey());
		// The four coded values 0a, 1a, 2a and -1a are shown as 无, 选配, 有 and 空; any other value is
		// shown verbatim.
		if (configurations.get(i).getValue().equals("0a")) {
			holder.value.setText("无");
		} else if (configurations.get(i).getValue().equals("1a")) {
			holder.value.setText("选配");
		} else if (configurations.get(i).getValue().equals("2a")) {
			holder.value.setText("有");
		} else if (configurations.get(i).getValue().equals("-1a")) {
			holder.value.setText("空");
		}else{
			holder.value.setText(configurations.get(i).getValue());
		}

		return view;
	}

	/**
	 * Linear scan for the first row whose prefix equals the argument; returns -1 when none
	 * matches, costing one pass over the list per call.
	 */
	public int findPosition(String prefix) {
		for (int i = 0; i < getCount(); i++) {
			if (configurations.get(i).getPrefix().equals(prefix)) {
				return i;
			}
		}
		return -1;
	}

	public String getPrefixAt(int i) {
		return configurations.get(i).getPrefix();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		// Only a PinnedHeaderListView receives the first visible row; other lists ignore the
		// callback.
		if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
        }
	}

	// 0：隐藏，1：显示，2：被下一组标题顶起
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || lastHeaderPosition != -1 && lastHeaderPosition == position) {
            return 0;
        }

		lastHeaderPosition = -1;
		if (configurations.size() > 1) {
            // The next row's prefix is looked up, and if the current row is the last one before
            // that group starts, state 2 lets the next title push the pinned one; e.g. with
            // prefixes A, A, B, row 1 gives 2, while row 0 gives 1 because findPosition(A) is 0.
            int nextPosition = findPosition(getPrefixAt(position + 1));
            if (nextPosition != -1) {
                if (position == nextPosition - 1) {
                    return 2;
                }
            }
        }
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Only the title text is set, taken from the prefix of the given row.
		TextView textView = (TextView) header.findViewById(R.id.configuration_list_header);
		textView.setText(configurations.get(position).getPrefix());
	}

	private class ConfigurationViewHolder{
		public View header;
		public TextView prefix;
		public TextView key;
		public TextView value;
	}

}
