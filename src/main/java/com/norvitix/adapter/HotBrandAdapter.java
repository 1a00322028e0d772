/*
 * Shows hot brands as logo-and-name cells. A brand whose image field is "more" gets a built-in
 * icon, and every other brand's logo path is built from its image prefix and id.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class HotBrandAdapter extends BaseAdapter {
	
	private Context context;
	private List<HotBrandBeen> brands;

	public HotBrandAdapter(Context context , List<HotBrandBeen> brands) {
		this.context = context;
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands != null ? brands.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return brands != null && i >=0 ? brands.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		HotBrandViewHolder holder;
        // The recycled view's holder is reused, and both the name and the logo are set on every
        // bind, so no earlier brand shows through.
        if (view ==null){
            view = LayoutInflater.from(context).inflate(R.layout.choose_car_listview_hot_grid_item, parent,false);
            holder = new HotBrandViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.list_item_hot_logo);
            holder.name = (TextView) view.findViewById(R.id.list_item_hot_text);
            view.setTag(holder);
        }else{
            holder = (HotBrandViewHolder) view.getTag();
        }
        HotBrandBeen brand =  brands.get(i);
        holder.name.setText(brand.getName());
        if ("more".equals(brand.getImage()))
            holder.logo.setImageResource(R.drawable.icon_more_spot);
        else
            ImageDisplayUtils.displayUnscaled(holder.logo,brand.getImage()+brand.getId()+"/"+brand.getId()+"_2.png");
		return view;
	}
	
	static class HotBrandViewHolder {
		ImageView logo;
		TextView name;
	}

}
