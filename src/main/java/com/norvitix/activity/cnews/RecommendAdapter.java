/*
 * Feeds a ListView with recommended entries in four layouts, chosen per row from each
 * RecommendBeen's menu_id and imgs fields. getItemViewType picks the layout. getView inflates a
 * typed holder on first use, caches it in the view's tag, and on every call rebinds texts, image
 * sizes, pictures and a click target. imageUrlAt turns entries of the imgs JSON array into image
 * addresses. The context and item list are held as given and read on each bind, so list changes
 * show once the adapter is notified.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.RecommendBeen;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    /**
     * Layout codes returned by getItemViewType and stored in each holder's viewType; ListView
     * needs every returned code to lie from 0 up to below getViewTypeCount.
     */
    private final int TYPE_NOVICE = 0;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_IMAGE = 2;
    private final int TYPE_FLAG = 3;
    private final int TYPE_UNUSED = 4;

    /**
     * Kept by reference as passed in; it may be null, and getCount then reports no rows.
     */
    private List<RecommendBeen> items;
    private Context context;

    public RecommendAdapter(Context context, List<RecommendBeen> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every code getItemViewType can return, here TYPE_NOVICE, TYPE_VIDEO,
        // TYPE_IMAGE and TYPE_FLAG, or ListView's view recycling breaks.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The tests run in order, so menu_id wins over imgs: -9999 gives TYPE_FLAG, 239 gives
        // TYPE_VIDEO, and only then does a non-empty imgs string give TYPE_IMAGE; anything else is
        // TYPE_NOVICE. An item with menu_id 239 and imgs set therefore still shows as video.
        return items.get(position).menu_id == -9999 ? TYPE_FLAG : items.get(position).menu_id == 239 ? TYPE_VIDEO : !TextUtils.isEmpty(items.get(position).imgs) ? TYPE_IMAGE : TYPE_NOVICE;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null comes back for a null list or a negative position; other positions go straight to
        // List.get.
        return (items != null && position >= 0) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids follow places in the list rather than entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is made once per row view: built when inflating, or read back from the tag
        // when ListView hands over a recycled view.
        BaseViewHolder viewHolder = null;
        int type = getItemViewType(position);
        // ListView only passes back a view built for the same getItemViewType value, so a recycled
        // view's tag always holds the holder class this type needs.
        if (convertView == null) {
            switch (type) {
                case TYPE_NOVICE:
                    NoviceViewHolder noviceViewHolder = new NoviceViewHolder();
                    // Inflating with the parent and false takes layout params from the list
                    // without attaching the row, since ListView attaches it itself.
                    convertView = LayoutInflater.from(context).inflate(R.layout.recommend_novice_item, parent, false);
                    noviceViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_recommend_name);
                    noviceViewHolder.flagText = (TextView) convertView.findViewById(R.id.item_recommend_flag);
                    noviceViewHolder.commentText = (TextView) convertView.findViewById(R.id.item_recommend_comment);
                    noviceViewHolder.lookText = (TextView) convertView.findViewById(R.id.item_recommend_look);
                    noviceViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.item_recommend_image);
                    // viewType in the holder drives the bind switch below for fresh and recycled
                    // views alike.
                    noviceViewHolder.viewType = TYPE_NOVICE;
                    viewHolder = noviceViewHolder;
                    break;
                case TYPE_VIDEO:
                    VideoViewHolder videoViewHolder = new VideoViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.recommend_video_item, parent, false);
                    videoViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_recommend_video_title);
                    videoViewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.item_recommend_video_image_layout);
                    videoViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.item_recommend_video_image);
                    videoViewHolder.flagText = (TextView) convertView.findViewById(R.id.item_recommend_video_flag);
                    videoViewHolder.commentText = (TextView) convertView.findViewById(R.id.item_recommend_video_comment);
                    videoViewHolder.lookText = (TextView) convertView.findViewById(R.id.item_recommend_video_look);
                    videoViewHolder.viewType = TYPE_VIDEO;
                    viewHolder = videoViewHolder;
                    break;
                case TYPE_IMAGE:
                    ImageViewHolder imageViewHolder = new ImageViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.recommend_image_item, parent, false);
                    imageViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_recommend_image_title);
                    imageViewHolder.imageOne = (ImageView) convertView.findViewById(R.id.item_recommend_image_one);
                    imageViewHolder.imageTwo = (ImageView) convertView.findViewById(R.id.item_recommend_image_two);
                    imageViewHolder.imageThree = (ImageView) convertView.findViewById(R.id.item_recommend_image_three);
                    imageViewHolder.flagText = (TextView) convertView.findViewById(R.id.item_recommend_image_flag);
                    imageViewHolder.commentText = (TextView) convertView.findViewById(R.id.item_recommend_image_comment);
                    imageViewHolder.lookText = (TextView) convertView.findViewById(R.id.item_recommend_image_look);
                    imageViewHolder.viewType = TYPE_IMAGE;
                    viewHolder = imageViewHolder;
                    break;
                case TYPE_FLAG:
                    FlagViewHolder flagViewHolder = new FlagViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.recommend_flag_item, parent, false);
                    flagViewHolder.hotText = (TextView) convertView.findViewById(R.id.item_recommend_flag_re);
                    flagViewHolder.picText = (TextView) convertView.findViewById(R.id.item_recommend_flag_tu);
                    flagViewHolder.essenceText = (TextView) convertView.findViewById(R.id.item_recommend_flag_jing);
                    flagViewHolder.voteText = (TextView) convertView.findViewById(R.id.item_recommend_flag_toupiao);
                    flagViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_recommend_flag_title);
                    flagViewHolder.timeText = (TextView) convertView.findViewById(R.id.item_recommend_flag_time);
                    flagViewHolder.commentText = (TextView) convertView.findViewById(R.id.item_recommend_flag_comment);
                    flagViewHolder.zanText = (TextView) convertView.findViewById(R.id.item_recommend_flag_zan);
                    flagViewHolder.imageOne = (ImageView) convertView.findViewById(R.id.item_recommend_flag_image_one);
                    flagViewHolder.imageTwo = (ImageView) convertView.findViewById(R.id.item_recommend_flag_image_two);
                    flagViewHolder.imageThree = (ImageView) convertView.findViewById(R.id.item_recommend_flag_image_three);
                    flagViewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.item_recommend_flag_image_layout);
                    flagViewHolder.intervalView = convertView.findViewById(R.id.item_recommend_flag_interval);
                    flagViewHolder.viewType = TYPE_FLAG;
                    viewHolder = flagViewHolder;
                    break;
            }
            // The tag keeps the holder so later recycles skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }

        // Data is read after the holder is settled, so a recycled view is rebound entirely with
        // this position's item.
        final RecommendBeen item = items.get(position);

        // Each branch sets its row's texts, images and click listener anew, because a recycled
        // view may still show an earlier item.
        switch (viewHolder.viewType) {
            case TYPE_NOVICE:
                NoviceViewHolder noviceViewHolder = (NoviceViewHolder) viewHolder;
                noviceViewHolder.titleText.setText(item.title);
                noviceViewHolder.flagText.setText(item.menu_name);
                noviceViewHolder.commentText.setText(item.comment_count);
                // The trailing concatenation turns like_count + zan_count + zan_random into text
                // for the look count.
                noviceViewHolder.lookText.setText((item.like_count + item.zan_count + item.zan_random) + "");
                // An empty or null cover_image becomes "" so replace is never called on null.
                // Otherwise every "_6." in the address becomes "_w210.", e.g. "pic_6.jpg" becomes
                // "pic_w210.jpg".
                ImageDisplayUtils.displayUnscaled(noviceViewHolder.coverImage, TextUtils.isEmpty(item.cover_image) ? "" : item.cover_image.replace("_6.", "_w210."));
                // A new listener on each bind captures this call's item, so a recycled row opens
                // the entry it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NewsDetailAction.class);
                        // The id goes in as the result of Integer.valueOf, while the video and
                        // flag branches pass item.id unchanged.
                        intent.putExtra("id", Integer.valueOf(item.id));
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_VIDEO:
                VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                // Width is the screen width less 24dp, and height is that width at 16:9, with the
                // division done first. If 24dp is 72px on a 1080px screen, the frame is 1008 wide
                // and 1008/16*9 = 567 high; a width of 1000 would give 62*9 = 558, not 562.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 24.0F), (LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 24.0F)) / 16 * 9);
                videoViewHolder.imageLayout.setLayoutParams(layoutParams);
                // The cover gets the same size as its RelativeLayout frame, so the picture fills
                // the 16:9 area.
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 24.0F), (LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 24.0F)) / 16 * 9);
                videoViewHolder.coverImage.setLayoutParams(layoutParams2);
                videoViewHolder.titleText.setText(item.title);
                videoViewHolder.commentText.setText(item.comment_count);
                videoViewHolder.lookText.setText((item.like_count + item.zan_count + item.zan_random) + "");
                // Unlike the novice and image layouts, the video cover address is used as it is,
                // without the "_w210." rewrite.
                ImageDisplayUtils.displayUnscaled(videoViewHolder.coverImage, item.cover_image);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoWebDetailActivity.class);
                        // Only this branch also sends the title to the opened screen.
                        intent.putExtra("id", item.id);
                        intent.putExtra("title", item.title);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_IMAGE:
                ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                // Three pictures share the width left after 32dp, and each is two-thirds as high
                // as it is wide, with integer division at each step. On a 1080px screen where 32dp
                // is 96px, that is 984/3 = 328 wide and 328/3*2 = 218 high.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3, (LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3 / 3 * 2);
                imageViewHolder.imageOne.setLayoutParams(layoutParams1);
                imageViewHolder.imageTwo.setLayoutParams(layoutParams1);
                imageViewHolder.imageThree.setLayoutParams(layoutParams1);
                imageViewHolder.titleText.setText(item.title);
                imageViewHolder.flagText.setText(item.menu_name);
                imageViewHolder.commentText.setText(item.comment_count);
                imageViewHolder.lookText.setText((item.like_count + item.zan_count + item.zan_random) + "");
                // imgs holds a JSON array of strings; getItemViewType only sends an item here when
                // that string is non-empty.
                List<String> imageList = JSON.parseArray(item.imgs, String.class);
                // Each of the three image views gets the entry at its index, or "" when the list
                // has no entry there, so no image view keeps the picture of the last bind.
                ImageDisplayUtils.displayUnscaled(imageViewHolder.imageOne, imageUrlAt(imageList, 0));
                ImageDisplayUtils.displayUnscaled(imageViewHolder.imageTwo, imageUrlAt(imageList, 1));
                ImageDisplayUtils.displayUnscaled(imageViewHolder.imageThree, imageUrlAt(imageList, 2));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NewsDetailAction.class);
                        intent.putExtra("id", Integer.valueOf(item.id));
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_FLAG:
                FlagViewHolder flagViewHolder = (FlagViewHolder) viewHolder;
                // A hot value of 1 shows the marker; any other value hides it.
                switch (item.hot) {
                    case 1:
                        flagViewHolder.hotText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        flagViewHolder.hotText.setVisibility(View.GONE);
                        break;
                }
                switch (item.jing) {
                    case 0:
                        flagViewHolder.essenceText.setVisibility(View.GONE);
                        break;
                    case 1:
                        flagViewHolder.essenceText.setVisibility(View.VISIBLE);
                        break;
                }
                // show_flag sets two markers together: 1 shows picText only, 2 shows voteText
                // only, 3 shows both, and any other value shows neither.
                switch (item.show_flag) {
                    case 1:
                        flagViewHolder.picText.setVisibility(View.VISIBLE);
                        flagViewHolder.voteText.setVisibility(View.GONE);
                        break;
                    case 2:
                        flagViewHolder.picText.setVisibility(View.GONE);
                        flagViewHolder.voteText.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        flagViewHolder.picText.setVisibility(View.VISIBLE);
                        flagViewHolder.voteText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        flagViewHolder.picText.setVisibility(View.GONE);
                        flagViewHolder.voteText.setVisibility(View.GONE);
                        break;
                }
                flagViewHolder.titleText.setText(item.content);
                flagViewHolder.timeText.setText(TimeUtils.formatTime(item.create_time));
                // This like count leaves out like_count, which the look counts of the other
                // layouts include.
                flagViewHolder.zanText.setText((item.zan_count + item.zan_random) + "");
                flagViewHolder.commentText.setText(item.comment_count);

                // Each picture gets the same size as in the TYPE_IMAGE branch: a third of the
                // width left after 32dp, and two-thirds of that as its height.
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3, (LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3 / 3 * 2);
                flagViewHolder.imageOne.setLayoutParams(layoutParams3);
                flagViewHolder.imageTwo.setLayoutParams(layoutParams3);
                flagViewHolder.imageThree.setLayoutParams(layoutParams3);

                // A null or empty image string leaves the list empty, which falls into case 0
                // below.
                List<String> list = new ArrayList<>();
                if (!TextUtils.isEmpty(item.image)) {
                    list.addAll(JSON.parseArray(item.image, String.class));
                }
                // The number of pictures picks the row shape. None hides the image row and shows
                // intervalView in its place. One or two fill the slots from the left. Three or
                // more show only the first three.
                switch (list.size()) {
                    case 0:
                        flagViewHolder.imageLayout.setVisibility(View.GONE);
                        flagViewHolder.intervalView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        flagViewHolder.imageLayout.setVisibility(View.VISIBLE);
                        flagViewHolder.intervalView.setVisibility(View.GONE);
                        ImageDisplayUtils.displayUnscaled(flagViewHolder.imageOne, list.get(0));
                        flagViewHolder.imageOne.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the unused slots' space, so the shown
                        // picture stays at its place and size in the row.
                        flagViewHolder.imageTwo.setVisibility(View.INVISIBLE);
                        flagViewHolder.imageThree.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        flagViewHolder.imageLayout.setVisibility(View.VISIBLE);
                        flagViewHolder.intervalView.setVisibility(View.GONE);
                        ImageDisplayUtils.displayUnscaled(flagViewHolder.imageOne, list.get(0));
                        ImageDisplayUtils.displayUnscaled(flagViewHolder.imageTwo, list.get(1));
                        flagViewHolder.imageOne.setVisibility(View.VISIBLE);
                        flagViewHolder.imageTwo.setVisibility(View.VISIBLE);
                        flagViewHolder.imageThree.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        flagViewHolder.imageLayout.setVisibility(View.VISIBLE);
                        flagViewHolder.intervalView.setVisibility(View.GONE);
                        ImageDisplayUtils.displayUnscaled(flagViewHolder.imageOne, list.get(0));
                        ImageDisplayUtils.displayUnscaled(flagViewHolder.imageTwo, list.get(1));
                        ImageDisplayUtils.displayUnscaled(flagViewHolder.imageThree, list.get(2));
                        flagViewHolder.imageOne.setVisibility(View.VISIBLE);
                        flagViewHolder.imageTwo.setVisibility(View.VISIBLE);
                        flagViewHolder.imageThree.setVisibility(View.VISIBLE);
                        break;
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag entries open NoviceDetailActivity, not the news detail screen used
                        // by TYPE_NOVICE rows.
                        Intent intent = new Intent(context, NoviceDetailActivity.class);
                        intent.putExtra("id", item.id);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * An empty string comes back when the list is null, the index is at or past its end, or the
     * entry is empty, so a short or missing array gives an empty address instead of an exception.
     * For ["a_6.jpg"], index 0 gives "a_w210.jpg" and index 1 gives "".
     */
    private static String imageUrlAt(List<String> list, int index) {
        if (list == null || index >= list.size() || TextUtils.isEmpty(list.get(index))) {
            return "";
        }
        return list.get(index).replace("_6.", "_w210.");
    }

    /**
     * A shared base lets getView read viewType from any tag before casting it to the concrete
     * holder.
     */
    static class BaseViewHolder {
        int viewType;
    }

    static class NoviceViewHolder extends BaseViewHolder {
        TextView titleText, commentText, lookText, flagText;
        ImageView coverImage;
    }

    static class VideoViewHolder extends BaseViewHolder {
        TextView titleText, commentText, lookText, flagText;
        RelativeLayout imageLayout;
        ImageView coverImage;
    }

    static class ImageViewHolder extends BaseViewHolder {
        TextView titleText, commentText, lookText, flagText;
        ImageView imageOne, imageTwo, imageThree;
    }

    /**
     * References found once at inflate for the flag layout: markers, texts, three pictures, their
     * row and the spacer shown when there are no pictures.
     */
    static class FlagViewHolder extends BaseViewHolder {
        TextView hotText, picText, essenceText, voteText, titleText, commentText, zanText, timeText;
        LinearLayout imageLayout;
        View intervalView;
        ImageView imageOne, imageTwo, imageThree;
    }


}
