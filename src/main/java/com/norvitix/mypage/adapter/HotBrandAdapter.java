/*
 * Supplies a list or grid with one cell per HotBrandBeen, showing the brand's name and a logo
 * whose address is built from the brand's image prefix and id. getCount and getItem accept a null
 * list, reporting zero items and returning null. getView reuses recycled cells through a
 * ViewHolder kept in the view's tag, so the two child views are looked up only once per inflated
 * cell.
 */
package com.norvitix.mypage.adapter;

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

    public HotBrandAdapter(Context context, List<HotBrandBeen> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands != null ? brands.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position or a null list yields null instead of reaching List.get.
        return position >= 0 && brands != null ? brands.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only matches the same brand while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params to the
            // cell without adding it; the list view attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.selectvehicle_listview_hot_grid_item, parent, false);

            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.list_item_hot_logo);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_hot_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for fresh and recycled cells alike, so a reused cell always shows the brand
        // at this position.
        HotBrandBeen brand = brands.get(position);
        holder.name.setText(brand.name);
        // Logo URL: <image base><id>/<id>_2.png
        ImageDisplayUtils.displayUnscaled(holder.logo, brand.image + brand.id + "/" + brand.id + "_2.png");
        return convertView;
    }

    static class ViewHolder {
        ImageView logo;
        TextView name;
    }
}
