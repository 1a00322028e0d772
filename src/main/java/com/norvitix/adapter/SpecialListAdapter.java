/*
 * Shows a mixed list of SpecialList entries as either section title rows or article rows, chosen
 * per entry by t_id: 0 means article and any other value means title. getItemViewType makes that
 * choice. getView inflates the matching layout only when no recycled view is offered and records
 * the type in the holder, and binding then follows the holder's type. Article rows show the title,
 * the formatted creation time, the comment and like counts, and a low-quality cover image.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SpecialList;
import com.norvitix.util.DateUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.Date;
import java.util.List;

public class SpecialListAdapter extends BaseAdapter
{
    private Context context;
    private List<SpecialList> items;

    // view types: title rows and article rows
    private final int typeTitle = 0;
    private final int typeArticle = 1;
    private final int typeExtra = 2;

    public SpecialListAdapter(Context context, List<SpecialList> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // Matches the two values getItemViewType can return, typeTitle and typeArticle, so
        // ListView recycles each kind only into rows of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        int itemViewType;
        // Reads items directly, so it expects a non-null list and a position inside it, unlike
        // getCount and getItem, which tolerate a null list.
        switch (items.get(position).t_id)
        {
            case 0:
                itemViewType = typeArticle;
                break;
            default:
                itemViewType = typeTitle;
                break;
        }

        return itemViewType;
    }

    @Override
    public Object getItem(int position)
    {
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemHolder viewHolder = null;
        int itemViewType = getItemViewType(position);

        if (convertView == null)
        {
            switch (itemViewType)
            {
                case typeTitle:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_special_title, parent, false);

                    TitleHolder titleHolder = new TitleHolder();
                    titleHolder.titleText = (TextView) convertView.findViewById(R.id.item_special_title);
                    titleHolder.viewType = typeTitle;

                    viewHolder = titleHolder;

                    break;
                case typeArticle:
                    convertView = LayoutInflater.from(context).inflate(R.layout.news_special_listview_item, parent, false);

                    ArticleHolder articleHolder = new ArticleHolder();
                    articleHolder.coverImage = (ImageView) convertView.findViewById(R.id.important_list_item_iv_img);
                    articleHolder.titleText = (TextView) convertView.findViewById(R.id.important_list_item_tv_title);
                    articleHolder.timeText = (TextView) convertView.findViewById(R.id.important_list_item_tv_time);
                    articleHolder.commentCountText = (TextView) convertView.findViewById(R.id.important_list_item_tv_count);
                    articleHolder.likeCountText = (TextView) convertView.findViewById(R.id.important_list_item_vote_count);
                    articleHolder.viewType = typeArticle;

                    viewHolder = articleHolder;
                    break;
                default:
                    viewHolder = null;
            }

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ItemHolder) convertView.getTag();
        }

        // set data
        SpecialList special = items.get(position);
        // The holder's type equals getItemViewType for this position because ListView only offers
        // a convertView of the same type.
        switch (viewHolder.viewType)
        {
            case typeTitle:
                TitleHolder titleHolder = (TitleHolder) viewHolder;
                titleHolder.titleText.setText(special.t_name);
                break;
            case typeArticle:
                ArticleHolder articleHolder = (ArticleHolder) viewHolder;

                articleHolder.titleText.setText(special.title);

                // create_time goes into new Date(long), so it is read as milliseconds since the
                // epoch; a zero value skips formatting.
                if (special.create_time != 0)
                {
                    articleHolder.timeText.setText(DateUtil.formatDate(new Date(special.create_time)));
                }
                // Concatenating with "" passes a String, since setText with an int would look it
                // up as a resource id.
                articleHolder.commentCountText.setText("" + special.comment_count);
                articleHolder.likeCountText.setText(""+special.like_count);

                String imageUrl = special.cover_image;
                // A null or empty cover URL skips the image load.
                if (!TextUtils.isEmpty(imageUrl))
                {
                    ImageDisplayUtils.displayLowQuality(articleHolder.coverImage, imageUrl);
                }

                break;
        }

        return convertView;
    }

    private class TitleHolder extends ItemHolder
    {
        TextView titleText;
    }

    private class ArticleHolder extends ItemHolder
    {
        ImageView coverImage;
        TextView titleText;
        TextView timeText;
        TextView commentCountText;
        TextView likeCountText;
    }

    public static class ItemHolder
    {
        /**
         * Set once when the holder is created and read on every bind to choose which fields to
         * fill.
         */
        int viewType;
    }
}
