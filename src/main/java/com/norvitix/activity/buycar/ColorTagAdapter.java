/*
 * Turns each FlagColorBean in a list into a tag view for a flow layout, showing the color's name;
 * the list is also passed to the TagAdapter superclass.
 */
package com.norvitix.activity.buycar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.FlagColorBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 颜色适配器
 */

public class ColorTagAdapter extends TagAdapter<FlagColorBean> {

    private Context context;
    private List<FlagColorBean> colors;

    public ColorTagAdapter(Context context, List<FlagColorBean> colors) {
        super(colors);
        this.context = context;
        this.colors = colors;
    }


    @Override
    public View getView(FlowLayout parent, int position, FlagColorBean color) {
        // A fresh view is inflated for every tag, because this method is given no view to recycle.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_select_color, parent, false);
        TextView colorText = (TextView) convertView.findViewById(R.id.item_select_color_color);
        colorText.setText(color.name);

        return convertView;
    }
}
