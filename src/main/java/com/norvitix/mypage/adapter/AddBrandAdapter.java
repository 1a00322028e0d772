/*
 * Turns a list of brand entries into rows showing the brand name and the sub-brand text. Each
 * row's delete area reports that row's entry to BrandActionListener. Rows are recycled through a
 * BrandViewHolder kept in the view tag. The list reference passed in is kept as the adapter's
 * data.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AddBrandBeen;

import java.util.List;

/**
 * 添加品牌列表的适配器
 *
 */
public class AddBrandAdapter extends BaseAdapter {
	private Context context;
	private List<AddBrandBeen> brands;
	private BrandActionListener listener;

	public AddBrandAdapter(Context context,
			List<AddBrandBeen> brands, BrandActionListener listener) {
		this.context = context;
		this.brands = brands;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return brands != null ? brands.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a negative position; a position past the end still goes
		// to List.get.
		return brands != null && position >= 0 ? brands
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BrandViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_brand_list, parent, false);
			holder = new BrandViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_add_brand_name);
			holder.childBrandText = (TextView) convertView.findViewById(R.id.item_add_brand_child_brand);
			// updateLayout is looked up and kept in the holder but gets no listener in this
			// adapter.
			holder.updateLayout = (RelativeLayout) convertView.findViewById(R.id.item_add_brand_update);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.item_add_brand_delete);
			convertView.setTag(holder);
		} else {
			holder = (BrandViewHolder) convertView.getTag();
		}

		// Indexes the list directly, so this relies on getCount having reported it non-null and
		// large enough.
		final AddBrandBeen brand = brands.get(position);
		holder.nameText.setText(brand.brand);
		// The literal text "null" is treated like an empty value. Sub-brands come joined by "、",
		// so a name that holds a "-" shows whole.
		if (!TextUtils.isEmpty(brand.child_brand) && !brand.child_brand.equals("null"))
			holder.childBrandText.setText(brand.child_brand);
		else
			holder.childBrandText.setText("");
		// The listener is set again on each bind, so a recycled row reports the brand it currently
		// shows; listener must be non-null.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onBrandAction(brand);
			}
		});
		return convertView;
	}

	static class BrandViewHolder {
		TextView nameText;
		TextView childBrandText;
		RelativeLayout updateLayout;
		RelativeLayout deleteLayout;
	}

	public interface BrandActionListener {
		void onBrandAction(AddBrandBeen brand);
	}
}
