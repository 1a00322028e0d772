/*
 * Fills grid cells with the names of CarAlibiTag entries, keeping each cell's TextView in a
 * ViewHolder stored as the view's tag; the items list and inflater come from BaseListAdapter.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarAlibiTag;

import java.util.List;

public class AlibiTagAdapter extends BaseListAdapter<CarAlibiTag> {

	public AlibiTagAdapter(Context context, List<CarAlibiTag> items) {
		super(context, items);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new cell is inflated only when there is no recycled view, so reused cells skip
		// findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_alibi_gridview_baditem, null);
			holder.label = (TextView) convertView.findViewById(R.id.car_alibi_gv_item);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position must be inside items' bounds; the label is reset on every bind, so recycled
		// cells never keep an old name.
		holder.label.setText(items.get(position).getName());
		return convertView;
	}
	
	private class ViewHolder {
		public TextView label;
	}
	
}
