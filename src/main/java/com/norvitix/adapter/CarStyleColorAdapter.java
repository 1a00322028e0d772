/*
 * Binds a grid of car colour swatches. The constructor works out one swatch height from the screen
 * width, and getView applies it to each recycled cell. Cell 0 always shows a fixed drawable, and
 * every other cell is filled with the colour string of its item.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStyleColor;
import com.norvitix.util.DensityUtil;

import java.util.List;

/**
 * 车款--车色库Adapter(Grid)
 */
public class CarStyleColorAdapter extends SimpleBaseAdapter<CarStyleColor> {
	/**
	 * Shared by every cell; computed once, so it does not follow later changes to the screen
	 * width.
	 */
	private int itemH;// 图片高度
	
	public CarStyleColorAdapter(Context context, List<CarStyleColor> datas) {
		super(context, datas);
		int screenW = LocalApplication.getInstance().screenW; // 屏幕宽度
		// Four columns with five 10dp gaps, then two thirds of the column width, all with integer
		// division; e.g. screenW 1080 and a 30px gap give (1080-150)/4=232, 232/3=77, 77*2=154.
		itemH = ((screenW - DensityUtil.dip2px(context, 10) * 5) / 4) / 3 * 2; // 计算Item高度
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder holder;
		if (convertView == null) {
			holder = new EntityHolder();
			convertView = layoutInflater.inflate(R.layout.car_color_gridview_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.color_gridView_iv_item);
			convertView.setTag(holder);
		} else {
			holder = (EntityHolder) convertView.getTag();
		}
		// 动态设置height属性为宽度的2/3
		if (holder.imageView.getLayoutParams().height != itemH) {
			holder.imageView.getLayoutParams().height = itemH;
		}
		// The item at position 0 is never parsed as a colour.
		if (position == 0) {
			holder.imageView.setBackgroundResource(R.drawable.car_color_bg_all);
		} else {
			// Color.parseColor throws IllegalArgumentException for a string it cannot read, so
			// every item after the first needs a valid colour value.
			holder.imageView.setBackgroundColor(Color.parseColor(datas.get(position).getValue()));
		}
		return convertView;
	}

	private class EntityHolder {
		public ImageView imageView;
	}

}
