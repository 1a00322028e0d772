/*
 * Shows each tag's name in a cell inflated from the bad-tag grid item layout, inflating only when
 * no recycled view is offered and otherwise reusing the holder stored in the view's tag.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarAlibiTag;

import java.util.List;

/**
 * 口碑评价模块某个标签适配器
 */
public class CarAlibiBadTagAdapter extends SimpleBaseAdapter<CarAlibiTag> {

    public CarAlibiBadTagAdapter(Context c, List<CarAlibiTag> datas) {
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
            convertView = layoutInflater.inflate(R.layout.car_alibi_gridview_baditem, null);
            entityHolder.car_alibi_gv_item = (TextView) convertView.findViewById(R.id.car_alibi_gv_item);
            convertView.setTag(entityHolder);
        } else {
            entityHolder = (EntityHolder) convertView.getTag();
        }
        // Runs for new and recycled cells alike, so a reused cell never keeps the name of the tag
        // it showed before.
        entityHolder.car_alibi_gv_item.setText(datas.get(position).getName());

        return convertView;
    }

    private class EntityHolder {
        public TextView car_alibi_gv_item;
    }
}
