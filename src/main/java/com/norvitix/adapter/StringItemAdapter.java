/*
 * Renders one comparison row's values as centered TextViews inside a grid. Each cell is built in
 * code at a fixed size taken from the car_item_setting dimensions. Each bind colors the cell gray
 * when all values in the row match and red when any value differs. It then shows either a label
 * for a coded value or the raw string.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;

/**
 * @Description: 对比界面，配置项目每项的Adapter
 */
public class StringItemAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private String[] items;
	private int itemWidth;
	private int itemHeight;

	public StringItemAdapter(Context context, String[] items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		itemWidth = context.getResources().getDimensionPixelSize(R.dimen.car_item_setting_w);
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.car_item_setting_h);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			TextView textView = new TextView(context);
			convertView = textView;
			textView.setTextSize(14.0f);
			textView.setTextColor(Color.parseColor("#4F4F4F"));
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.car_set_item_item_border);
			// AbsListView.LayoutParams is used because the cell is placed inside a GridView.
			textView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			holder.label = textView;
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Counts the values equal to items[0], recomputed for every cell. For ["A", "A", "B"] the
		// count is 2 of 3, so every cell in that row turns red.
		int length = items.length;
		int count = 0;
		for(int i=0; i<length; i++){
			if(items[0].equals(items[i])){
				count++;
			}
		}
		if(count==length){
			holder.label.setTextColor(Color.parseColor("#4F4F4F"));
		}
		else{
			holder.label.setTextColor(Color.parseColor("#c40000"));
		}
		// Coded values map to labels: "0a" shows 无 (none), "1a" shows 选配 (optional), "2a" shows 有
		// (present), and "-1a" shows 空 (empty). Any other string is shown as it is.
		if(items[position].equals("0a")){
			holder.label.setText("无");
		}else if(items[position].equals("1a")){
			holder.label.setText("选配");
		}else if(items[position].equals("2a")){
			holder.label.setText("有");
		}else if(items[position].equals("-1a")){
			holder.label.setText("空");
		}else{
			holder.label.setText(items[position]);	
		}
		

		return convertView;
	}

	private class ItemHolder {
		public TextView label;
	}
}
