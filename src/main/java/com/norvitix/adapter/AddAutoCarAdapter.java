/*
 * Backs a list of AddAutoCar entries, each row showing the car's image from car.img and its
 * cpp_DName, with a delete icon that hands the row's position to the OnCarDeleteListener given at
 * construction. The adapter only reports the tap; removing the entry and refreshing the list are
 * left to the listener.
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
import com.norvitix.entity.AddAutoCar;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class AddAutoCarAdapter extends BaseAdapter {
	
	private Context context;
	private List<AddAutoCar> cars;
	private OnCarDeleteListener listener;
	
	/**
	 * The list is kept by reference, so later changes to it appear once the list redraws. The
	 * listener must be non-null, because the delete click calls it directly.
	 */
	public AddAutoCarAdapter(Context context, List<AddAutoCar> cars , OnCarDeleteListener listener) {
		this.context = context;
		this.cars = cars;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return cars != null ? cars.size() : 0;
	}

	@Override
	public Object getItem(int i) {
        // A negative index returns null, but an index at or past the list size still throws from
        // List.get.
        return cars != null && i >=0 ? cars.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		AddAutoCarViewHolder holder;
		if (view ==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_add_auto_talking_choose_car, parent,false);
            holder = new AddAutoCarViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.item_add_auto_talking_choose_car_image);
            holder.deleteButton = (ImageView) view.findViewById(R.id.item_auto_talking_choose_car_delete);
            holder.name = (TextView) view.findViewById(R.id.item_auto_talking_choose_car_name);
            view.setTag(holder);
        }else{
            holder = (AddAutoCarViewHolder) view.getTag();
        }
		
        AddAutoCar car =  cars.get(position);
        ImageDisplayUtils.displayUnscaled(holder.image, car.img);
        holder.name.setText(car.cpp_DName);
        // A fresh listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(position);
			}
		});
		return view;
	}
	
	/**
	 * Receives the position of the row whose delete icon was tapped.
	 */
	public interface OnCarDeleteListener {
		public void onDelete(int i);
	}
	
	static class AddAutoCarViewHolder {
		ImageView image;
		ImageView deleteButton;
		TextView name;
	}

}
