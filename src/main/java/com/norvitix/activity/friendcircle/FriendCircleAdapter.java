/*
 * Renders a feed of posts in a ListView, picking one of three row layouts per post: a plain post
 * with pictures, a two-option vote shown side by side, or a vote with any other number of options
 * shown in a nested list. getItemViewType chooses the layout, and getView inflates or reuses a row
 * and binds the chosen holder from the FriendCircleBean at that position. Likes, follows and
 * shares go out through OnCircleActionListener, while voting and deleting send their own network
 * requests and then change the shared circles list before calling notifyDataSetChanged. Votes cast
 * inside the nested vote list come back through onVote and take the same path as the two-option
 * buttons.
 */
package com.norvitix.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.circle.CirclePictureAdapter;
import com.norvitix.activity.circle.ReportPopupWindow;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.FriendCircleBean;
import com.norvitix.entity.FriendCircleVoteBean;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.DisplayCompleteListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for every nested VoteAdapter it creates, so a vote in a nested
 * list reaches vote() with the outer row position attached.
 */
public class FriendCircleAdapter extends BaseAdapter implements VoteAdapter.OnVoteClickListener {

    /**
     * Row layout ids returned by getItemViewType and stored in each holder's viewType; ListView
     * needs them to be 0 to getViewTypeCount()-1.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_VOTE_TWO = 1;
    private final int TYPE_VOTE_FOUR = 2;
    private final int TYPE_VOTE_MORE = 3;

    /**
     * Replaced by a fresh popup on each report click; only the most recent one is kept.
     */
    private ReportPopupWindow reportPopup;
    /**
     * Recreated on every bind of a multi-picture row, so it only ever refers to the grid bound
     * last.
     */
    private CirclePictureAdapter pictureAdapter;
    /**
     * Like pictureAdapter, overwritten on every bind of a list-style vote row.
     */
    private VoteAdapter voteAdapter;
    /**
     * Set just before its buttons are wired, and the button listeners read this field when
     * clicked, so they act on the dialog shown most recently.
     */
    private CustomDialog deleteDialog;

    private Context context;
    /**
     * The caller's list reference, not a copy; vote() and deleteCircle() change it in place, so
     * the owner sees those edits too.
     */
    private List<FriendCircleBean> circles;
    private OnCircleActionListener listener;
    /**
     * When true, the follow button is hidden on every row, whoever wrote the post.
     */
    private boolean hideFollow;

    /**
     * Leaves hideFollow false, so follow buttons depend only on whether the post belongs to the
     * signed-in user.
     */
    public FriendCircleAdapter(Context context, List<FriendCircleBean> circles, OnCircleActionListener listener) {
        this.context = context;
        this.circles = circles;
        this.listener = listener;
    }

    /**
     * Same as the three-argument constructor, but lets the caller hide follow buttons on every
     * row.
     */
    public FriendCircleAdapter(Context context, List<FriendCircleBean> circles, OnCircleActionListener listener, boolean hideFollow) {
        this.context = context;
        this.circles = circles;
        this.listener = listener;
        this.hideFollow = hideFollow;
    }

