/*
 * Feeds a grid of chosen cars with one trailing add slot while fewer than four cars are chosen.
 * getCount adds the slot, and getView fills positions 0 to 3 with either a car's image and name or
 * the add placeholder. Taps on a row's delete icon go to OnPictureDeleteListener with that row's
 * position. The car list is shared with the caller, which owns every change to it.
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

public class AddVoteCarAdapter extends BaseAdapter {

	/**
	 * Held by reference and only read here; the caller adds and removes cars.
	 */
	private List<AddAutoCar> cars;
	private Context mContext;
	private OnPictureDeleteListener listener;

	public AddVoteCarAdapter(Context context, List<AddAutoCar> cars, OnPictureDeleteListener listener) {
		this.mContext = context;
		this.cars = cars;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Example: with 2 cars the count is 3, and position 2 is the add slot. With 4 or more cars
		// no slot is added, and a null list shows nothing.
		if (this.cars == null) {
			return 0;
		} else if (cars.size() < 4) {
			return cars.size() + 1;
		} else {
			return cars.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// The add slot's position equals cars.size(), so it yields null here like any other
		// out-of-range position.
		if (this.cars == null || position < 0 || position >= cars.size()) {
			return null;
		} else {
			return cars.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureViewHolder holder;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_add_vote_picture, parent, false);
			holder = new PictureViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_my_vote_image);
			holder.bgView = (ImageView) convertView
					.findViewById(R.id.item_my_vote_bg);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_my_vote_name);
			holder.deleteView = (ImageView) convertView
					.findViewById(R.id.item_my_vote_delete);
			convertView.setTag(holder);
		} else {
			holder = (PictureViewHolder) convertView.getTag();
		}

		if (position < 4) {
			holder.deleteView.setVisibility(View.VISIBLE);
			// A position below cars.size() is a chosen car. The position equal to it is the add
			// slot, which hides the delete icon and shows the background view in place of the
			// image.
			if (position < cars.size()) {
				ImageDisplayUtils.displayUnscaled(holder.imageView,
						this.cars.get(position).img);
				holder.nameView.setText(this.cars.get(position).cpp_DName);

				holder.nameView.setTextColor(mContext.getResources().getColor(
						R.color.text_break));
				holder.bgView.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setImageBitmap(null);
				holder.deleteView.setVisibility(View.GONE);
				holder.nameView.setText("添加投票车型");
				holder.nameView.setTextColor(mContext.getResources().getColor(
						R.color.hint_color));
				holder.imageView.setImageResource(R.drawable.icon_addvotepic);
				holder.bgView.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
			}
		}
		// Reattached on every bind so that a recycled row reports its current position. The
		// listener is called without a null check, so one must be supplied.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDeleteItem(position);
			}
		});
		return convertView;
	}

	static class PictureViewHolder {
		ImageView imageView;
		ImageView bgView;
		TextView nameView;
		ImageView deleteView;
	}
	public interface OnPictureDeleteListener {
		public void onDeleteItem(int position);
	}

}
