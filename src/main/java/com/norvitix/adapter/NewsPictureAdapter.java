/*
 * Binds news items to list rows whose layout holds two alternative sections. Items with more than
 * two images show the second section, filled from the first three entries of the image list. Other
 * items show the first section, filled from the cover image at 105 by 70 dp. Every image URL goes
 * through getSmallUrl before it is tagged on its view and handed to AsyncImageLoader. Rows are
 * recycled through a holder kept in the view's tag, and each call sets the visibility of both
 * sections so a reused row does not keep showing the wrong one.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.ImageItem;
import com.norvitix.entity.NewsListItem;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.DateUtil;
import com.norvitix.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 图片专题列表适配器
 */
public class NewsPictureAdapter extends SimpleBaseAdapter<NewsListItem> {

    /**
     * Passed to the image loader with every request; this class does nothing else with it.
     */
    private ListView listView;

    public NewsPictureAdapter(Context c, List<NewsListItem> datas, ListView listView) {
        super(c, datas);
        this.listView = listView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EntityHolder entityHolder;
        // Inflates only when no view is recycled. The views of both sections are looked up once
        // and stored in the holder, because a later call for this row may need either section.
        if (convertView == null) {
            entityHolder = new EntityHolder();
            convertView = layoutInflater.inflate(R.layout.news_picture_listview_item, null);
            entityHolder.picture_list_item_llyt_one = (LinearLayout) convertView.findViewById(R.id.picture_list_item_llyt_one);
            entityHolder.picture_list_item_iv_img = (ImageView) convertView.findViewById(R
                    .id.picture_list_item_iv_img);
            entityHolder.picture_list_item_tv_title = (TextView) convertView.findViewById(R.id.picture_list_item_tv_title);
            entityHolder.picture_list_item_tv_time = (TextView) convertView.findViewById(R.id.picture_list_item_tv_time);
            entityHolder.picture_list_item_tv_count = (TextView) convertView.findViewById(R.id.picture_list_item_tv_count);

            entityHolder.picture_list_item_llyt_two = (LinearLayout) convertView.findViewById(R.id.picture_list_item_llyt_two);
            entityHolder.picture_list_item_tv_title2 = (TextView) convertView.findViewById(R.id.picture_list_item_tv_title2);
            entityHolder.picture_list_item_tv_time2 = (TextView) convertView.findViewById(R.id.picture_list_item_tv_time2);
            entityHolder.picture_list_item_tv_count2 = (TextView) convertView.findViewById(R.id.picture_list_item_tv_count2);
            entityHolder.picture_list_item_iv_img1 = (ImageView) convertView.findViewById(R.id.picture_list_item_iv_img1);
            entityHolder.picture_list_item_iv_img2 = (ImageView) convertView.findViewById(R.id.picture_list_item_iv_img2);
            entityHolder.picture_list_item_iv_img3 = (ImageView) convertView.findViewById(R.id.picture_list_item_iv_img3);
            convertView.setTag(entityHolder);
        } else {
            entityHolder = (EntityHolder) convertView.getTag();
        }
        // More than two images selects the three-image section, and only indexes 0 to 2 are read,
        // so an item with five images shows its first three. Both visibilities are set because the
        // recycled row may last have been bound by the other branch.
        if (datas.get(position).getImage_list().size() > 2) {
            entityHolder.picture_list_item_llyt_two.setVisibility(View.VISIBLE);
            entityHolder.picture_list_item_llyt_one.setVisibility(View.GONE);
            // The short title wins when it is not blank; otherwise the full title is shown.
            if (StringUtil.isNotBlank((datas.get(position).getTitle_simple()))) {
                entityHolder.picture_list_item_tv_title2.setText(datas.get(position).getTitle_simple());
            } else {
                entityHolder.picture_list_item_tv_title2.setText(datas.get(position).getTitle());
            }
            // The creation time is read as milliseconds since the epoch by Date(long).
            entityHolder.picture_list_item_tv_time2.setText(DateUtil.formatDate(new Date(datas.get
                    (position).getCreate_time())));
            // String concatenation turns the comment count into text before it reaches setText.
            entityHolder.picture_list_item_tv_count2.setText(datas.get(position)
                    .getComment_count() + "");
            // Each image view is tagged with the same shortened URL it then requests, so a
            // recycled view carries the URL of its current item. These three requests pass no
            // size, unlike the cover request in the other branch.
            entityHolder.picture_list_item_iv_img1.setTag(getSmallUrl(datas.get(position).getImage_list()
                    .get(0).getUrl()));
            AsyncImageLoader.getInstance(c).loadBitmaps(listView, entityHolder.picture_list_item_iv_img1,
                    getSmallUrl(datas.get(position).getImage_list()
                            .get(0).getUrl()));
            entityHolder.picture_list_item_iv_img2.setTag(getSmallUrl(datas.get(position).getImage_list()
                    .get(1).getUrl()));
            AsyncImageLoader.getInstance(c).loadBitmaps(listView, entityHolder.picture_list_item_iv_img2,
                    getSmallUrl(datas.get(position).getImage_list().get(1).getUrl()));
            entityHolder.picture_list_item_iv_img3.setTag(getSmallUrl(datas.get(position).getImage_list()
                    .get(2).getUrl()));
            AsyncImageLoader.getInstance(c).loadBitmaps(listView, entityHolder.picture_list_item_iv_img3,
                    getSmallUrl(datas.get(position).getImage_list().get(2).getUrl()));
        } else {
            // With two or fewer images the single-image section is used, and its picture comes
            // from the cover image, not from the image list.
            entityHolder.picture_list_item_llyt_one.setVisibility(View.VISIBLE);
            entityHolder.picture_list_item_llyt_two.setVisibility(View.GONE);
            if (StringUtil.isNotBlank((datas.get(position).getTitle_simple()))) {
                entityHolder.picture_list_item_tv_title.setText(datas.get(position).getTitle_simple());
            } else {
                entityHolder.picture_list_item_tv_title.setText(datas.get(position).getTitle());
            }
            entityHolder.picture_list_item_tv_time.setText(DateUtil.formatDate(new Date(datas.get
                    (position).getCreate_time())));
            entityHolder.picture_list_item_tv_count.setText(datas.get(position)
                    .getComment_count() + "");
            // The cover URL is shortened the same way as the list images, then requested at 105 by
            // 70 dp converted to pixels.
            entityHolder.picture_list_item_iv_img.setTag(getSmallUrl(datas.get(position).getCover_image()));
            AsyncImageLoader.getInstance(c).loadBitmaps(listView, entityHolder.picture_list_item_iv_img,
                    getSmallUrl(datas.get(position).getCover_image()), DensityUtil.dip2px(c, 105),
                    DensityUtil.dip2px(c, 70));
        }
        return convertView;
    }

    /**
     * Holds the views of both sections. Each call updates only the visible section, so the hidden
     * section's views keep whatever they last showed.
     */
    private class EntityHolder {

        public ImageView picture_list_item_iv_img;
        public TextView picture_list_item_tv_title;
        public TextView picture_list_item_tv_time;
        public TextView picture_list_item_tv_count;
        public LinearLayout picture_list_item_llyt_one;
        public LinearLayout picture_list_item_llyt_two;
        public TextView picture_list_item_tv_title2;
        public TextView picture_list_item_tv_time2;
        public TextView picture_list_item_tv_count2;
        public ImageView picture_list_item_iv_img1;
        public ImageView picture_list_item_iv_img2;
        public ImageView picture_list_item_iv_img3;
    }

    /**
     * 获取小图片url
     */
    private String getSmallUrl(String url) {
        // Keeps the text before the first underscore and appends a fixed suffix, so
        // 'pics/123_800.jpg' becomes 'pics/123_w210.jpg'. A URL with no underscore keeps all of
        // its text, so 'pics/123.jpg' becomes 'pics/123.jpg_w210.jpg'. A null URL throws
        // NullPointerException.
        String tmp[] = url.split("_");
        url = tmp[0] + "_w210.jpg";
        return url;
    }

}
