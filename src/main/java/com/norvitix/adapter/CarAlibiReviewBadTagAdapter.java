/*
 * Shows each review tag's name in a cell inflated from the review bad-tag grid item layout,
 * inflating only when no recycled view is offered and otherwise reusing the holder stored in the
 * view's tag.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarAlibiReviewTag;

import java.util.List;

/**
 * 口碑评价模块某个标签适配器
 */
public class CarAlibiReviewBadTagAdapter extends SimpleBaseAdapter<CarAlibiReviewTag> {

    public CarAlibiReviewBadTagAdapter(Context c, List<CarAlibiReviewTag> datas) {
        super(c, datas);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntityHolder entityHolder;
        if (convertView == null) {
            entityHolder = new EntityHolder();
            // Because the parent is null, the XML root's layout parameters are not applied; the
            // lint warning for this is suppressed above.
            convertView = layoutInflater.inflate(R.layout.car_alibi_review_gridview_bad_item, null);
            entityHolder.car_alibi_review_gv_item = (TextView) convertView.findViewById(R.id.car_alibi_review_gv_item);
            convertView.setTag(entityHolder);
        } else {
            // A recycled view already carries the holder set when it was first inflated, so
            // findViewById is skipped.
            entityHolder = (EntityHolder) convertView.getTag();
        }
        // The text is overwritten on every bind, so a reused cell does not keep an earlier tag's
        // name.
        entityHolder.car_alibi_review_gv_item.setText(datas.get(position).getName());

        return convertView;
    }

    private class EntityHolder {
        public TextView car_alibi_review_gv_item;
    }
}