    /**
     * Must cover every value getItemViewType can return (0, 1 and 2), or ListView may hand a
     * recycled row of the wrong layout to getView.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Post types 0, 1 and 2 share the normal layout. Type 3 picks its layout by option count:
        // exactly two options use the side-by-side layout, and any other count uses the list layout.
        // Unknown post types fall back to the normal layout.
        switch (this.circles.get(position).type) {
            // 普通的朋友圈
            case 0:
                return TYPE_NORMAL;
            case 1:
                return TYPE_NORMAL;
            case 2:
                return TYPE_NORMAL;
            // 投票的朋友圈
            case 3:
                // Reads voteList.size() without a null check, so a type 3 post needs a non-null
                // voteList here and again when binding.
                if (this.circles.get(position).voteList.size() == 2) {
                    return TYPE_VOTE_TWO;
                } else {
                    return TYPE_VOTE_FOUR;
                }
        }

        return TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty feed, so the ListView shows no rows.
        return circles != null ? circles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position or a null list gives null; any other position goes straight to
        // List.get.
        return circles == null || position < 0 ? null : circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across inserts or deletes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is either built along with a newly inflated row or taken back from the tag of
        // a recycled one; both paths must end with a non-null holder.
        ViewHolder holder = null;
        int viewType = getItemViewType(position);

        // A new row is inflated only when ListView has no view to reuse; the view ids looked up
        // here are tied to the layout chosen for this view type.
        if (convertView == null) {
            switch (viewType) {
                case TYPE_NORMAL:
                    NormalHolder normalHolder = new NormalHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_circle, parent, false);
                    normalHolder.avatar = convertView.findViewById(R.id.item_friend_circle_head);
                    normalHolder.nickname = convertView.findViewById(R.id.item_friend_circle_name);
                    normalHolder.roleLabel = convertView.findViewById(R.id.item_friend_circle_adviser);
                    normalHolder.timeText = convertView.findViewById(R.id.item_friend_circle_time);
                    normalHolder.follow = convertView.findViewById(R.id.item_friend_circle_follow);
                    normalHolder.image = convertView.findViewById(R.id.item_friend_circle_image);
                    normalHolder.gridView = convertView.findViewById(R.id.item_friend_circle_gridview);
                    normalHolder.content = convertView.findViewById(R.id.item_friend_circle_content);
                    normalHolder.zanIcon = convertView.findViewById(R.id.item_friend_circle_zan);
                    normalHolder.zanNum = convertView.findViewById(R.id.item_friend_circle_zan_num);
                    normalHolder.commentIcon = convertView.findViewById(R.id.item_friend_circle_comment);
                    normalHolder.commentNum = convertView.findViewById(R.id.item_friend_circle_comment_num);
                    normalHolder.shareIcon = convertView.findViewById(R.id.item_friend_circle_share);
                    normalHolder.reportIcon = convertView.findViewById(R.id.item_friend_circle_report);
                    normalHolder.deleteIcon = convertView.findViewById(R.id.item_friend_circle_delete);
                    normalHolder.viewType = TYPE_NORMAL;
                    holder = normalHolder;
                    break;

                case TYPE_VOTE_TWO:
                    VoteTwoHolder voteTwoHolder = new VoteTwoHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_circle_vote_two, parent, false);
                    voteTwoHolder.avatar = convertView.findViewById(R.id.item_friend_circle_vote_two_head);
                    voteTwoHolder.nickname = convertView.findViewById(R.id.item_friend_circle_vote_two_name);
                    voteTwoHolder.roleLabel = convertView.findViewById(R.id.item_friend_circle_vote_two_adviser);
                    voteTwoHolder.timeText = convertView.findViewById(R.id.item_friend_circle_vote_two_time);
                    voteTwoHolder.follow = convertView.findViewById(R.id.item_friend_circle_vote_two_follow);
                    voteTwoHolder.oneName = convertView.findViewById(R.id.item_friend_circle_vote_two_one_car_name);
                    voteTwoHolder.oneImage = convertView.findViewById(R.id.item_friend_circle_vote_two_one_car_image);
                    voteTwoHolder.oneVote = convertView.findViewById(R.id.item_friend_circle_vote_two_one_car_vote);
                    voteTwoHolder.oneVoteNum = convertView.findViewById(R.id.item_friend_circle_vote_two_one_car_vote_num);
                    voteTwoHolder.oneProgress = convertView.findViewById(R.id.item_friend_circle_vote_two_one_car_vote_progressbar);
                    voteTwoHolder.twoName = convertView.findViewById(R.id.item_friend_circle_vote_two_two_car_name);
                    voteTwoHolder.twoImage = convertView.findViewById(R.id.item_friend_circle_vote_two_two_car_image);
                    voteTwoHolder.twoVote = convertView.findViewById(R.id.item_friend_circle_vote_two_two_car_vote);
                    voteTwoHolder.twoVoteNum = convertView.findViewById(R.id.item_friend_circle_vote_two_two_car_vote_num);
                    voteTwoHolder.twoProgress = convertView.findViewById(R.id.item_friend_circle_vote_two_two_car_vote_progressbar);
                    voteTwoHolder.content = convertView.findViewById(R.id.item_friend_circle_vote_two_content);
                    voteTwoHolder.zanIcon = convertView.findViewById(R.id.item_friend_circle_vote_two_zan);
                    voteTwoHolder.zanNum = convertView.findViewById(R.id.item_friend_circle_vote_two_zan_num);
                    voteTwoHolder.commentIcon = convertView.findViewById(R.id.item_friend_circle_vote_two_comment);
                    voteTwoHolder.commentNum = convertView.findViewById(R.id.item_friend_circle_vote_two_comment_num);
                    voteTwoHolder.shareIcon = convertView.findViewById(R.id.item_friend_circle_vote_two_share);
                    voteTwoHolder.reportIcon = convertView.findViewById(R.id.item_friend_circle_vote_two_report);
                    voteTwoHolder.deleteIcon = convertView.findViewById(R.id.item_friend_circle_vote_two_delete);
                    voteTwoHolder.viewType = TYPE_VOTE_TWO;
                    holder = voteTwoHolder;
                    break;

                case TYPE_VOTE_FOUR:
                    VoteFourHolder voteFourHolder = new VoteFourHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_circle_vote_four, parent, false);
                    voteFourHolder.avatar = convertView.findViewById(R.id.item_friend_circle_vote_four_head);
                    voteFourHolder.nickname = convertView.findViewById(R.id.item_friend_circle_vote_four_name);
                    voteFourHolder.roleLabel = convertView.findViewById(R.id.item_friend_circle_vote_four_adviser);
                    voteFourHolder.timeText = convertView.findViewById(R.id.item_friend_circle_vote_four_time);
                    voteFourHolder.follow = convertView.findViewById(R.id.item_friend_circle_vote_four_follow);
                    voteFourHolder.listView = convertView.findViewById(R.id.item_friend_circle_vote_four_listview);
                    voteFourHolder.content = convertView.findViewById(R.id.item_friend_circle_vote_four_content);
                    voteFourHolder.zanIcon = convertView.findViewById(R.id.item_friend_circle_vote_four_zan);
                    voteFourHolder.zanNum = convertView.findViewById(R.id.item_friend_circle_vote_four_zan_num);
                    voteFourHolder.commentIcon = convertView.findViewById(R.id.item_friend_circle_vote_four_comment);
                    voteFourHolder.commentNum = convertView.findViewById(R.id.item_friend_circle_vote_four_comment_num);
                    voteFourHolder.shareIcon = convertView.findViewById(R.id.item_friend_circle_vote_four_share);
                    voteFourHolder.reportIcon = convertView.findViewById(R.id.item_friend_circle_vote_four_report);
                    voteFourHolder.deleteIcon = convertView.findViewById(R.id.item_friend_circle_vote_four_delete);
                    voteFourHolder.viewType = TYPE_VOTE_FOUR;
                    holder = voteFourHolder;
                    break;
            }

            // Stores the holder on the row so that later getView calls with this recycled view can
            // skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            // ListView only passes back a view made for the same view type, so the tag's subclass
            // matches viewType.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every listener created below captures this bean and position, so a click acts on the
        // post the row showed when it was last bound.
        final FriendCircleBean bean = this.circles.get(position);

        // Switches on the holder's stored type instead of viewType; the two are equal, and this
        // keeps the later cast in line with the holder that was actually built.
        switch (holder.viewType) {
            // 普通朋友圈
            case TYPE_NORMAL:
                final NormalHolder normalHolder = (NormalHolder) holder;
                ImageDisplayUtils.displayHeadAvatar(normalHolder.avatar, bean.head);
                normalHolder.nickname.setText(bean.nick);

                // Role 1 and role 2 each get their own label; any other value, including unknown
                // ones, gets the default label.
                switch (bean.role) {
                    case 1:
                        normalHolder.roleLabel.setText("顾问");
                        break;

                    case 2:
                        normalHolder.roleLabel.setText("商户");
                        break;

                    default:
                        normalHolder.roleLabel.setText("用户");
                        break;
                }

                normalHolder.timeText.setText(TimeUtils.formatTime(bean.create_time));
                normalHolder.content.setText(bean.message);

                // Hiding empty text removes the blank gap it would leave; the visibility is set on
                // each bind because recycled rows keep their old state.
                if (TextUtils.isEmpty(bean.message)) {
                    normalHolder.content.setVisibility(View.GONE);
                } else {
                    normalHolder.content.setVisibility(View.VISIBLE);
                }

                // String.split drops trailing empty strings, so "a.jpg,b.jpg" gives 2 parts,
                // "a.jpg," gives 1 and ",," gives 0; an empty string still gives one empty part.
                final String[] urls = bean.pictures.split(",");

                switch (urls.length) {
                    // No parts at all (for example ",,") hides both the single image and the grid.
                    case 0:
                        normalHolder.image.setVisibility(View.GONE);
                        normalHolder.gridView.setVisibility(View.GONE);
                        break;

                    // Exactly one URL is shown unscaled in the large single image view.
                    case 1:
                        normalHolder.image.setVisibility(View.VISIBLE);
                        normalHolder.gridView.setVisibility(View.GONE);
                        ImageDisplayUtils.displayUnscaled(normalHolder.image, urls[0]);
                        break;

                    // Two or more URLs are copied into a new list and shown through a fresh grid
                    // adapter, so the grid never keeps an earlier row's pictures.
                    default:
                        normalHolder.image.setVisibility(View.GONE);
                        normalHolder.gridView.setVisibility(View.VISIBLE);

                        List<String> list = new ArrayList<>();

                        for (int i = 0; i < urls.length; i++) {
                            list.add(urls[i]);
                        }

                        pictureAdapter = new CirclePictureAdapter(context, list);

                        normalHolder.gridView.setAdapter(pictureAdapter);
                        break;
                }

                // Needed because "".split(",") has length 1 and so takes the single-image branch
                // above; this block hides both views again for a post with no pictures.
                if (TextUtils.isEmpty(bean.pictures)) {
                    normalHolder.image.setVisibility(View.GONE);
                    normalHolder.gridView.setVisibility(View.GONE);
                }

                normalHolder.zanNum.setText(bean.zan_count + "");
                normalHolder.commentNum.setText(bean.comment_count + "");

                // 查看大图
                normalHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a one-item list holding the first URL and opens the viewer at
                        // index 0; the single image is only visible when there is exactly one URL.
                        ArrayList<CarStylePicture> urlList = new ArrayList<CarStylePicture>();
                        CarStylePicture picture = new CarStylePicture();
                        picture.setUrl(urls[0]);
                        urlList.add(picture);

                        Intent i;

                        i = new Intent();
                        i.setClass(context, ImageScanAction.class);
                        // 图片下标
                        i.putExtra("index", 0);
                        // 图片信息集合
                        i.putExtra("list", urlList);
                        context.startActivity(i);
                    }
                });

                // Only is_zan 0 (not liked) and 1 (liked) change the icon; any other value leaves
                // whichever icon the recycled row had.
                switch (bean.is_zan) {
                    case 0:
                        normalHolder.zanIcon.setImageResource(R.drawable.btn_zan);
                        break;

                    case 1:
                        normalHolder.zanIcon.setImageResource(R.drawable.btn_dzan);
                        break;
                }

                // 自己发布的朋友圈不显示关注
                if (hideFollow) {
                    // hideFollow is checked first; otherwise the saved "uid" preference (default
                    // "0") is compared with the post's uid.
                    normalHolder.follow.setVisibility(View.GONE);
                } else if (LocalApplication.getInstance().sharedPreferences.getString("uid", "0").equals(bean.uid)) {
                    normalHolder.follow.setVisibility(View.GONE);
                } else {
                    normalHolder.follow.setVisibility(View.VISIBLE);
                }

                // watched 0 shows the follow prompt in the title color; 1 and 2 both show the
                // followed label in the grey c6 color.
                switch (bean.watched) {
                    case 0:
                        normalHolder.follow.setText("+ 关注");
                        normalHolder.follow.setTextColor(context.getResources().getColor(R.color.text_titile));
                        break;

                    case 1:
                    case 2:
                        normalHolder.follow.setText("已关注");
                        normalHolder.follow.setTextColor(context.getResources().getColor(R.color.c6));
                        break;
                }

                // The author of the post sees a delete icon in place of the report icon, using the
                // same uid comparison as the follow check.
                if (LocalApplication.getInstance().sharedPreferences.getString("uid", "0").equals(bean.uid)) {
                    normalHolder.deleteIcon.setVisibility(View.VISIBLE);
                    normalHolder.reportIcon.setVisibility(View.GONE);
                } else {
                    normalHolder.deleteIcon.setVisibility(View.GONE);
                    normalHolder.reportIcon.setVisibility(View.VISIBLE);
                }

                // 关注
                normalHolder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's current watched value so the listener can decide
                        // whether to follow or unfollow and which row to update.
                        listener.onFollow(bean.uid, position, bean.watched);
                    }
                });

                // 赞、取消赞，点击赞数字
                normalHolder.zanNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests the opposite of the current state: is_zan 0 sends 1 (like) and
                        // 1 sends 0 (unlike); any other value does nothing. The icon handler below
                        // does the same.
                        switch (bean.is_zan) {
                            case 0:
                                listener.onZan(bean.fcid, 1);
                                break;

                            case 1:
                                listener.onZan(bean.fcid, 0);
                                break;
                        }
                    }
                });

                // 点赞取消赞图片
                normalHolder.zanIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.is_zan) {
                            case 0:
                                listener.onZan(bean.fcid, 1);
                                break;

                            case 1:
                                listener.onZan(bean.fcid, 0);
                                break;
                        }
                    }
                });

                // 分享
                normalHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared link is the detail page URL with this post's fcid as a query
                        // parameter, and the post text as the share text.
                        listener.onShare(ApiEndpoints.fcircleDetailNewUrl + "?fcid=" + bean.fcid, bean.message);
                    }
                });

                // 举报
                normalHolder.reportIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on each click and anchored to this row's report
                        // icon.
                        reportPopup = new ReportPopupWindow(context);

                        reportPopup.showAtAnchor(normalHolder.reportIcon);
                    }
                });

                // 删除
                normalHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(bean.fcid);
                    }
                });

                // 点击查看详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no saved token the tap opens the login screen rather than the
                        // detail page.
                        if (TextUtils.isEmpty(LocalApplication.getInstance().sharedPreferences.getString("token", ""))) {
                            Intent loginIntent = new Intent(context, Login2Activity.class);

                            context.startActivity(loginIntent);
                        } else {
                            Intent detailIntent = new Intent(context, FriendCircleDetailActivity.class);
                            detailIntent.putExtra("fcid", bean.fcid);
                            // The detail screen gets 1 for plain posts; the two vote layouts pass
                            // 2 and 3.
                            detailIntent.putExtra("type", 1);

                            context.startActivity(detailIntent);
                        }
                    }
                });

                // 点击头像查看个人朋友圈信息
                normalHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the author's own post list, keyed by the post's uid.
                        Intent personIntent = new Intent(context, PersonFriendCircleActivity.class);
                        personIntent.putExtra("uid", bean.uid);

                        context.startActivity(personIntent);
                    }
                });
                break;

            // 投票两个车辆
            case TYPE_VOTE_TWO:
                // Binds the two-option vote row; the shared header, like, follow and delete logic
                // repeats the plain-post branch above.
                final VoteTwoHolder voteTwoHolder = (VoteTwoHolder) holder;
                ImageDisplayUtils.displayHeadAvatar(voteTwoHolder.avatar, bean.head);
                voteTwoHolder.nickname.setText(bean.nick);

                switch (bean.role) {
                    case 1:
                        voteTwoHolder.roleLabel.setText("顾问");
                        break;

                    case 2:
                        voteTwoHolder.roleLabel.setText("商户");
                        break;

                    default:
                        voteTwoHolder.roleLabel.setText("用户");
                        break;
                }

                voteTwoHolder.timeText.setText(TimeUtils.formatTime(bean.create_time));
                voteTwoHolder.content.setText(bean.message);

                if (TextUtils.isEmpty(bean.message)) {
                    voteTwoHolder.content.setVisibility(View.GONE);
                } else {
                    voteTwoHolder.content.setVisibility(View.VISIBLE);
                }

                voteTwoHolder.zanNum.setText(bean.zan_count + "");
                voteTwoHolder.commentNum.setText(bean.comment_count + "");

                switch (bean.is_zan) {
                    case 0:
                        voteTwoHolder.zanIcon.setImageResource(R.drawable.btn_zan);
                        break;

                    case 1:
                        voteTwoHolder.zanIcon.setImageResource(R.drawable.btn_dzan);
                        break;
                }

                if (hideFollow) {
                    voteTwoHolder.follow.setVisibility(View.GONE);
                } else if (LocalApplication.getInstance().sharedPreferences.getString("uid", "0").equals(bean.uid)) {
                    voteTwoHolder.follow.setVisibility(View.GONE);
                } else {
                    voteTwoHolder.follow.setVisibility(View.VISIBLE);
                }

                switch (bean.watched) {
                    case 0:
                        voteTwoHolder.follow.setText("+ 关注");
                        voteTwoHolder.follow.setTextColor(context.getResources().getColor(R.color.text_titile));
                        break;

                    case 1:
                    case 2:
                        voteTwoHolder.follow.setText("已关注");
                        voteTwoHolder.follow.setTextColor(context.getResources().getColor(R.color.c6));
                        break;
                }

                if (LocalApplication.getInstance().sharedPreferences.getString("uid", "0").equals(bean.uid)) {
                    voteTwoHolder.deleteIcon.setVisibility(View.VISIBLE);
                    voteTwoHolder.reportIcon.setVisibility(View.GONE);
                } else {
                    voteTwoHolder.deleteIcon.setVisibility(View.GONE);
                    voteTwoHolder.reportIcon.setVisibility(View.VISIBLE);
                }

                // 第一条数据
                final FriendCircleVoteBean oneBean = bean.voteList.get(0);
                // getItemViewType sends a post here only when voteList.size() is 2, so indexes 0
                // and 1 are in range.
                voteTwoHolder.oneName.setText(oneBean.cppdname);
                ImageDisplayUtils.displayNoCarImage(voteTwoHolder.oneImage, oneBean.cover_img);
                voteTwoHolder.oneVoteNum.setText(oneBean.vote_count + " 票");
                // Share of all votes as a whole percentage, truncated: 3 of 4 votes gives 75 and 1
                // of 3 gives 33. With allVoteCount 0 the float division gives NaN or Infinity; a
                // NaN cast to int becomes 0.
                int oneProgress = (int) ((float) oneBean.vote_count / bean.allVoteCount * 100.0F);
                voteTwoHolder.oneProgress.setProgress(oneProgress);

                // 第二条数据
                final FriendCircleVoteBean twoBean = bean.voteList.get(1);
                voteTwoHolder.twoName.setText(twoBean.cppdname);
                ImageDisplayUtils.displayNoCarImage(voteTwoHolder.twoImage, twoBean.cover_img);
                voteTwoHolder.twoVoteNum.setText(twoBean.vote_count + " 票");
                int twoProgress = (int) ((float) twoBean.vote_count / bean.allVoteCount * 100.0F);
                voteTwoHolder.twoProgress.setProgress(twoProgress);

                // 投票未结束
                if (bean.isEnd == 0) {
                    // While the vote is open, both buttons turn grey once the user has voted for
                    // either option and stay blue otherwise; after the vote ends (isEnd not 0)
                    // both are grey.
                    if (oneBean.isVote > 0 || twoBean.isVote > 0) {
                        voteTwoHolder.oneVote.setTextColor(context.getResources().getColor(R.color.c6));
                        voteTwoHolder.twoVote.setTextColor(context.getResources().getColor(R.color.c6));
                    } else {
                        voteTwoHolder.oneVote.setTextColor(context.getResources().getColor(R.color.circle_blue));
                        voteTwoHolder.twoVote.setTextColor(context.getResources().getColor(R.color.circle_blue));
                    }
                } else {
                    voteTwoHolder.oneVote.setTextColor(context.getResources().getColor(R.color.c6));
                    voteTwoHolder.twoVote.setTextColor(context.getResources().getColor(R.color.c6));
                }

                voteTwoHolder.oneVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Option index 0 tells vote() which entry in this post's voteList to
                        // update when the request succeeds.
                        vote(position, 0, bean.fcid, oneBean.id);
                    }
                });

                voteTwoHolder.twoVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index 1 matches twoBean, the second entry in voteList.
                        vote(position, 1, bean.fcid, twoBean.id);
                    }
                });

                voteTwoHolder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFollow(bean.uid, position, bean.watched);
                    }
                });

                voteTwoHolder.zanNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.is_zan) {
                            case 0:
                                listener.onZan(bean.fcid, 1);
                                break;

                            case 1:
                                listener.onZan(bean.fcid, 0);
                                break;
                        }
                    }
                });

                voteTwoHolder.zanIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.is_zan) {
                            case 0:
                                listener.onZan(bean.fcid, 1);
                                break;

                            case 1:
                                listener.onZan(bean.fcid, 0);
                                break;
                        }
                    }
                });

                voteTwoHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(ApiEndpoints.fcircleDetailNewUrl + "?fcid=" + bean.fcid, bean.message);
                    }
                });

                voteTwoHolder.reportIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportPopup = new ReportPopupWindow(context);

                        reportPopup.showAtAnchor(voteTwoHolder.reportIcon);
                    }
                });

                voteTwoHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(bean.fcid);
                    }
                });

                // 点击查看详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(LocalApplication.getInstance().sharedPreferences.getString("token", ""))) {
                            Intent loginIntent = new Intent(context, Login2Activity.class);

                            context.startActivity(loginIntent);
                        } else {
                            Intent detailIntent = new Intent(context, FriendCircleDetailActivity.class);
                            detailIntent.putExtra("fcid", bean.fcid);
                            // Type 2 marks the two-option vote layout for the detail screen.
                            detailIntent.putExtra("type", 2);

                            context.startActivity(detailIntent);
                        }
                    }
                });

                voteTwoHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent personIntent = new Intent(context, PersonFriendCircleActivity.class);
                        personIntent.putExtra("uid", bean.uid);

                        context.startActivity(personIntent);
                    }
                });
                break;

            // 投票三个及以上
            case TYPE_VOTE_FOUR:
                final VoteFourHolder voteFourHolder = (VoteFourHolder) holder;
                ImageDisplayUtils.displayHeadAvatar(voteFourHolder.avatar, bean.head);
                voteFourHolder.nickname.setText(bean.nick);

                switch (bean.role) {
                    case 1:
                        voteFourHolder.roleLabel.setText("顾问");
                        break;

                    case 2:
                        voteFourHolder.roleLabel.setText("商户");
                        break;

                    default:
                        voteFourHolder.roleLabel.setText("用户");
                        break;
                }

                voteFourHolder.timeText.setText(TimeUtils.formatTime(bean.create_time));

                if (TextUtils.isEmpty(bean.message)) {
                    voteFourHolder.content.setVisibility(View.GONE);
                } else {
                    voteFourHolder.content.setVisibility(View.VISIBLE);
                }

                voteFourHolder.content.setText(bean.message);
                int tempVote = 0;

                // Finds the first option the user has voted for and passes its isVote value; 0
                // means no option has been voted for yet.
                for (FriendCircleVoteBean voteBean : bean.voteList) {
                    if (voteBean.isVote > 0) {
                        tempVote = voteBean.isVote;
                        break;
                    }
                }

                // A new nested adapter for each bind, given the row position so that votes it
                // reports back through onVote update the right post.
                voteAdapter = new VoteAdapter(context, bean.voteList, bean.allVoteCount, bean.isEnd, position, tempVote, FriendCircleAdapter.this);
                voteFourHolder.listView.setAdapter(voteAdapter);

                voteFourHolder.zanNum.setText(bean.zan_count + "");
                voteFourHolder.commentNum.setText(bean.comment_count + "");

                switch (bean.is_zan) {
                    case 0:
                        voteFourHolder.zanIcon.setImageResource(R.drawable.btn_zan);
                        break;

                    case 1:
                        voteFourHolder.zanIcon.setImageResource(R.drawable.btn_dzan);
                        break;
                }

                if (hideFollow) {
                    voteFourHolder.follow.setVisibility(View.GONE);
                } else if (LocalApplication.getInstance().sharedPreferences.getString("uid", "0").equals(bean.uid)) {
                    voteFourHolder.follow.setVisibility(View.GONE);
                } else {
                    voteFourHolder.follow.setVisibility(View.VISIBLE);
                }

                switch (bean.watched) {
                    case 0:
                        voteFourHolder.follow.setText("+ 关注");
                        voteFourHolder.follow.setTextColor(context.getResources().getColor(R.color.text_titile));
                        break;

                    case 1:
                    case 2:
                        voteFourHolder.follow.setText("已关注");
                        voteFourHolder.follow.setTextColor(context.getResources().getColor(R.color.c6));
                        break;
                }

                if (LocalApplication.getInstance().sharedPreferences.getString("uid", "0").equals(bean.uid)) {
                    voteFourHolder.deleteIcon.setVisibility(View.VISIBLE);
                    voteFourHolder.reportIcon.setVisibility(View.GONE);
                } else {
                    voteFourHolder.deleteIcon.setVisibility(View.GONE);
                    voteFourHolder.reportIcon.setVisibility(View.VISIBLE);
                }

                voteFourHolder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFollow(bean.uid, position, bean.watched);
                    }
                });

                voteFourHolder.zanNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.is_zan) {
                            case 0:
                                listener.onZan(bean.fcid, 1);
                                break;

                            case 1:
                                listener.onZan(bean.fcid, 0);
                                break;
                        }
                    }
                });

                voteFourHolder.zanIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.is_zan) {
                            case 0:
                                listener.onZan(bean.fcid, 1);
                                break;

                            case 1:
                                listener.onZan(bean.fcid, 0);
                                break;
                        }
                    }
                });

                voteFourHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(ApiEndpoints.fcircleDetailNewUrl + "?fcid=" + bean.fcid, bean.message);
                    }
                });

                voteFourHolder.reportIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportPopup = new ReportPopupWindow(context);

                        reportPopup.showAtAnchor(voteFourHolder.reportIcon);
                    }
                });

                voteFourHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(bean.fcid);
                    }
                });

                // 点击查看详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(LocalApplication.getInstance().sharedPreferences.getString("token", ""))) {
                            Intent loginIntent = new Intent(context, Login2Activity.class);

                            context.startActivity(loginIntent);
                        } else {
                            Intent detailIntent = new Intent(context, FriendCircleDetailActivity.class);
                            detailIntent.putExtra("fcid", bean.fcid);
                            // Type 3 marks the list-style vote layout for the detail screen.
                            detailIntent.putExtra("type", 3);

                            context.startActivity(detailIntent);
                        }
                    }
                });

                voteFourHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent personIntent = new Intent(context, PersonFriendCircleActivity.class);
                        personIntent.putExtra("uid", bean.uid);

                        context.startActivity(personIntent);
                    }
                });
                break;
        }

        return convertView;
    }

    @Override
    public void onVote(int groupIndex, int position, String fcid, String fcvid) {
        // Called by the nested VoteAdapter; groupIndex is the outer row and position is the option
        // inside it, matching vote()'s index and innerIndex.
        vote(groupIndex, position, fcid, fcvid);
    }

    /**
     * Callbacks for the actions this adapter does not handle itself: liking, following and
     * sharing.
     */
    interface OnCircleActionListener {
        /**
         * state is the requested like state: 1 to like and 0 to unlike, the opposite of the post's
         * current is_zan.
         */
        void onZan(String fcid, int state);

