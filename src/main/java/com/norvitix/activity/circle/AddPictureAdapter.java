/*
 * Feeds a grid of picked picture file paths, showing each one decoded from disk with a delete icon
 * and, while fewer than nine are picked, one trailing add tile. The caller owns the pictures list
 * and the PictureDeleteListener. A tap on a delete icon only reports the slot position, so
 * removing the path and refreshing the adapter are left to the listener. Screen dimensions from
 * the LocalApplication bound the size of each decoded bitmap.
 */
package com.norvitix.activity.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.BitmapUtils;

import java.util.List;

public class AddPictureAdapter extends BaseAdapter {

    private Context context;
    private List<String> pictures;
    private PictureDeleteListener listener;
    /**
     * Held for its screenWidth and screenHeight, which cap each decoded bitmap.
     */
    private LocalApplication app;

    public AddPictureAdapter(Context context, List<String> pictures,PictureDeleteListener listener) {
        this.context = context;
        this.pictures = pictures;
        this.listener = listener;
        app = (LocalApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // One extra slot is added for the add tile while there are fewer than nine pictures: 3
        // paths give 4 slots, while 9 paths give 9 slots and no add tile.
        return pictures != null ? pictures.size() < 9 ? pictures.size() + 1 : pictures.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // The add tile's position equals pictures.size(), so it yields null here.
        return pictures != null && i >= 0 && i < pictures.size() ? pictures.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureSlotViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_auto_talking_picture, parent, false);
            holder = new PictureSlotViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_my_picture_image);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_my_picture_delete);
            convertView.setTag(holder);
        } else {
            holder = (PictureSlotViewHolder) convertView.getTag();
        }

        if (position < 9) {
            // Reset first because a recycled view may come from the add tile, where the icon was
            // hidden.
            holder.deleteIcon.setVisibility(View.VISIBLE);

            // The file is decoded to a bitmap bounded by the screen size. If decoding fails, the
            // error is logged and the slot's image is cleared.
            if (position < pictures.size()) {
                //读取文件生成bitmap
                String picture = pictures.get(position);
                try {
                    Bitmap b = BitmapUtils.decodeBitmap(picture, BitmapUtils.readPictureDegree(picture),
                            app.screenWidth, app.screenHeight);
                    holder.image.setImageBitmap(b);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.image.setImageDrawable(null);
                }
            } else {
                // A position equal to the list size is the add tile: it has no delete icon and
                // shows a fixed drawable stretched with FIT_XY.
                holder.deleteIcon.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icon_addpic);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        // Registered again on every bind so the click reports this position, not the one the
        // recycled view last showed.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(position);
            }
        });
        return convertView;
    }

    public interface PictureDeleteListener {
        void onDelete(int position);
    }

    /**
     * Kept in the view's tag so findViewById runs once per inflated view.
     */
    static class PictureSlotViewHolder {
        ImageView image;
        ImageView deleteIcon;
    }
}
