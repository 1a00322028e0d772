/*
 * Binds SaleCounselorBean entries to rows that show a name, a phone number and an avatar loaded
 * through ImageDisplayUtils.displayAvatar. getItem and getView both read entries through
 * getSaleCounselor. Rows are reused through a SaleCounselorViewHolder kept in each row's tag.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SaleCounselorBean;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SaleCounselorAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * The constructor replaces this empty list with the argument, so the field is null if null is
	 * passed; getCount handles that case.
	 */
	private List<SaleCounselorBean> counselors = new ArrayList<SaleCounselorBean>();
	
	public SaleCounselorAdapter(Context context,List<SaleCounselorBean> counselorBean) {
		this.context = context;
		counselors = counselorBean;
	}
	
	@Override
	public int getCount() {
		// A null list means zero rows.
		return counselors == null ? 0 : counselors.size();
	}
	
	public SaleCounselorBean getSaleCounselor(int position){
		// Has no bounds or null check, so position must lie within the list.
		return counselors.get(position);		
	}
	
	
	@Override
	public Object getItem(int position) {
		return getSaleCounselor(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SaleCounselorViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_sale_counselor, null);
			viewHolder = new SaleCounselorViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_saler_pic);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_saler_name);
			viewHolder.phoneView = (TextView) convertView
					.findViewById(R.id.tv_phone_nummber);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SaleCounselorViewHolder) convertView.getTag();
		}
		SaleCounselorBean info = getSaleCounselor(position);
		// Logs each bound entry at error level under the tag haha.
		Log.e("haha", "info == "+info);
		viewHolder.nameView.setText(info.name);
		viewHolder.phoneView.setText(info.phone);
		// The avatar is set on every bind, so a recycled row shows the current entry's image.
		ImageDisplayUtils.displayAvatar(viewHolder.imageView,
				info.image);
		return convertView;
	}

	private class SaleCounselorViewHolder {
		TextView nameView;
		TextView phoneView;
		ImageView imageView;
	}

}
