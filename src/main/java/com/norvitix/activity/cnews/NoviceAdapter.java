/*
 * Adapter for post rows showing badges, title text, time, like and comment counts, and up to three
 * thumbnails parsed from a JSON array of URLs. getView recycles rows through a view holder, sizes
 * the thumbnails from the screen width, and sets the visibility of badges and images from flag
 * fields on each item. A row tap opens NoviceDetailActivity. The delete icon appears only when the
 * adapter was built with a listener, and tapping it forwards the item id to that listener.
 */
package com.norvitix.activity.cnews;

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

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NoviceBeen;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class NoviceAdapter extends BaseAdapter {
    private Context context;
    private List<NoviceBeen> items;
    private OnDeleteListener listener;
    /**
     * Set true only by the constructor that takes a listener; it decides whether the delete icon
     * is shown.
     */
    private boolean deletable = false;

    /**
     * Read-only variant: no delete icon, and the listener stays null.
     */
    public NoviceAdapter(Context context, List<NoviceBeen> items) {
        this.context = context;
        this.items = items;
    }

    public NoviceAdapter(Context context, List<NoviceBeen> items, OnDeleteListener listener) {
        this.context = context;
        this.items = items;
        this.deletable = true;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list or a negative index returns null.
        return items != null && i >= 0 ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NoviceViewHolder holder;
        if (view == null) {
            holder = new NoviceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.novice_item, viewGroup, false);
            holder.hotText = (TextView) view.findViewById(R.id.item_novice_re);
            holder.picText = (TextView) view.findViewById(R.id.item_novice_tu);
            holder.jingText = (TextView) view.findViewById(R.id.item_novice_jing);
            holder.voteText = (TextView) view.findViewById(R.id.item_novice_toupiao);
            holder.titleText = (TextView) view.findViewById(R.id.item_novice_title);
            holder.timeText = (TextView) view.findViewById(R.id.item_novice_time);
            holder.commentText = (TextView) view.findViewById(R.id.item_novice_comment);
            holder.zanText = (TextView) view.findViewById(R.id.item_novice_zan);
            holder.imageOne = (ImageView) view.findViewById(R.id.item_novice_image_one);
            holder.imageTwo = (ImageView) view.findViewById(R.id.item_novice_image_two);
            holder.imageThree = (ImageView) view.findViewById(R.id.item_novice_image_three);
            holder.imageLayout = (LinearLayout) view.findViewById(R.id.item_novice_image_layout);
            holder.deleteImage = (ImageView) view.findViewById(R.id.item_novice_delete);
            holder.interval = view.findViewById(R.id.item_novice_interval);
            view.setTag(holder);
        } else {
            holder = (NoviceViewHolder) view.getTag();
        }
        final NoviceBeen item = items.get(i);
        // A hot value of 1 shows the hot badge; any other value hides it.
        switch (item.hot) {
            case 1:
                holder.hotText.setVisibility(View.VISIBLE);
                break;
            default:
                holder.hotText.setVisibility(View.GONE);
                break;
        }
        // Only the values 0 and 1 are handled; any other value leaves the badge's visibility as
        // the recycled row last had it.
        switch (item.jing) {
            case 0:
                holder.jingText.setVisibility(View.GONE);
                break;
            case 1:
                holder.jingText.setVisibility(View.VISIBLE);
                break;
        }
        // show_flag picks the badges: 1 shows picture only, 2 vote only, 3 both, and any other
        // value neither.
        switch (item.show_flag) {
            case 1:
                holder.picText.setVisibility(View.VISIBLE);
                holder.voteText.setVisibility(View.GONE);
                break;
            case 2:
                holder.picText.setVisibility(View.GONE);
                holder.voteText.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.picText.setVisibility(View.VISIBLE);
                holder.voteText.setVisibility(View.VISIBLE);
                break;
            default:
                holder.picText.setVisibility(View.GONE);
                holder.voteText.setVisibility(View.GONE);
                break;
        }
        holder.titleText.setText(item.content);
        holder.timeText.setText(TimeUtils.formatTime(item.create_time));
        // The displayed like count is the sum of zan_count and zan_random.
        holder.zanText.setText("" + (item.zan_count + item.zan_random));
        holder.commentText.setText(item.comment_count);
        // Each thumbnail is a third of the screen width minus 32dp, and its height is two thirds
        // of that, using integer division; for a 1080px screen where 32dp is 96px, width is 328
        // and height 328/3*2 = 218.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((LocalApplication.getInstance()
                .screenWidth - DensityUtil.dip2px(context, 32)) / 3,
                ((LocalApplication.getInstance().screenWidth - DensityUtil.dip2px(context, 32)) / 3) / 3 * 2);
        holder.imageOne.setLayoutParams(params);
        holder.imageTwo.setLayoutParams(params);
        holder.imageThree.setLayoutParams(params);
        // A null or empty image field yields no URLs; otherwise it is parsed as a JSON string
        // array, and malformed JSON throws from the parser.
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(item.image))
            urls.addAll(JSON.parseArray(item.image, String.class));
        // With no images the strip is hidden and the spacer view shown. One or two images mark the
        // unused slots INVISIBLE, so the filled ones keep their width. Three or more show only the
        // first three.
        switch (urls.size()) {
            case 0:
                holder.imageLayout.setVisibility(View.GONE);
                holder.interval.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.interval.setVisibility(View.GONE);
                // Each URL gets "_6." replaced by "_w210." before loading, and an empty entry
                // loads an empty string.
                ImageDisplayUtils.displayUnscaled(holder.imageOne, TextUtils.isEmpty(urls.get(0)) ? "" : urls.get(0)
                        .replace("_6.", "_w210."));
                holder.imageOne.setVisibility(View.VISIBLE);
                holder.imageTwo.setVisibility(View.INVISIBLE);
                holder.imageThree.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.interval.setVisibility(View.GONE);
                ImageDisplayUtils.displayUnscaled(holder.imageOne, TextUtils.isEmpty(urls.get(0)) ? "" : urls.get(0)
                        .replace("_6.", "_w210."));
                ImageDisplayUtils.displayUnscaled(holder.imageTwo, TextUtils.isEmpty(urls.get(1)) ? "" : urls.get(1)
                        .replace("_6.", "_w210."));
                holder.imageOne.setVisibility(View.VISIBLE);
                holder.imageTwo.setVisibility(View.VISIBLE);
                holder.imageThree.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.interval.setVisibility(View.GONE);
                ImageDisplayUtils.displayUnscaled(holder.imageOne, TextUtils.isEmpty(urls.get(0)) ? "" : urls.get(0)
                        .replace("_6.", "_w210."));
                ImageDisplayUtils.displayUnscaled(holder.imageTwo, TextUtils.isEmpty(urls.get(1)) ? "" : urls.get(1)
                        .replace("_6.", "_w210."));
                ImageDisplayUtils.displayUnscaled(holder.imageThree, TextUtils.isEmpty(urls.get(2)) ? "" : urls.get(2)
                        .replace("_6.", "_w210."));
                holder.imageOne.setVisibility(View.VISIBLE);
                holder.imageTwo.setVisibility(View.VISIBLE);
                holder.imageThree.setVisibility(View.VISIBLE);
                break;
        }
        if (deletable)
            holder.deleteImage.setVisibility(View.VISIBLE);
        else
            holder.deleteImage.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoviceDetailActivity.class);
                // The id is sent as a string extra under "id".
                intent.putExtra("id", "" + item.id);
                context.startActivity(intent);
            }
        });
        // The delete listener is attached on every row, but the icon is only visible when
        // deletable is true.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete("" + item.id);
            }
        });
        return view;
    }

    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    static class NoviceViewHolder {
        TextView hotText;
        TextView picText;
        TextView jingText;
        TextView voteText;
        TextView titleText;
        TextView commentText;
        TextView zanText;
        TextView timeText;
        LinearLayout imageLayout;
        View interval;
        ImageView imageOne;
        ImageView imageTwo;
        ImageView imageThree;
        ImageView deleteImage;
    }

    public interface OnDeleteListener {
        void onDelete(String id);
    }
}
