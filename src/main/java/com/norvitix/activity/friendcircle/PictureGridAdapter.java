/*
 * Feeds a grid of up to nine picked image paths, plus a trailing add cell while fewer than nine
 * are chosen. Each picture cell decodes its file with BitmapUtils, rotated by the degree
 * BitmapUtils reads from the file and bounded by the screen size held in LocalApplication. A
 * cell's delete button reports its position to OnPictureDeleteListener, which changes the list and
 * must then refresh this adapter.
 */
package com.norvitix.activity.friendcircle;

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

/*
 * 图片列表适配器
 * */
public class PictureGridAdapter extends BaseAdapter{
    private Context context;
    private LocalApplication application;
    private List<String> pictures;
    /**
     * Receives delete taps by position; the listener, not this adapter, changes pictures.
     */
    private OnPictureDeleteListener listener;

    public PictureGridAdapter(Context context, List<String> pictures, OnPictureDeleteListener listener){
        this.context = context;
        this.pictures = pictures;
        this.listener = listener;
        // The cast requires the app's Application to be a LocalApplication, which supplies
        // screenWidth and screenHeight for decoding.
        this.application = (LocalApplication) this.context.getApplicationContext();
    }

    @Override
    public int getCount(){
        // One extra cell is added while there are fewer than nine paths: 3 paths give 4 cells, and
        // 9 paths give 9 cells with no add cell.
        return pictures != null ? (pictures.size() < 9 ? pictures.size() + 1 : pictures.size()) : 0;
    }

    @Override
    public Object getItem(int position){
        // Returns null for the add cell, whose position equals pictures.size().
        return pictures != null && position >= 0 && position < pictures.size() ? pictures.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        PictureViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_friend_circle_picture, parent, false);
            holder = new PictureViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_create_friend_circle_picture_image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_create_friend_circle_picture_delete);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }
        if(position < 9){
            holder.deleteButton.setVisibility(View.VISIBLE);
            if(position < pictures.size()){
                String path = pictures.get(position);
                // If decoding fails, the cell is left blank rather than showing the bitmap of a
                // recycled row.
                try{
                    Bitmap bitmap = BitmapUtils.decodeBitmap(path, BitmapUtils.readPictureDegree(path), application.screenWidth, application.screenHeight);
                    holder.image.setImageBitmap(bitmap);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch(Exception e){
                    e.printStackTrace();
                    holder.image.setImageDrawable(null);
                }
            } else {
                // 最后一格为添加按钮
                holder.deleteButton.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icon_add_tu);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        // Set on every cell, but the add cell hides the button, so only picture cells can report a
        // delete.
        holder.deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                listener.onDelete(position);
            }
        });

        return convertView;
    }

    static class PictureViewHolder{
        ImageView image, deleteButton;
    }

    public interface OnPictureDeleteListener{
        public void onDelete(int position);
    }
}
