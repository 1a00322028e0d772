/*
 * Shows brand entries in a grid, each as a logo image or, when cpp_id is "0", as a text label. A
 * flag view marks the selected cell. Selection lives in selectedPosition, where -1 means none;
 * setSelectedPosition stores a new index and redraws. With highlightFirst set, the first bind
 * turns an unset selection into 0, and name text is drawn red while the selection stays at 0.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.GrouponBrandBeen;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class GrouponBrandAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView logoImage;
		TextView nameText;
		View flagView;
	}

	private Context context;
	private List<GrouponBrandBeen> items;
	/**
	 * -1 means no cell is selected. The field is public, but only setSelectedPosition also redraws
	 * the grid.
	 */
	public int selectedPosition = -1;

	private boolean highlightFirst;

	public GrouponBrandAdapter(Context c, List<GrouponBrandBeen> itmes,boolean highlightFirst) {
		super();
		context = c;
		this.items = itmes;
		this.highlightFirst=highlightFirst;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or a negative position gives null.
		if (items != null && position >= 0)
			return items.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent and attachToRoot false, so layout params come from the grid
			// without the view being added twice.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.groupon_viewpager_grid_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.item_groupon_viewpager_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_groupon_viewpager_tv);
			holder.flagView = convertView
					.findViewById(R.id.item_groupon_viewpager_flag);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 选中状态处理
		if(highlightFirst&&selectedPosition==-1){
			selectedPosition=0;
		}
		if(highlightFirst&&selectedPosition==0){
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.text_red));
		}else{
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.text_color));
		}
		GrouponBrandBeen info = items.get(position);
		// cpp_id must not be null here, or equals throws.
		if (info.cpp_id.equals("0")) {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.logoImage.setVisibility(View.GONE);
		} else {
			ImageDisplayUtils.displayUnscaled(holder.logoImage,
					info.cpp_logo);
			holder.nameText.setVisibility(View.GONE);
			holder.logoImage.setVisibility(View.VISIBLE);
		}
		// The flag's visibility is set on every bind so a recycled cell drops a stale flag.
		if (selectedPosition == position) {
			holder.flagView.setVisibility(View.VISIBLE);
		} else {
			holder.flagView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 设定被選中的位置， 并刷新选中状态
	 * 
	 * @param selectedIndex
	 *            下标
	 */
	public void setSelectedPosition(int selectedIndex) {
		selectedPosition = selectedIndex;
		// notifyDataSetChanged re-runs getView for the visible cells, moving the flag to the new
		// index.
		notifyDataSetChanged();
	}

}
