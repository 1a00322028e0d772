/*
 * Binds Question entries to rows showing the title, the reply count with 回答, the reply time and
 * the reply content. It draws from the inherited datas list and layoutInflater, as
 * Question1Adapter does, but inflates a layout with a fourth text view for the answer. Its time
 * comes from getReplay_time, not from a creation time.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.Question;
import com.norvitix.util.TimeFormat;

import java.util.List;

public class QuestionAdapter extends SimpleBaseAdapter<Question> {

	public QuestionAdapter(Context c, List<Question> datas) {
		super(c, datas);

	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder = null;
		// Holder lookups run only for freshly inflated rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			// inflate 填充
			convertView = layoutInflater.inflate(
					R.layout.fragment_question_yijiejue_item2, null);
			entityHolder.title_content = (TextView) convertView
					.findViewById(R.id.title_content);
			entityHolder.title_num = (TextView) convertView
					.findViewById(R.id.title_num);
			entityHolder.title_time = (TextView) convertView
					.findViewById(R.id.title_time);
			entityHolder.answer_content = (TextView) convertView
					.findViewById(R.id.answer_content);
			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		
		entityHolder.title_content.setText(datas.get(position).getTitle());
		entityHolder.title_num.setText(datas.get(position).getReplay_count() + "回答");
		// TimeFormat is called only when the reply time is non-null.
		if (datas.get(position).getReplay_time() != null) {
			entityHolder.title_time.setText(TimeFormat.stringFromDate(datas.get(position).getReplay_time())); 
		}
		// The answer text is set on every bind, unlike the time, which is skipped when missing.
		entityHolder.answer_content.setText(datas.get(position).getReplay_content());
		
		return convertView;
	}
	
	private class EntityHolder {
		public TextView title_content;
		public TextView title_num;
		public TextView title_time;
		public TextView answer_content;
	}
	
}
