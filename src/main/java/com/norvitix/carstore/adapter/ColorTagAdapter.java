/*
 * Supplies a flow-layout tag view for each color in a list: each getView call inflates a fresh
 * item view, writes the color's name as text and paints a swatch from its value. The list given to
 * the constructor is handed to the TagAdapter superclass and also kept in a field.
 */
package com.norvitix.carstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarStyleDetailBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColorTagAdapter extends TagAdapter<CarStyleDetailBean.ColorsBean>
{
    private Context context;
    private List<CarStyleDetailBean.ColorsBean> colors = new ArrayList<>();

    public ColorTagAdapter(Context context, List<CarStyleDetailBean.ColorsBean> colors)
    {
        super(colors);
        this.context = context;
        this.colors = colors;
    }
    @Override
    public View getView(FlowLayout parent, int position, CarStyleDetailBean.ColorsBean bean)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.gridviw_color_item,parent,false);
        TextView view_color = (TextView)view.findViewById(R.id.view_color);
        TextView tv_color_des = (TextView)view.findViewById(R.id.tv_color_des);
        LinearLayout ll_bianxian = (LinearLayout)view.findViewById(R.id.ll_bianxian);
        tv_color_des.setText(bean.color);
        // The stored value has no leading '#', so one is added here; Color.parseColor accepts
        // #RRGGBB or #AARRGGBB and throws IllegalArgumentException for anything else, including an
        // empty value.
        view_color.setBackgroundColor(Color.parseColor("#"+bean.value));
        return view;
    }
}
