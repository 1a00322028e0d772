/*
 * Binds a feed of circle posts to list rows: author avatar, name, adviser badge, time, text, one
 * large image or a picture grid, like and comment counts, and an inline comment list. Each row
 * hands user actions to a CircleActionListener by post id (fcid) and does not change the data
 * itself; this covers likes, comments, shares and confirmed deletes. Image and avatar taps open
 * the viewer and profile activities directly. The more icon opens a delete confirmation dialog for
 * the current user's own posts and a report popup for anyone else's. Nested picture and comment
 * adapters are built fresh on every bind from the post's data.
 */
package com.norvitix.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.CircleBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.DisplayCompleteListView;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

    private Context context;
    private List<CircleBean> circles;
    /**
     * Holds only the grid adapter of the most recently bound multi-picture row, because each bind
     * makes its own.
     */
    private CirclePictureAdapter pictureAdapter;
    /**
     * Like pictureAdapter, this is replaced on every bind of a row that has comments.
     */
    private CircleCommentAdapter commentAdapter;
    /**
     * Replaced by each showDeleteDialog call; the dialog's buttons cancel whatever this field
     * holds when they are tapped.
     */
    private CustomDialog deleteDialog;
    private CircleActionListener listener;
    private ReportPopupWindow reportPopup;

    public CircleAdapter(Context context, List<CircleBean> circles, CircleActionListener listener) {
        this.context = context;
        this.circles = circles;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return circles != null ? circles.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return circles != null && i >= 0 ? circles.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // When a view is reused, this fresh holder is dropped in favour of the one stored in the
        // view's tag.
        CircleViewHolder holder = new CircleViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle, viewGroup, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_circle_head);
            holder.name = (TextView) convertView.findViewById(R.id.item_circle_name);
            holder.adviser = (TextView) convertView.findViewById(R.id.item_circle_adviser);
            holder.time = (TextView) convertView.findViewById(R.id.item_circle_time);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.item_circle_more);
            holder.image = (ImageView) convertView.findViewById(R.id.item_circle_image);
            holder.gridView = (DisplayCompleteGridView) convertView.findViewById(R.id.itemt_circle_gridview);
            holder.content = (TextView) convertView.findViewById(R.id.item_circle_content);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.item_circle_zan);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.item_circle_comment);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.item_circle_share);
            holder.shareText = (TextView) convertView.findViewById(R.id.item_circle_share_tv);
            holder.zanNum = (TextView) convertView.findViewById(R.id.item_circle_zan_num);
            holder.commentNum = (TextView) convertView.findViewById(R.id.item_circle_comment_num);
            holder.commentListView = (DisplayCompleteListView) convertView.findViewById(R.id.item_circle_comment_listview);
            convertView.setTag(holder);
        } else {
            holder = (CircleViewHolder) convertView.getTag();
        }

        final CircleBean bean = circles.get(position);

        ImageDisplayUtils.displayAvatar(holder.avatar, bean.head);

        holder.name.setText(bean.nick);

        // Role 1 shows the adviser badge; every other role hides it, so a recycled row doesn't
        // keep it.
        switch (bean.role) {
            case 1:
                holder.adviser.setVisibility(View.VISIBLE);
                break;
            default:
                holder.adviser.setVisibility(View.GONE);
                break;
        }

        holder.time.setText(TimeUtils.formatCircleTime(bean.create_time));

        holder.content.setText(bean.message);

        // String.split drops trailing empty strings, so "a.jpg,b.jpg" gives two entries, but an
        // empty string gives one entry holding "", which falls into case 1.
        final String[] pictures = bean.pictures.split(",");

        // No pictures hides both views, one picture shows the large image, and two or more fill
        // the grid.
        switch (pictures.length) {
            case 0:
                holder.image.setVisibility(View.GONE);
                holder.gridView.setVisibility(View.GONE);
                break;
            case 1:
                holder.image.setVisibility(View.VISIBLE);
                holder.gridView.setVisibility(View.GONE);
                ImageDisplayUtils.displayUnscaled(holder.image, pictures[0]);
                break;
            default:
                holder.image.setVisibility(View.GONE);
                holder.gridView.setVisibility(View.VISIBLE);
                // Copied into a list because CirclePictureAdapter takes a List.
                List<String> picturesList = new ArrayList<String>();
                for (int i = 0; i < pictures.length; i++) {
                    picturesList.add(pictures[i]);
                }
                pictureAdapter = new CirclePictureAdapter(context, picturesList);
                holder.gridView.setAdapter(pictureAdapter);
                break;
        }

        // Overrides the switch for an empty string, which split turned into a one-element array
        // that case 1 showed.
        if (TextUtils.isEmpty(bean.pictures)) {
            holder.image.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);
        }

        // Concatenation turns the counts into Strings before they are passed to setText.
        holder.zanNum.setText(bean.zan_count + "");
        holder.commentNum.setText(bean.comment_count + "");

        // A null or empty comment list hides the inline list.
        if (bean.commentList != null && bean.commentList.size() > 0) {
            holder.commentListView.setVisibility(View.VISIBLE);
            commentAdapter = new CircleCommentAdapter(context, bean.commentList);
            holder.commentListView.setAdapter(commentAdapter);
        } else {
            holder.commentListView.setVisibility(View.GONE);
        }

        // Opens the image viewer with only the first picture at index 0; the single image is
        // visible only when the post has exactly one picture.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();

                CarStylePicture item = new CarStylePicture();
                item.setUrl(pictures[0]);
                list.add(item);

                Intent intent = new Intent();
                intent.setClass(context, ImageScanAction.class);
                intent.putExtra("index", 0);
                intent.putExtra("list", list);
                context.startActivity(intent);
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's profile, passing the post's uid.
                Intent intent = new Intent(context, PersonalMainPageActivity.class);
                intent.putExtra("uid", bean.uid);
                context.startActivity(intent);
            }
        });

        //0:没有赞，1：已经赞
        switch (bean.is_zan) {
            // Only 0 and 1 set an icon; any other value leaves whatever icon a recycled row
            // showed.
            case 0:
                holder.zanIcon.setImageResource(R.drawable.icon_circle_like);
                break;
            case 1:
                holder.zanIcon.setImageResource(R.drawable.icon_circle_like_red);
                break;
        }

        // The post belongs to the signed-in user when its uid matches the one stored in
        // preferences, and in that case the more icon becomes a delete icon.
        if (bean.uid.equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
            holder.moreIcon.setImageResource(R.drawable.icon_circle_del);
        } else {
            holder.moreIcon.setImageResource(R.drawable.icon_circle_more);
        }

        // Final copy so the anonymous listener below can reach the holder.
        final CircleViewHolder finalHolder = holder;
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ownership is checked again at click time against the stored uid: own posts ask
                // for delete confirmation, and other posts get a report popup anchored to this
                // icon.
                if (bean.uid.equals(LocalApplication.getInstance().prefs.getString("uid", ""))) {
                    //删除
                    showDeleteDialog(bean.fcid);
                } else {
                    //举报
                    reportPopup = new ReportPopupWindow(context);
                    // Each tap builds a new popup and keeps it in reportPopup.
                    reportPopup.showAtAnchor(finalHolder.moreIcon);
                }
            }
        });

        holder.zanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the opposite of the current state: 0 asks the listener to like (1), and 1
                // asks it to unlike (0). The bean is not changed here, so the icon updates only
                // when the row is bound again with new data.
                switch (bean.is_zan) {
                    case 0:
                        listener.onZanChanged(bean.fcid, 1);
                        break;
                    case 1:
                        listener.onZanChanged(bean.fcid, 0);
                        break;
                }
            }
        });

        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onComment(bean.fcid);
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share link is the detail page URL with the post id as its query; fcid 42
                // gives fcircleDetailNewUrl + "?fcid=42". The post text becomes the share
                // description.
                listener.onShare(ApiEndpoints.fcircleDetailNewUrl + "?fcid=" + bean.fcid, bean.message);
            }
        });

        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share label sends the same link and text as the share icon.
                listener.onShare(ApiEndpoints.fcircleDetailNewUrl + "?fcid=" + bean.fcid, bean.message);
            }
        });

        return convertView;
    }

    /**
     * Builds a confirmation dialog for deleting post fcid. OK reports the id to the listener and
     * then closes the dialog, while Cancel only closes it.
     */
    private void showDeleteDialog(final String fcid) {
        View view = View.inflate(context, R.layout.dialog_delete_circle, null);
        Button cancel = (Button) view.findViewById(R.id.btn_dialog_cancle);
        Button ok = (Button) view.findViewById(R.id.btn_dialog_ok);
        int width = 0;
        int height = 0;

        deleteDialog = new CustomDialog(context, width, height, view, R.style.DialogTheme);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before the dialog closes; removing the post from the feed
                // is up to the listener.
                listener.onDeleteCircle(fcid);
                deleteDialog.cancel();
            }
        });
        deleteDialog.show();
    }

    private static class CircleViewHolder {
        ImageView avatar;
        ImageView moreIcon;
        TextView name;
        TextView adviser;
        TextView time;
        ImageView image;

        DisplayCompleteGridView gridView;
        TextView content;
        ImageView zanIcon;
        ImageView commentIcon;
        ImageView shareIcon;
        TextView shareText;
        DisplayCompleteListView commentListView;
        TextView zanNum;
        TextView commentNum;
    }

    /**
     * Implemented by the screen that owns the feed; each callback receives the post's fcid or its
     * share data.
     */
    public interface CircleActionListener {
        void onDeleteCircle(String fcid);

        /**
         * type is 1 to like and 0 to unlike, as sent from the like icon.
         */
        void onZanChanged(String fcid, int type);

        void onShare(String url, String desc);

        void onComment(String fcid);
    }
}
