/*
 * Binds QuestionWeijiejue entries to rows showing the title, the reply count followed by 回答, and
 * the creation time formatted by TimeFormat. Rows come from the inherited datas list and are
 * inflated with the inherited layoutInflater, and views are reused through a holder kept in each
 * row's tag.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.QuestionWeijiejue;
import com.norvitix.util.TimeFormat;

import java.util.List;

public class Question1Adapter extends SimpleBaseAdapter<QuestionWeijiejue> {

	public Question1Adapter(Context c, List<QuestionWeijiejue> datas) {
		super(c, datas);
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder = null;
		// A new row is inflated and its three text views are looked up once; recycled rows return
		// their holder through getTag.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			// inflate 填充
			convertView = layoutInflater.inflate(
					R.layout.fragment_question_weijiejue_item2, null);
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
		
		entityHolder.title_content.setText(datas.get(position).getTitle());
		// The count is followed directly by the suffix; for example, 3 shows as 3回答.
		entityHolder.title_num.setText(datas.get(position).getReplay_count() + "回答");
		// TimeFormat is called only with a non-null creation time; otherwise the time view is not
		// set.
		if (datas.get(position).getCreate_time() != null) {
			entityHolder.title_time.setText(TimeFormat.stringFromDate(datas.get(position).getCreate_time())); 
		}
		return convertView;
	}
	
	private class EntityHolder {
		public TextView title_content;
		public TextView title_num;
		public TextView title_time;
	}
	
}
