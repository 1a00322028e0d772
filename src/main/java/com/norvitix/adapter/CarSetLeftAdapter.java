/*
 * Feeds the fixed left column of the configuration comparison list. Each CarSet row shows its k
 * label, and the first row of each prefix group also shows the prefix as a section header. The
 * same prefix lookup drives both the row headers in getView and the pinned-header state that
 * PinnedHeaderListView asks for. onScroll refreshes that state with the first visible position.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarSet;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

/**
 * 参数配置对比页面的固定标题字段的Adapter
 */
public class CarSetLeftAdapter extends BaseAdapter implements OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter{
	private LayoutInflater inflater;
	private int pinnedPosition = -1; //标记置顶标题
	private List<CarSet> carSets;

	public CarSetLeftAdapter(Context context, List<CarSet> carSets) {
		inflater = LayoutInflater.from(context);
		this.carSets = carSets;
	}
	/**
	 * Swaps in the whole list and redraws. indexOfPrefix and getPinnedHeaderState read carSets
	 * directly, so they see the new rows at once.
	 */
	public void updateData(List<CarSet> carSets) {
		this.carSets = carSets;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return carSets.size();
	}

	@Override
	public Object getItem(int position) {
		return carSets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HeaderHolder holder = null;
		if(convertView==null){
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.car_set_left_listview_item, null);
			holder.prefixView = (TextView) (convertView
					.findViewById(R.id.set_left_list_item_header_prefix));
			holder.keyView = (TextView) convertView
					.findViewById(R.id.set_left_list_item_content_key);
			convertView.setTag(holder);
		}else {
			holder = (HeaderHolder) convertView.getTag();
		}
		//左侧界面标题初始化：
		int section = indexOfPrefix(getPrefix2(position));
		if (section == position) {
			holder.prefixView.setVisibility(View.VISIBLE);
			holder.prefixView.setText(carSets.get(position).getPrefix());
		} else {
			holder.prefixView.setVisibility(View.GONE);
		}
		//固定标题的配置项初始化
		holder.keyView.setText(carSets.get(position).getK());
		return convertView;
	}

	//term词组首次出现的位置；如果没有寻找到返回-1
	public int indexOfPrefix(String term) {
		// Returns the first match from the top, so a prefix that appears again after a different
		// one maps back to its earlier run.
		for (int i = 0; i < getCount(); i++) {
			if (carSets.get(i).getPrefix().equals(term)) {
				return i;
			}
		}
		return -1;
	}
	//按照item下标，获取该下标下的前缀
	public String getPrefix2(int position) {
		return carSets.get(position).getPrefix();
	}


	private class HeaderHolder {
		public TextView prefixView;
		public TextView keyView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
	/**
	 * 返回置顶标题的显示状态
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for a negative position, or when pinnedPosition is set and equals position.
		// Otherwise pinnedPosition is reset to -1 before deciding.
		if (position < 0 || (pinnedPosition != -1&& pinnedPosition == position)) {
			return 0;
		}
		pinnedPosition = -1;
		if(carSets.size()<=1){
			return 1;	
		}else{
			String sectionLet = null;
			// For prefixes [A, A, B], position 1 looks up B, finds it at index 2 and returns 2,
			// because the next row starts a new group. Position 0 looks up A, finds it at 0 and
			// returns 1.
			sectionLet=  getPrefix2(position + 1);	
			int section = indexOfPrefix(sectionLet);
			if (section != -1 && position == section - 1) {
				return 2;
			}
			return 1;
		}

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		String letter = carSets.get(position).getPrefix();
		TextView textView = (TextView) header.findViewById(R.id.set_left_list_header_prefix);
		textView.setText(letter);
	}
}
