/*
 * Fills a post's picture grid from a list of image URLs and opens the full-screen viewer on tap.
 * Each cell loads a resized variant of its URL, while the viewer receives every original URL, with
 * the tapped position as its start index.
 */
package com.norvitix.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CirclePictureAdapter extends BaseAdapter {

    private Context context;
    private List<String> pictures;

    public CirclePictureAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return pictures != null && i >= 0 ? pictures.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_gridview, parent, false);
            holder = new PictureViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_circle_gridview_image);
            convertView.setTag(holder);
        }else{
            holder = (PictureViewHolder) convertView.getTag();
        }

        // The cell loads the URL with "_6." replaced by "_w210.", so "p/a_6.jpg" becomes
        // "p/a_w210.jpg". A URL without "_6." loads unchanged.
        ImageDisplayUtils.displayUnscaled(holder.image,pictures.get(position).replace("_6.","_w210."));
        // Set again on each bind so the captured position belongs to this cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole grid is wrapped into CarStylePicture items in order, so the index
                // passed below points at this cell's picture.
                ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
                for (String picture : pictures) {
                    CarStylePicture pic = new CarStylePicture();
                    pic.setUrl(picture);
                    list.add(pic);
                }

                Intent intent = new Intent();
                intent.setClass(context, ImageScanAction.class);
                intent.putExtra("index", position);
                intent.putExtra("list", list);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class PictureViewHolder {
        ImageView image;
    }
}
