/*
 * Shows a list of SelectListBean names, each with an icon that is checked when the name equals the
 * name given at construction. No method changes selectedName, so the checked row stays fixed for
 * the adapter's lifetime. When selectedName is "品牌", the first row is checked as well.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SelectListBean;

import java.util.List;

/**
 * 选择列表适配器，勾选与当前名称相同的项
 */
public class SelectListAdapter extends BaseAdapter {

    private Context context;
    private List<SelectListBean> items;
    /**
     * Compared with equals in every getView call, so it must be non-null.
     */
    private String selectedName;

    public SelectListAdapter(Context context, List<SelectListBean> items, String name) {
        this.context = context;
        this.items = items;
        selectedName = name;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SelectViewHolder();
            // Inflates only when no recycled view is given; the icon and name views are cached in
            // the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_list_dialog, parent, false);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.item_select_list_dialog_image);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_select_list_dialog_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectViewHolder) convertView.getTag();
        }
        SelectListBean item = items.get(position);
        viewHolder.nameText.setText(item.name);
        // Both branches set an icon, so a recycled row never keeps the previous row's check mark.
        if(selectedName.equals(item.name)){
            viewHolder.checkIcon.setImageResource(R.drawable.icon_checked);
        }else{
            viewHolder.checkIcon.setImageResource(R.drawable.icon_check_agreement);
        }
        // Runs after the name test and overrides it, so row 0 is checked whenever selectedName is
        // "品牌", even if its own name differs. Other rows can still be checked by an exact name
        // match.
        if(selectedName.equals("品牌") && position == 0){
            viewHolder.checkIcon.setImageResource(R.drawable.icon_checked);
        }

        return convertView;
    }


    static class SelectViewHolder {
        ImageView checkIcon;
        TextView nameText;
    }
}
