/*
 * Feeds an array of configuration strings to a GridView, one cell per entry, with the index used
 * as the item id. getView reuses cells through a tagged holder. It translates the coded entries
 * "0a", "1a", "2a" and "-1a" into 无, 选配, 有 and 空, and shows any other string unchanged.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;

/**
 * ClassName: CarSetItemAdapter <br/>
 * @Description: 参数配置GridView适配器
 */
public class CarSetItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Cell values; getCount and getItem read this array directly, so it must be non-null.
	 */
	private String[] datas;

	public CarSetItemAdapter(Context c, String[] datas) {
		inflater = LayoutInflater.from(c);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		// Items have no ids of their own, so the array index serves as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;

		if (convertView == null) {
			entityHolder = new EntityHolder();
			convertView = inflater.inflate(R.layout.car_set_listview_item_item,
					null);

			entityHolder.gridview_item = (TextView) convertView
					.findViewById(R.id.gridview_item);

			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		// equals is called on the entry itself, so a null element throws. Codes must match exactly
		// with the "a" suffix: a bare "0" is shown as "0", not as 无.
		if(datas[position].equals("0a")){
			entityHolder.gridview_item.setText("无");
		}else if(datas[position].equals("1a")){
			entityHolder.gridview_item.setText("选配");
		}else if(datas[position].equals("2a")){
			entityHolder.gridview_item.setText("有");
		}else if(datas[position].equals("-1a")){
			entityHolder.gridview_item.setText("空");
		}else{
			entityHolder.gridview_item.setText(datas[position]);
		}
		
		return convertView;
	}

	private class EntityHolder {
		/** 参数名称 */
		public TextView gridview_item = null;
	}
}
