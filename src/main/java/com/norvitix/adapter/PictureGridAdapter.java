/*
 * Binds local picture paths to grid cells, appending an add cell while fewer than 6 paths are
 * present; only the first 6 positions are filled in. Each picture cell decodes its file sampled to
 * the screen size, passing the file's picture degree, and its delete icon reports the cell
 * position to an optional listener. The add cell hides the delete icon and shows the add icon
 * instead.
 */
package com.norvitix.adapter;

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

/**
 * 用于显示上传图片的列表适配器，未满6张时末尾显示添加按钮。
 * 
 */
public class PictureGridAdapter extends BaseAdapter {

	private Context context;
    /**
     * Null when the two-argument constructor is used, in which case delete taps do nothing.
     */
    private OnPictureDeleteListener listener;
	private LocalApplication app;
	private List<String> items;

	public PictureGridAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
		app = (LocalApplication) this.context.getApplicationContext();
	}

    public PictureGridAdapter(Context context,List<String> items,OnPictureDeleteListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        app = (LocalApplication) this.context.getApplicationContext();
    }

	@Override
	public int getCount() {
		// A null list yields 0 cells; e.g. 3 paths give 4 cells with the add cell at position 3,
		// while 6 or more paths give exactly that many cells and no add cell.
		return items != null ? items.size()<6?items.size()+1:items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Positions outside the list, including the add cell, return null.
		return items != null && i >= 0 && i < items.size() ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		PictureViewHolder holder;

		if (view == null) {
			// Inflating with the parent but without attaching gives the cell the grid's layout
			// params.
			view = LayoutInflater.from(context).inflate(
					R.layout.item_add_auto_talking_picture, viewgroup, false);
			holder = new PictureViewHolder();
			holder.image = (ImageView) view
					.findViewById(R.id.item_my_picture_image);
			holder.deleteButton = (ImageView) view.findViewById(R.id.item_my_picture_delete);
			view.setTag(holder);
		} else {
			holder = (PictureViewHolder) view.getTag();
		}
        // 最多只显示6张，后面的+号
        if(position < 6 ){
            holder.deleteButton.setVisibility(View.VISIBLE);
            if(position < items.size()){
                String item = items.get(position);
                try {
                    // Each picture is decoded sampled to the screen size and keyed by getCacheKey.
                    // A decoding failure is printed and clears the cell's image.
                    Bitmap bmp = BitmapUtils.decodeSampledBitmap(item,BitmapUtils.readPictureDegree(item),app.screenWidth,
                            app.screenHeight);
                    holder.image.setImageBitmap(bmp);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }catch (Exception e){
                    e.printStackTrace();
                    holder.image.setImageDrawable(null);
                }
            }else{
                holder.deleteButton.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icon_addpic);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        // The listener is rebound on every call so it reports this cell's current position; on the
        // add cell the icon is hidden, so no delete can be tapped there.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });
		return view;
	}

    public static interface OnPictureDeleteListener{
        public void onDelete(int position);
    }

	static class PictureViewHolder {
		ImageView image;
		ImageView deleteButton;
	}
}
