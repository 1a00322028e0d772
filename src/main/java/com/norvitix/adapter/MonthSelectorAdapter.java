/*
 * Binds a list of month labels to list rows and colors each row from two pieces of state: the
 * highlighted position and an optional limit cutoff. getView reuses rows through a ViewHolder
 * stored as the view tag. The constructor derives the first highlighted position from the 1-based
 * count. setSelection replaces the highlight state and calls notifyDataSetChanged so the visible
 * rows are redrawn. The grey limit color is applied after the highlight colors, so it also
 * overrides the white text of a highlighted row that lies past the cutoff.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;

import java.util.List;

public class MonthSelectorAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    //月份选择是否加限制
    private boolean hasLimit;
    //默认选中的第几项（从1开始）
    private int count;
    //有限制时，第limit项之后的字体为灰色
    private int limit;

    //标签本身
    static class ViewHolder {
        TextView monthText;
    }

    private int selectedIndex;
    private boolean highlightSelected;

    public MonthSelectorAdapter(Context context, List<String> items, boolean hasLimit, int count, int limit, boolean highlightSelected) {
        this.context = context;
        this.items = items;
        this.hasLimit = hasLimit;
        this.count = count;
        this.limit = limit;
        // count is 1-based and selectedIndex is a 0-based position, so count 3 highlights position
        // 2. A count of 0 gives -1, which matches no row.
        this.selectedIndex = count - 1;
        this.highlightSelected = highlightSelected;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or a negative position returns null instead of reaching List.get.
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthSelectorAdapter.ViewHolder viewHolder;
        //首次加载
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_month_selector_item, parent, false);
            viewHolder = new MonthSelectorAdapter.ViewHolder();
            viewHolder.monthText = (TextView) convertView.findViewById(R.id.pop_month_selector_month);

            //设置标签
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MonthSelectorAdapter.ViewHolder) convertView.getTag();
        }
        //取出数据
        viewHolder.monthText.setText(items.get(position));
        // Background and text color are set in every branch because a recycled row still carries
        // the colors of the item it showed before.
        if (highlightSelected) {
            if (selectedIndex == position) {
                convertView.setBackgroundResource(R.color.red);
                viewHolder.monthText.setTextColor(Color.WHITE);
            } else {
                convertView.setBackgroundResource(R.drawable.line_two);
                viewHolder.monthText.setTextColor(Color.BLACK);
            }
        } else {
            convertView.setBackgroundResource(R.drawable.line_two);
            viewHolder.monthText.setTextColor(Color.BLACK);
        }
        // position > limit - 1 means the 1-based item number exceeds limit. For example, limit 5
        // greys positions 5 and up, which is the sixth label onward.
        if (hasLimit && position > limit - 1) {
            viewHolder.monthText.setTextColor(context.getResources().getColor(R.color.hint_color));
        }
        return convertView;
    }

    /**
     * selectedIndex here is a 0-based position, unlike the 1-based count taken by the constructor.
     */
    public void setSelection(boolean highlight, int selectedIndex) {
        this.highlightSelected = highlight;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
