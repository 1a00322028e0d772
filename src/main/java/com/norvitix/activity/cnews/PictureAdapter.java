/*
 * Adapter for picture-news rows: each row shows a title over a full-width cover image sized to a
 * 16:9 box. Tapping a row converts the item's JSON image list into CarStylePicture objects and
 * opens PictureStoriesAction at the first picture, along with the data for sharing.
 */
package com.norvitix.activity.cnews;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.PictureStoriesAction;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.NewsPictureBeen;
import com.norvitix.entity.NewsPictureListItem;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图新闻
 */
public class PictureAdapter extends BaseAdapter {
    private Context context;
    private List<NewsPictureListItem> items;

    public PictureAdapter(Context context, List<NewsPictureListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list or a negative index returns null.
        return items != null && i >= 0 ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PictureViewHolder holder;
        // The first use inflates the row and caches its children in the tag so recycled rows reuse
        // them.
        if (view == null) {
            holder = new PictureViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.news_picture_item, viewGroup, false);
            holder.titleText = (TextView) view.findViewById(R.id.item_picture_title);
            holder.imageLayout = (RelativeLayout) view.findViewById(R.id.item_picture_image_layout);
            holder.image = (ImageView) view.findViewById(R.id.item_picture_image);
            holder.imageBg = view.findViewById(R.id.item_picture_image_bg);
            view.setTag(holder);
        } else {
            holder = (PictureViewHolder) view.getTag();
        }
        final NewsPictureListItem item = items.get(i);
        // The image box is the full screen width and width/16*9 tall, using integer division; for
        // 1080px that is 1080/16 = 67, times 9 = 603px. The container, the image and the
        // background view all get this size.
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams
                (LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth / 16 * 9);
        holder.imageLayout.setLayoutParams(relativeParams);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams
                (LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth / 16 * 9);
        holder.image.setLayoutParams(imageParams);
        holder.imageBg.setLayoutParams(imageParams);
        holder.titleText.setText(item.title);
        ImageDisplayUtils.displayUnscaled(holder.image, item.cover_image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // image_list is parsed on every tap; a null result or an empty list leaves
                // pictures empty.
                List<NewsPictureBeen> beans = JSON.parseArray(item.image_list, NewsPictureBeen.class);
                ArrayList<CarStylePicture> pictures = new ArrayList<>();
                if (beans != null && beans.size() != 0) {
                    // Each entry's url and title become the picture's url and description, in list
                    // order.
                    for (NewsPictureBeen bean : beans) {
                        CarStylePicture picture = new CarStylePicture();
                        picture.setUrl(bean.url);
                        picture.setDesc(bean.title);
                        pictures.add(picture);
                    }
                }
                Intent intent = new Intent();
                intent.setClass(context, PictureStoriesAction.class);
                // Viewing starts at index 0; "shareId", "title", "shareTitle" and "image" carry
                // the item's id, title and cover to the next screen.
                intent.putExtra("index", 0);
                intent.putExtra("shareId", item.id);
                // The "list" extra is added only when at least one picture was built, so the
                // receiving screen may get no list.
                if (pictures != null && pictures.size() != 0)
                    intent.putExtra("list", pictures);
                intent.putExtra("title", item.title);
                intent.putExtra("shareTitle", item.title);
                intent.putExtra("image", item.cover_image);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    static class PictureViewHolder {
        TextView titleText;
        RelativeLayout imageLayout;
        ImageView image;
        View imageBg;
    }
}
