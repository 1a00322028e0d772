/*
 * Feeds the scrolling right side of the comparison list. Each CarSet row becomes a GridView of its
 * v values, one column per compared car, bound through a new StringItemAdapter. Each row shows or
 * hides a header spacer by the same first-row-of-prefix rule as the left column. onScroll reads
 * the left list's first child and scrolls rightList to the same position and offset, so the two
 * lists move together.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarSet;
import com.norvitix.util.DensityUtil;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

/**
 * 参数配置对比页面的右侧配置值的Adapter
 */
public class CarSetRightAdapter extends BaseAdapter implements OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter{
	private LayoutInflater inflater;
	private int pinnedPosition = -1; //标记置顶标题
	private List<CarSet> carSets;
	private Context context;
	/**
	 * Taken from the first row's v array length. The constructor therefore needs a non-empty list,
	 * and every row's grid uses this column count.
	 */
	private int columnCount;
	/**
	 * Total grid width is 150 dp per column converted to pixels; for example, 3 columns give 450
	 * dp.
	 */
	private int columnWidth;
	private StringItemAdapter innerAdapter;
	private ListView leftList;
	private ListView rightList;
	
	

	public CarSetRightAdapter(Context context, List<CarSet> carSets, ListView leftList, ListView rightList) {
		inflater = LayoutInflater.from(context);
		this.carSets = carSets;
		this.context = context;
		this.leftList = leftList;
		this.rightList = rightList;
		this.columnCount = carSets.get(0).getV().length;
		this.columnWidth = DensityUtil.dpToPx(context, columnCount*150);
	}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;
		if(convertView==null){
			holder = new RowHolder();
			convertView = inflater.inflate(R.layout.car_set_right_listview_item, null);
			holder.headerView = convertView
					.findViewById(R.id.set_right_list_item_header);
			holder.widthLayout = (LinearLayout) (convertView
					.findViewById(R.id.set_right_list_item_gv_width));
			holder.gridView = ((GridView) convertView
					.findViewById(R.id.set_right_list_item_gv));
			convertView.setTag(holder);
		}else {
			holder = (RowHolder) convertView.getTag();
		}
		//右侧界面标题初始化：
		int section = indexOfPrefix(getPrefix3(position));
		if (section == position) {
			holder.headerView.setVisibility(View.VISIBLE);
		} else {
			holder.headerView.setVisibility(View.GONE);
		}
		// The width is written into the existing layout params only when it differs, so a recycled
		// row that already has it is left alone.
		if (holder.widthLayout.getLayoutParams().width != columnWidth){
			holder.widthLayout.getLayoutParams().width = columnWidth;
		}
		//准备数据
		innerAdapter = new StringItemAdapter(context, carSets.get(position).getV());
		// 初始化右侧内部数据
		holder.gridView.setNumColumns(columnCount);
		holder.gridView.setAdapter(innerAdapter);
		return convertView;
	}

	//term词组首次出现的位置；如果没有寻找到返回-1
	public int indexOfPrefix(String term) {
		for (int i = 0; i < getCount(); i++) {
			if (carSets.get(i).getPrefix().equals(term)) {
				return i;
			}
		}
		return -1;
	}
	//按照item下标，获取该下标下的前缀
	public String getPrefix3(int position) {
		return carSets.get(position).getPrefix();
	}


	private class RowHolder {
		public View headerView;
		public LinearLayout widthLayout;
		public GridView gridView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 将可见的第一项header的top赋给右侧的listView，
		if (this.leftList.getChildAt(0) != null) {
			Rect r = new Rect();
			calculateVisibleRect(this.leftList.getChildAt(0), r,
					this.leftList);
			rightList.setSelectionFromTop(leftList.getFirstVisiblePosition(), r.top);
		}
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
	public boolean calculateVisibleRect(View view, Rect visibleRect,ListView parentListView) {
		// Shifts visibleRect by the view's position relative to the list's scroll, then clips it
		// to the list's own width and height. Returns whether the two overlap.
		visibleRect.offset(view.getLeft() - parentListView.getScrollX(),view.getTop() - parentListView.getScrollY());

		return visibleRect.intersect(0, 0, parentListView.getRight()
				- parentListView.getLeft(),
				parentListView.getBottom() - parentListView.getTop());

	}

	/**
	 * 返回置顶标题的显示状态
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Uses the same rule as the left adapter: 0 for a negative position, 2 when the next row
		// starts its prefix group, and 1 otherwise.
		if (position < 0 || (pinnedPosition != -1&& pinnedPosition == position)) {
			return 0;
		}
		pinnedPosition = -1;
		if(carSets.size()<=1){
			return 1;	
		}else{
			String sectionLet = null;
			sectionLet=  getPrefix3(position + 1);	
			int section = indexOfPrefix(sectionLet);
			if (section != -1 && position == section - 1) {
				return 2;
			}
			return 1;
		}

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		
		TextView textView = (TextView) header.findViewById(R.id.set_right_list_header_prefix);
		// The right side's pinned header carries no text; its label is cleared each time it is
		// configured.
		textView.setText("");
	}
}