        /**
         * index is the row position and state is the post's current watched value (0, 1 or 2), not
         * the requested one.
         */
        void onFollow(String uid, int index, int state);

        /**
         * url is the post's detail page link and text is the post message.
         */
        void onShare(String url, String text);
    }

    /**
     * 投票
     */
    private void vote(final int index, final int innerIndex, String fcid, String fcvid) {
        // The token comes from saved preferences and is sent as an empty string if absent; fcid
        // names the post and fcvid the chosen option.
        Map<String, Object> voteParams = new HashMap<>();
        voteParams.put("token", LocalApplication.getInstance().sharedPreferences.getString("token", ""));
        voteParams.put("fcid", fcid);
        voteParams.put("fcvid", fcvid);

        // The response arrives later, so index and innerIndex are the positions captured when the
        // button was clicked.
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleVoteUrl, voteParams, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                LogUtils.log("TAG", response.toString());
                Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();

                // Updates the local copy without reloading: the option is marked as voted, and its
                // count and the post total each rise by one. Example: options at 3 and 1 of 4,
                // voting for the second gives 3 and 2 of 5, redrawn as 60% and 40%.
                circles.get(index).voteList.get(innerIndex).isVote = 1;
                circles.get(index).voteList.get(innerIndex).vote_count++;
                circles.get(index).allVoteCount++;
                // Rebinding redraws the vote counts, bar percentages and button colors from the
                // updated model.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the server message is shown and the model stays unchanged.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDeleteDialog(final String fcid) {
        // Inflates a new dialog view on each call, so every delete prompt has its own buttons.
        View deleteView = View.inflate(context, R.layout.dialog_delete_circle, null);
        Button cancelBtn = (Button) deleteView.findViewById(R.id.btn_dialog_cancle);
        Button okBtn = (Button) deleteView.findViewById(R.id.btn_dialog_ok);

        // Overwrites deleteDialog before the listeners below are attached; they read the field
        // when clicked.
        deleteDialog = new CustomDialog(context, 0, 0, deleteView, R.style.DialogTheme);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is sent.
                deleteDialog.cancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the delete request and closes the dialog at once, without waiting for the
                // response.
                deleteCircle(fcid);
                deleteDialog.cancel();
            }
        });

        deleteDialog.show();
    }

    private void deleteCircle(final String fcid) {
        // Sends the saved token (empty if absent) and the post id.
        Map<String, Object> deleteParams = new HashMap<>();
        deleteParams.put("token", LocalApplication.getInstance().sharedPreferences.getString("token", ""));
        deleteParams.put("fcid", fcid);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleDeleteUrl, deleteParams, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                LogUtils.log("TAG", response.toString());
                Toast.makeText(context, "删除圈子成功", Toast.LENGTH_SHORT).show();

                // Stays a fresh bean that is not in the list unless some post's fcid matches, in
                // which case remove() below finds nothing and the list is unchanged.
                FriendCircleBean deleteBean = new FriendCircleBean();

                // The loop does not stop at a match, so if several beans share the fcid, the last
                // one is the one removed.
                for (FriendCircleBean beanItem : circles) {
                    if (beanItem.fcid.equals(fcid)) {
                        deleteBean = beanItem;
                    }
                }

                // remove(Object) drops the first element equal to deleteBean; notifyDataSetChanged
                // then shortens the list by one row.
                circles.remove(deleteBean);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Base tag type; viewType tells getView which subclass a recycled row holds before it casts.
     */
    static class ViewHolder {
        int viewType;
    }

    // 普通的朋友圈信息
    static class NormalHolder extends ViewHolder {
        /**
         * Views of the plain-post layout: author header, single image or picture grid, text, and
         * the like, comment, share, report and delete controls.
         */
        ImageView avatar;
        TextView nickname;
        TextView roleLabel;
        TextView timeText;
        TextView follow;
        ImageView image;
        DisplayCompleteGridView gridView;
        TextView content;
        ImageView zanIcon;
        TextView zanNum;
        ImageView commentIcon;
        TextView commentNum;
        ImageView shareIcon;
        ImageView reportIcon;
        ImageView deleteIcon;
    }

    // 投票两个车辆的朋友圈信息
    static class VoteTwoHolder extends ViewHolder {
        /**
         * Views of the side-by-side vote layout: the shared header and footer plus a name, image,
         * vote button, count and progress bar for each of the two options.
         */
        ImageView avatar;
        TextView nickname;
        TextView roleLabel;
        TextView timeText;
        TextView follow;
        TextView oneName;
        ImageView oneImage;
        TextView oneVote;
        TextView oneVoteNum;
        ProgressBar oneProgress;
        TextView twoName;
        ImageView twoImage;
        TextView twoVote;
        TextView twoVoteNum;
        ProgressBar twoProgress;
        TextView content;
        ImageView zanIcon;
        TextView zanNum;
        ImageView commentIcon;
        TextView commentNum;
        ImageView shareIcon;
        ImageView reportIcon;
        ImageView deleteIcon;
    }

    // 投票三个及以上的朋友圈信息
    static class VoteFourHolder extends ViewHolder {
        /**
         * Views of the list-style vote layout: the shared header and footer, with the options
         * drawn by a nested VoteAdapter in listView.
         */
        ImageView avatar;
        TextView nickname;
        TextView roleLabel;
        TextView timeText;
        TextView follow;
        DisplayCompleteListView listView;
        TextView content;
        ImageView zanIcon;
        TextView zanNum;
        ImageView commentIcon;
        TextView commentNum;
        ImageView shareIcon;
        ImageView reportIcon;
        ImageView deleteIcon;
    }
}
