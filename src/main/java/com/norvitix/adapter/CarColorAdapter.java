/*
 * Binds car body colours to grid cells: each cell's height is fixed from the screen width at
 * construction, its background is painted from the colour value, and only the item named 全部 gets
 * visible text.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStyleColor;
import com.norvitix.util.DensityUtil;

import java.util.List;

/**
 * 车的颜色列表适配器
 * 
 */
public class CarColorAdapter extends BaseListAdapter<CarStyleColor> {
    // 该列表项的高度：(屏幕宽度 - 5个10dp间距)/4 * 2/3
    private int itemSize;

	public CarColorAdapter(Context context, List<CarStyleColor> list) {
		super(context, list);
        LocalApplication app = LocalApplication.getInstance();
        // Integer math truncates at each step; e.g. a 1080 px screen with 10 dp = 30 px gives
        // (1080 - 150) / 4 = 232, then / 3 = 77, then * 2 = 154.
        itemSize = (app.screenWidth - DensityUtil.dip2px(context,10.0F)*5)/4/3*2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ColorViewHolder holder;

		if (view == null) {
			holder = new ColorViewHolder();
			view = inflater.inflate(R.layout.car_color_gridview_item, null);
			holder.label = (TextView) view
					.findViewById(R.id.color_gridView_iv_item);
			view.setTag(holder);
		} else {
			holder = (ColorViewHolder) view.getTag();
		}

        // Recycled cells keep their layout params, so the height is only written when it differs.
        if(holder.label.getLayoutParams().height != itemSize){
            holder.label.getLayoutParams().height = itemSize;
        }


        holder.label.setGravity(Gravity.CENTER);
        holder.label.setTextSize(16f);
		CarStyleColor item = items.get(position);

		if ("全部".equals(item.getName())) {
			holder.label.setText("全部");
		} else {
			holder.label.setText("");
		}

		// A value is accepted with or without a leading #, since the # is added when missing; a
		// null or empty value leaves the cell transparent.
		if (item.getValue() != null && !item.getValue().equals("")) {
            if(item.getValue().startsWith("#")){
                holder.label.setBackgroundColor(Color.parseColor(item.getValue()));
            }else{
                holder.label.setBackgroundColor(Color.parseColor("#" + item.getValue()));
            }
		} else {
			holder.label.setBackgroundColor(Color.TRANSPARENT);
		}

		return view;
	}

	private class ColorViewHolder {
		public TextView label;
	}
}
