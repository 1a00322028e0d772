/*
 * Shows the chosen CarShopTitleItemBean filters as a RecyclerView of labels, each with its own
 * delete button. Each label shows the bean's key. Pressing delete hands the row's position and
 * bean to OnLabelDeleteListener, and any removal or refresh is left to that listener.
 */
package com.norvitix.selectcar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarShopTitleItemBean;

import java.util.ArrayList;
import java.util.List;

public class CarShopLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<CarShopTitleItemBean> items = new ArrayList<CarShopTitleItemBean>();
	private OnLabelDeleteListener deleteListener;

	public CarShopLabelAdapter(Context context, List<CarShopTitleItemBean> items, OnLabelDeleteListener listener) {
		this.context = context;
		this.items = items;
		this.deleteListener = listener;
	}
	
	public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the root's layout params from the XML are not applied by
		// this call.
		View convertView = View.inflate(context, R.layout.car_shop_label_list, null);
		return new ViewHolder(convertView);
	}

	public void bindViewHolder(ViewHolder holder, final int position) {
		holder.label.setText(items.get(position).key);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bind-time position is used to read items again at click time, so the list
				// must still hold that index when the button is pressed.
				deleteListener.onDelete(position,items.get(position));
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView label;
		LinearLayout deleteButton;
		public ViewHolder(View view) {
			super(view);
			label = (TextView) view.findViewById(R.id.tv_car_shop_label_des);
			deleteButton = (LinearLayout) view.findViewById(R.id.ll_label_delete);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public interface OnLabelDeleteListener{
		public void onDelete(int position,CarShopTitleItemBean bean);
	}
}
