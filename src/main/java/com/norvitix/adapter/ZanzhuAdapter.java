/*
 * Shows a grid of SaleZanzhu images with rounded corners, one picture per cell. Rows are reused
 * through a holder in the view's tag, and each bind loads the entry's image URL into that cell.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.norvitix.entity.SaleZanzhu;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class ZanzhuAdapter extends BaseAdapter {

    private Context context;
    private List<SaleZanzhu> zanzhuList;

    public ZanzhuAdapter(Context context, List<SaleZanzhu> list) {
        this.context = context;
        this.zanzhuList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return zanzhuList == null ? 0 : zanzhuList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this method reads the list without checking for null, and any
        // out-of-range position throws from List.get.
        return zanzhuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            // The cell is inflated without a parent, so the layout's root layout parameters are
            // not applied and the grid gives the cell its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_saleinfo_gv_item, null);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Each bind loads the image again with a corner radius of 5, so a recycled cell does not
        // keep its old picture.
        ImageDisplayUtils.displayRoundedWithRadius(holder.imageView, zanzhuList.get(position).image, 5);

        return convertView;
    }

    /**
     * Caches the single ImageView of a cell.
     */
    private class ImageViewHolder {
        private ImageView imageView;
    }
}
