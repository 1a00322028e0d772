/*
 * A standalone BaseAdapter that shows SerchQuestion results as rows with the title, the reply
 * count plus 回答, and the creation time. It holds the caller's list and one LayoutInflater built in
 * the constructor. getCount, getItem and getView all index that list directly, and getView
 * recycles rows through a holder stored as each row's tag.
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
import com.norvitix.entity.SerchQuestion;
import com.norvitix.util.TimeFormat;

import java.util.List;

@SuppressLint("InflateParams") public class SerchQuestionAdapter extends BaseAdapter {

	/**
	 * The caller's list, not a copy; it has to be non-null, because getCount calls size on it.
	 */
	private List<SerchQuestion> dataList;
	private LayoutInflater inflater;
	private Context context;

	public SerchQuestionAdapter(List<SerchQuestion> dataList, Context context) {
		// The inflater is built once here and reused by getView for every new row.
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.context = context;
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
		// The row id is simply the position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder = null;
		// Only a new row is inflated and searched by id; a recycled row hands back its holder
		// through getTag.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			// inflate 填充
			convertView = inflater.inflate(
					R.layout.serch_question_item, null);
			entityHolder.title_content = (TextView) convertView
					.findViewById(R.id.title_content);
			entityHolder.title_num = (TextView) convertView
					.findViewById(R.id.title_num);
			entityHolder.title_time = (TextView) convertView
					.findViewById(R.id.title_time);
			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		
		entityHolder.title_content.setText(dataList.get(position).getTitle());
		// The count is followed directly by the suffix; for example, 5 shows as 5回答.
		entityHolder.title_num.setText(dataList.get(position).getReplay_count() + "回答");
		// A null creation time skips formatting, and the time view is not set.
		if (dataList.get(position).getCreate_time() != null) {
			entityHolder.title_time.setText(TimeFormat.stringFromDate(dataList.get(position).getCreate_time())); 
		}
		return convertView;
	}
	
	private class EntityHolder {
		public TextView title_content;
		public TextView title_num;
		public TextView title_time;
	}

}
