/*
 * Binds image items to grid cells, loading each item's shortened URL through AsyncImageLoader at a
 * cell size computed once from the screen width. Cells are recycled through a holder kept in the
 * view's tag. Each call resets the image height and URL for its position.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.ImageItem;
import com.norvitix.util.DensityUtil;

import java.util.List;

/**
 * 图片专题详情适配器
 */
public class NewsPictureDetailAdapter extends SimpleBaseAdapter<ImageItem> {

    private GridView gridView;

    private int itemW;
    private int itemH;

    public NewsPictureDetailAdapter(Context c, List<ImageItem> datas, GridView gridView) {
        super(c, datas);
        this.gridView = gridView;

        // The cell width leaves room for four 10 dp gaps across three columns. If screenW is 1080
        // and dip2px(c, 10) returns 30, itemW = (1080 - 120) / 3 = 320 and itemH = 320 / 3 * 2 =
        // 212, because the integer division runs before the multiply.
        itemW = (LocalApplication.getInstance().screenW - DensityUtil.dip2px(c, 10) * 4) / 3;
        itemH = itemW / 3 * 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EntityHolder entityHolder;
        if (convertView == null) {
            entityHolder = new EntityHolder();
            convertView = layoutInflater.inflate(R.layout.news_picture_gridview_item, null);
            entityHolder.imageView = (ImageView) convertView.findViewById(R.id.gridView_iv_item);

            convertView.setTag(entityHolder);
        } else {
            entityHolder = (EntityHolder) convertView.getTag();
        }
        // Forces the image height to itemH on new and recycled cells alike, writing the layout
        // params only when they differ.
        if (entityHolder.imageView.getLayoutParams().height != itemH) {
            entityHolder.imageView.getLayoutParams().height = itemH;
        }
        // The view is tagged with the same shortened URL that is then requested at itemW by itemH
        // pixels.
        entityHolder.imageView.setTag(getSmallUrl(datas.get(position).getUrl()));
        AsyncImageLoader.getInstance(c).loadBitmaps(gridView, entityHolder.imageView,
                getSmallUrl(datas.get(position).getUrl()), itemW, itemH);

        return convertView;
    }

    private class EntityHolder {
        public ImageView imageView;
    }

    /**
     * 获取小图片url
     */
    private String getSmallUrl(String url) {
        // Keeps the text before the first underscore and appends '_w210.jpg', so 'a/9_640.jpg'
        // becomes 'a/9_w210.jpg'.
        String tmp[] = url.split("_");
        url = tmp[0] + "_w210.jpg";
        return url;
    }

}
