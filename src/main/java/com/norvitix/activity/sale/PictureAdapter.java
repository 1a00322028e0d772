/*
 * Feeds sale picture thumbnails to a list view, one per SaleDetailPictureBeen, each sized to about
 * half the screen width at a 3:2 ratio. Tapping any item copies every picture URL into a
 * CarStylePicture list and opens the picture story screen at the tapped index.
 */
package com.norvitix.activity.sale;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.activity.PictureStoriesAction;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.SaleDetailPictureBeen;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

    private Context context;
    private List<SaleDetailPictureBeen> pictures;

    public PictureAdapter(Context context, List<SaleDetailPictureBeen> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for any items in that case.
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a negative position; a position at or past the end still
        // throws from get.
        return pictures != null && position >= 0 ? pictures.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder on recycled views so findViewById runs only when a row is first
        // inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sale_picture, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_sale_picture_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SaleDetailPictureBeen been = pictures.get(position);

        ImageDisplayUtils.displayUnscaled(holder.imageView, been.url);

        // Width is half the screen minus 18dp in pixels, and height is width / 3 * 2 with integer
        // division. If screenWidth is 1080 and dip2px gives 54, width = 540 - 54 = 486 and height
        // = 162 * 2 = 324. These params need the image's parent in item_sale_picture to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LocalApplication.getInstance().screenWidth / 2 - DensityUtil.dip2px(context, 18.0F), (LocalApplication.getInstance().screenWidth / 2 - DensityUtil.dip2px(context, 18.0F)) / 3 * 2);

        holder.imageView.setLayoutParams(layoutParams);

        // The listener is replaced on every bind, so a recycled view opens its current position,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PictureStoriesAction.class);
                intent.putExtra("index", position);
                // Only the url is copied, and the list is rebuilt on each tap, so it reflects the
                // adapter's current pictures.
                ArrayList<CarStylePicture> list = new ArrayList<>();
                for (SaleDetailPictureBeen been : pictures) {
                    CarStylePicture picture = new CarStylePicture();
                    picture.setUrl(been.url);
                    list.add(picture);
                }
                if (list != null && list.size() != 0) {
                    intent.putExtra("list", list);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
