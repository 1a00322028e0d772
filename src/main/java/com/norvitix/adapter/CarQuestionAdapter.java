/*
 * Binds a list of CarQuestion entries to question rows showing the title, the reply count and the
 * reply time. getView inflates the row layout only when no recycled view is supplied, and caches
 * the row's child views in an EntityHolder stored as the view's tag. On every call it rebinds all
 * text from datas at the given position. The answer-content container in each row is always
 * hidden.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarQuestion;
import com.norvitix.util.TimeFormat;

import java.util.List;

/**
 * ClassName:CarQuestionAdapter <br/>
 * Function: 详解问答页面内容. <br/>
 */
public class CarQuestionAdapter extends SimpleBaseAdapter<CarQuestion> {

	public CarQuestionAdapter(Context c, List<CarQuestion> datas) {
		super(c, datas);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;

		// A recycled convertView already carries its holder as its tag, so inflation and the
		// findViewById lookups run only once per physical row.
		if (convertView == null) {
			entityHolder = new EntityHolder();
			convertView = layoutInflater.inflate(
					R.layout.fragment_question_yijiejue_item2, null);

			entityHolder.title_content = (TextView) convertView
					.findViewById(R.id.title_content);
			entityHolder.title_num = (TextView) convertView
					.findViewById(R.id.title_num);
            entityHolder.title_time = (TextView) convertView
                    .findViewById(R.id.title_time);
			entityHolder.norvitix_ll_frqa_content = (LinearLayout) convertView
					.findViewById(R.id.norvitix_ll_frqa_content);
			

			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		entityHolder.title_content.setText(datas.get(position).getTitle());
		// The count is concatenated with the unit suffix, so a count of 3 is shown as "3回答".
		entityHolder.title_num.setText(datas.get(position).getReplay_count() + "回答");
        // Reply time is a boxed value and may be null. Rows without it clear the time field.
        if (datas.get(position).getReplay_time()!=null){
            // longValue unboxes the reply time, which is safe here only because the null check
            // above has passed.
            entityHolder.title_time.setText(TimeFormat.stringFromDate(datas.get(position).getReplay_time().longValue()));//回答时间
        } else {
            entityHolder.title_time.setText("");
        }

		// The container is set to GONE on every bind, recycled rows included, so no row in this
		// list ever shows its answer content.
		entityHolder.norvitix_ll_frqa_content.setVisibility(View.GONE);
		return convertView;
	}

	private class EntityHolder {
		/** 提问标题 */
		public TextView title_content = null;
		/** 提问回复条数 */
		public TextView title_num = null;

        /** 提问回复时间 */
        public TextView title_time = null;

		/** 这个组的回答内容 */
		public LinearLayout norvitix_ll_frqa_content = null;
	}
}
