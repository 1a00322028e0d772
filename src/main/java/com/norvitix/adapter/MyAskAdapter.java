/*
 * Shows a list of MyWenDa entries using the same row layout as the answers list, one row each with
 * title, reply count and formatted creation time. The constructor keeps the list, and getView
 * fills rows from it by position.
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
import com.norvitix.entity.MyWenDa;
import com.norvitix.util.TimeFormat;

import java.util.List;

/**
 * 我的提问
 * 
 */
@SuppressLint("InflateParams")
public class MyAskAdapter extends  BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held as passed in, not copied, so changes to the caller's list show in rows drawn
	 * afterwards.
	 */
	private List<MyWenDa> dataList;

	private class EntityHolder {
		public TextView title_content;
		public TextView title_num;
		public TextView title_time;
	}

	public MyAskAdapter(List<MyWenDa> dataList, Context context) {
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;
		// A null convertView means a new row is inflated and its views cached in a holder; a
		// recycled row's holder comes back from its tag.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			convertView = inflater.inflate(R.layout.fragment_self_myask_item, null);
			entityHolder.title_content = (TextView) convertView.findViewById(R.id.title_content);
			entityHolder.title_num = (TextView) convertView.findViewById(R.id.title_num);
			entityHolder.title_time = (TextView) convertView.findViewById(R.id.title_time);
			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		entityHolder.title_content.setText(dataList.get(position).getTitle());
		// The reply count is shown with the suffix "回答".
		entityHolder.title_num.setText(dataList.get(position).getReplay_count()+"回答");
		entityHolder.title_time.setText(TimeFormat.stringFromDate(dataList.get(position).getCreate_time()));
		
		return convertView;
	}

}
