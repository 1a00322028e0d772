/*
 * Shows a list of NewsList items. Position 0 uses a head layout with title, digest and a rounded
 * cover image, and every later position uses a smaller content layout with title and image.
 * getItemViewType and getViewTypeCount keep recycling within the same layout, which is what lets
 * getView cast a recycled view's tag straight to the matching holder. Every row opens
 * NewsInfoActivity with a web_url. The address is the item's point_to_url, or, when that is empty,
 * one built from the system message base URL and the item id.
 */
package com.norvitix.activity.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.NewsList;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/**
 *新闻list适配器，首项使用头部布局
 */
public class NewsListAdapter extends BaseAdapter {

    private final int TYPE_HEAD = 0;
    private final int TYPE_CONTENT = 1;
    private final int TYPE_DEFAULT = 2;

    private Context context;
    private List<NewsList> newsList;
    private String sourceTitle;

    public NewsListAdapter(Context context, List<NewsList> newsList, String sourceTitle) {
        this.context = context;
        this.newsList = newsList;
        this.sourceTitle = sourceTitle;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used, and the types returned by getItemViewType must lie between 0 and
        // this count minus one; TYPE_HEAD and TYPE_CONTENT are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the head; a five-item list gives one head row and four content
        // rows.
        return position == 0 ? TYPE_HEAD : TYPE_CONTENT;
    }

    @Override
    public int getCount() {
        return newsList != null ? newsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return newsList != null && position >= 0 ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HeadViewHolder headViewHolder = null;
        ContentViewHolder contentViewHolder = null;
        // The same type drives both inflation and the tag cast, and the list only hands back views
        // of that type, so the cast holder matches the layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_CONTENT:
                    contentViewHolder = new ContentViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list_content, parent, false);
                    contentViewHolder.title = (TextView) convertView.findViewById(R.id.item_news_list_item_content_title);
                    contentViewHolder.image = (ImageView) convertView.findViewById(R.id.item_news_list_item_content_image);
                    convertView.setTag(contentViewHolder);
                    break;
                case TYPE_HEAD:
                    headViewHolder = new HeadViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list_head, parent, false);
                    headViewHolder.title = (TextView) convertView.findViewById(R.id.item_news_list_item_head_title);
                    headViewHolder.image = (ImageView) convertView.findViewById(R.id.item_news_list_item_head_image);
                    headViewHolder.headLayout = (LinearLayout) convertView.findViewById(R.id.item_news_list_item_head_ll);
                    headViewHolder.digest = (TextView) convertView.findViewById(R.id.item_news_list_item_head_content);
                    convertView.setTag(headViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_CONTENT:
                    contentViewHolder = (ContentViewHolder) convertView.getTag();
                    break;
                case TYPE_HEAD:
                    headViewHolder = (HeadViewHolder) convertView.getTag();
                    break;
            }
        }

        NewsList item = newsList.get(position);
        switch (type) {
            case TYPE_HEAD:
                headViewHolder.title.setText(item.getTitle());
                headViewHolder.digest.setText(item.getDigest());
                // Both layouts show the cover rounded with radius 10.
                ImageDisplayUtils.displayRoundedWithRadius(headViewHolder.image, item.getCover_image(), 10);
                // The head's extra block is shown only when the head is the sole item; with two or
                // more items it is hidden.
                if (newsList.size() == 1) {
                    headViewHolder.headLayout.setVisibility(View.VISIBLE);
                } else {
                    headViewHolder.headLayout.setVisibility(View.GONE);
                }
                break;
            case TYPE_CONTENT:
                contentViewHolder.title.setText(item.getTitle());
                ImageDisplayUtils.displayRoundedWithRadius(contentViewHolder.image, item.getCover_image(), 10);
                break;
        }

        //item的点击事件添加
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from the list at tap time, using the position captured when
                // the row was bound.
                String web_url = newsList.get(position).getPoint_to_url();
                // A null or empty point_to_url falls back to systemMessageUrl + id + ".html"; for
                // id 42 the suffix is 42.html.
                if (TextUtils.isEmpty(web_url))
                    web_url = ApiEndpoints.systemMessageUrl + newsList.get(position).getId() + ".html";

                LogUtils.debug("TAG", web_url);
                //跳转到详情页，传递web_url
                Intent intent = new Intent();
                intent.setClass(context, NewsInfoActivity.class);
                intent.putExtra("web_url", web_url);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holder for the position-0 layout; headLayout is the block toggled by list size.
     */
    static class HeadViewHolder {
        TextView title;
        ImageView image;
        TextView digest;//摘要
        LinearLayout headLayout;
    }

    static class ContentViewHolder {
        TextView title;
        ImageView image;
    }
}
