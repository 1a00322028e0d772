/*
 * Shows a list of car-community posts in four row layouts: picture posts, two-option votes,
 * multi-option votes and answer posts. getItemViewType picks a layout from each post's type and,
 * for votes, its option count. getView inflates a layout only when there is no recycled row, keeps
 * the child views in a typed holder tagged on the row, and then rebinds text, images, nested
 * adapters and click handlers on every call. Like, unlike and vote taps send requests through
 * BlogApi. On success they change the shared AutoTalking objects in place and call
 * notifyDataSetChanged, so each visible row is rebuilt from that state. Multi-option vote results
 * come back through onVoteResult.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.QuotationActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.profile.MyProfileAction;
import com.norvitix.activity.profile.OtherProfileAction;
import com.norvitix.activity.talkcar.TalkCarFragment;
import com.norvitix.activity.talkcar.WeChatVoteResultAction;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoCar;
import com.norvitix.entity.AutoComment;
import com.norvitix.entity.AutoTalking;
import com.norvitix.entity.ZanUser;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.GridViewHelper;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.DisplayCompleteListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The VoteCallback interface is how each multi-option row's CarVoteAdapter reports back. getView
 * passes this adapter to that nested adapter, and onVoteResult then updates the post and refreshes
 * the whole list.
 */
public class TalkCarAdapter extends BaseAdapter implements CarVoteAdapter.VoteCallback {

    /**
     * These constants are the values getItemViewType returns and the holder types getView switches
     * on. Only 0 to 3 are ever returned, which matches the count of 4 from getViewTypeCount, so
     * ListView only gives a recycled row back to a position of the same type.
     */
    private final int TYPE_PIC = 0;
    private final int TYPE_TWO_CHOICE = 1;
    private final int TYPE_FOUR_CHOICE = 2;
    private final int TYPE_ANSWER = 3;
    private final int TYPE_UNUSED = 4;

    /**
     * The four nested-adapter fields are shared by all rows and are replaced each time a row is
     * bound. After a scroll they refer to whichever row getView handled last, not to a given post.
     */
    private CarVoteAdapter voteAdapter;
    private AutoTalkingPictureAdapter imageAdapter;
    /**
     * likeTalking reads this field when a like succeeds. By then it may belong to another row, so
     * the list-wide notifyDataSetChanged that follows is what redraws the liked row's avatar grid.
     */
    private ZanHeadAdapter zanAdapter;
    private CommentPreviewAdapter commentAdapter;
    /**
     * Gets the row position when the comment area of a picture, two-option or multi-option row is
     * tapped. The answer layout sets no handler on its comment area.
     */
    private OnCommentClickListener itemListener;
    private Context context;
    /**
     * Holds the caller's list itself, not a copy. Like, unlike and vote callbacks change its
     * elements in place (isZan, zan_count, isVote, ext_1, vote counts), and the caller sees those
     * changes.
     */
    private List<AutoTalking> talkings;

    /**
     * expandedLines is the max-lines cap for an opened post body, and collapsedLines is the cap
     * while it is folded. The folding code in getView also uses collapsedLines + 1 (4) as a
     * measuring cap to find out whether the text runs past three lines.
     */
    private int expandedLines = 50;
    private int collapsedLines = 3;

    private TalkCarFragment fragment;

    /**
     * Stores references only; nothing is loaded or inflated here. itemListener is called directly
     * from click handlers without a null check, so callers must pass a non-null listener.
     */
    public TalkCarAdapter(Context context, List<AutoTalking> talkings, OnCommentClickListener itemListener, TalkCarFragment fragment) {
        this.context = context;
        this.talkings = talkings;
        this.itemListener = itemListener;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so ListView never calls getView or getItemViewType. Those
        // two methods index talkings without a null check.
        return talkings != null ? talkings.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least one more than the highest value getItemViewType can return (3).
        // Otherwise ListView's recycler would index outside its per-type scrap arrays.
        return 4;
    }

    /**
     * Maps the server post type to a layout. Type 1 uses the two-option layout only when objList
     * has exactly two entries; any other count uses the multi-option list. For type 1, objList
     * must be non-null. Unknown types use the picture layout.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        switch (talkings.get(position).type) {
            case 0:
                result = TYPE_PIC;
                break;
            case 1:
                if (talkings.get(position).objList.size() == 2) {
                    result = TYPE_TWO_CHOICE;
                } else {
                    result = TYPE_FOUR_CHOICE;
                }
                break;
            case 2:
                result = TYPE_ANSWER;
                break;
            default:
                result = TYPE_PIC;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a negative position. A position at or past the end still
        // reaches List.get and throws IndexOutOfBoundsException.
        return talkings == null || position < 0 ? null : talkings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across inserts or removals in
        // talkings.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The method takes one of two paths: with no recycled row it inflates the layout for this
        // position's type and fills a new holder, and with a recycled row it takes the holder from
        // the view's tag. After that, all bindings are re-applied from the AutoTalking at this
        // position, so any visibility or text not set again below keeps the value from the post
        // the row showed before.
        ViewHolder viewHolder = null;
        int viewType = getItemViewType(position);

        // Each case looks up the same kind of views under different id prefixes, because every
        // layout has its own ids. Fields that a layout lacks stay null in its holder, and the bind
        // code for that type never touches them.
        if (null == convertView) {
            switch (viewType) {
                case TYPE_FOUR_CHOICE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_talking_choice_four, parent, false);
                    FourChoiceHolder fourChoiceHolder = new FourChoiceHolder();
                    fourChoiceHolder.headImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_more_head);
                    fourChoiceHolder.brandImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_more_brand);
                    fourChoiceHolder.nameText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_name);
                    fourChoiceHolder.timeText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_time);
                    fourChoiceHolder.msgText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_msg);
                    fourChoiceHolder.addressText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_address);
                    fourChoiceHolder.commentsText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_comments);
                    fourChoiceHolder.likeText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_like);
                    fourChoiceHolder.zanGrid = (GridView) convertView.findViewById(R.id.item_auto_talking_choose_more_vote_gridview);
                    fourChoiceHolder.commentListView = (DisplayCompleteListView) convertView.findViewById(R.id.item_auto_talking_choose_more_comments_listview);
                    fourChoiceHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_choose_more_like_ll);
                    fourChoiceHolder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_choose_more_comments_ll);
                    fourChoiceHolder.likeImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_more_like_image);
                    fourChoiceHolder.peopleText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_people);
                    fourChoiceHolder.carListView = (DisplayCompleteListView) convertView.findViewById(R.id.item_auto_talking_choose_more_car_listview);
                    fourChoiceHolder.zanCommentsLayout = (RelativeLayout) convertView.findViewById(R.id.item_auto_talking_choose_more_like_vote_comments_rl);
                    fourChoiceHolder.flagText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_flag);
                    fourChoiceHolder.wechatText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_more_wechat);
                    // Recording the type in the holder lets the bind switch below work the same
                    // way for fresh and recycled rows, since it reads the type from the tag
                    // instead of recomputing it.
                    fourChoiceHolder.viewType = TYPE_FOUR_CHOICE;
                    viewHolder = fourChoiceHolder;
                    break;

                case TYPE_TWO_CHOICE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_talking_choice_two, parent, false);
                    TwoChoiceHolder twoChoiceHolder = new TwoChoiceHolder();
                    twoChoiceHolder.headImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_two_head);
                    twoChoiceHolder.brandImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_two_brand);
                    twoChoiceHolder.nameText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_name);
                    twoChoiceHolder.timeText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_time);
                    twoChoiceHolder.msgText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_msg);
                    twoChoiceHolder.addressText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_address);
                    twoChoiceHolder.commentsText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_comments);
                    twoChoiceHolder.likeText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_like);
                    twoChoiceHolder.zanGrid = (GridView) convertView.findViewById(R.id.item_auto_talking_choose_two_vote_gridview);
                    twoChoiceHolder.commentListView = (DisplayCompleteListView) convertView.findViewById(R.id.item_auto_talking_choose_two_comments_listview);
                    twoChoiceHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_choose_two_like_ll);
                    twoChoiceHolder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_choose_two_comments_ll);
                    twoChoiceHolder.likeImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_two_like_image);
                    twoChoiceHolder.peopleText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_people);
                    twoChoiceHolder.carOneResultLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_choose_two_car_one_result_ll);
                    twoChoiceHolder.carOneImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_one_image);
                    twoChoiceHolder.carOneName = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_one_name);
                    twoChoiceHolder.carOneVote = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_one_vote);
                    twoChoiceHolder.carOneProgress = (ProgressBar) convertView.findViewById(R.id.item_auto_talking_choose_two_car_one_progress);
                    twoChoiceHolder.carOneResult = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_one_result);
                    twoChoiceHolder.carTwoResultLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_choose_two_car_two_result_ll);
                    twoChoiceHolder.carTwoImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_two_image);
                    twoChoiceHolder.carTwoName = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_two_name);
                    twoChoiceHolder.carTwoVote = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_two_vote);
                    twoChoiceHolder.carTwoProgress = (ProgressBar) convertView.findViewById(R.id.item_auto_talking_choose_two_car_two_progress);
                    twoChoiceHolder.carTwoResult = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_car_two_result);
                    twoChoiceHolder.zanCommentsLayout = (RelativeLayout) convertView.findViewById(R.id.item_auto_talking_choose_two_like_vote_comments_rl);
                    twoChoiceHolder.flagText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_flag);
                    twoChoiceHolder.wechatText = (TextView) convertView.findViewById(R.id.item_auto_talking_choose_two_wechat);
                    twoChoiceHolder.viewType = TYPE_TWO_CHOICE;
                    viewHolder = twoChoiceHolder;
                    break;

                case TYPE_PIC:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_talking_list_pic, parent, false);
                    PicHolder picHolder = new PicHolder();
                    picHolder.headImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_head);
                    picHolder.brandImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_brand);
                    picHolder.nameText = (TextView) convertView.findViewById(R.id.item_auto_talking_name);
                    picHolder.timeText = (TextView) convertView.findViewById(R.id.item_auto_talking_time);
                    picHolder.msgText = (TextView) convertView.findViewById(R.id.item_auto_talking_msg);
                    picHolder.addressText = (TextView) convertView.findViewById(R.id.item_auto_talking_address);
                    picHolder.commentsText = (TextView) convertView.findViewById(R.id.item_auto_talking_comments);
                    picHolder.likeText = (TextView) convertView.findViewById(R.id.item_auto_talking_like);
                    picHolder.pictureGrid = (DisplayCompleteGridView) convertView.findViewById(R.id.item_auto_talking_gridview);
                    picHolder.zanGrid = (GridView) convertView.findViewById(R.id.item_auto_talking_vote_gridview);
                    picHolder.commentListView = (DisplayCompleteListView) convertView.findViewById(R.id.item_auto_talking_comments_listview);
                    picHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_like_ll);
                    picHolder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_comments_ll);
                    picHolder.likeImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_like_image);
                    picHolder.carLayout = (RelativeLayout) convertView.findViewById(R.id.item_auto_talking_car_rl);
                    picHolder.carImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_car_image);
                    picHolder.carName = (TextView) convertView.findViewById(R.id.item_auto_talking_car_name);
                    picHolder.carPrice = (TextView) convertView.findViewById(R.id.item_auto_talking_car_price);
                    picHolder.zanCommentsLayout = (RelativeLayout) convertView.findViewById(R.id.item_auto_talking_vote_comments_rl);
                    picHolder.flagText = (TextView) convertView.findViewById(R.id.item_auto_talking_flag);
                    picHolder.moreText = (TextView) convertView.findViewById(R.id.item_auto_talking_more);
                    picHolder.viewType = TYPE_PIC;
                    viewHolder = picHolder;
                    break;

                case TYPE_ANSWER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_talking_answer, parent, false);
                    AnswerHolder answerHolder = new AnswerHolder();
                    answerHolder.headImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_answer_head);
                    answerHolder.brandImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_answer_brand);
                    answerHolder.nameText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_name);
                    answerHolder.timeText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_time);
                    answerHolder.msgText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_msg);
                    answerHolder.addressText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_address);
                    answerHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_answer_like_ll);
                    answerHolder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.item_auto_talking_answer_comments_ll);
                    answerHolder.likeText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_like);
                    answerHolder.commentsText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_comments);
                    answerHolder.likeImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_answer_like_image);
                    answerHolder.replyHeadImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_answer_zj_head);
                    answerHolder.replyName = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_zj_name);
                    answerHolder.replyTime = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_zj_time);
                    answerHolder.replyMsg = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_zj_msg);
                    answerHolder.pictureGrid = (DisplayCompleteGridView) convertView.findViewById(R.id.item_auto_talking_answer_gridview);
                    answerHolder.zanGrid = (GridView) convertView.findViewById(R.id.item_auto_talking_answer_vote);
                    answerHolder.flagText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_flag);
                    answerHolder.moreText = (TextView) convertView.findViewById(R.id.item_auto_talking_answer_more);
                    answerHolder.carLayout = (RelativeLayout) convertView.findViewById(R.id.item_auto_talking_car_answer_rl);
                    answerHolder.carImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_car_answer_image);
                    answerHolder.carName = (TextView) convertView.findViewById(R.id.item_auto_talking_car_answer_name);
                    answerHolder.carPrice = (TextView) convertView.findViewById(R.id.item_auto_talking_car_answer_price);
                    answerHolder.viewType = TYPE_ANSWER;
                    viewHolder = answerHolder;
                    break;

                default:
                    break;
            }
            // Only runs on the inflate path. Recycled rows already carry their holder from the
            // first time they were inflated.
            convertView.setTag(viewHolder);
        } else {
            // ListView only hands back a row of the same view type, so this holder's class matches
            // the cast in the switch below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read again on every bind so that state changed by callbacks (likes, votes, isOpen) is
        // what the row shows after notifyDataSetChanged.
        final AutoTalking talking = talkings.get(position);

        switch (viewHolder.viewType) {
            case TYPE_PIC:
                final PicHolder picHolder = (PicHolder) viewHolder;
                // The flag is shown only when the adapter was built with a MyProfileAction
                // context; every other host hides it.
                if (context instanceof MyProfileAction) {
                    picHolder.flagText.setVisibility(View.VISIBLE);
                } else {
                    picHolder.flagText.setVisibility(View.GONE);
                }
                // The like-and-comment panel is hidden only when both the liker list and the
                // comment list are null or empty. If either one has entries, the panel shows.
                if ((null == talking.zanUserList
                        || talking.zanUserList.size() == 0)
                        && (null == talking.commentList
                        || talking.commentList.size() == 0)) {
                    picHolder.zanCommentsLayout.setVisibility(View.GONE);
                } else {
                    picHolder.zanCommentsLayout.setVisibility(View.VISIBLE);
                }
                // Clicks on the avatar and the nickname both go to openProfile. openProfile reads
                // the post at click time, so a stale position after the list changes would open
                // the profile of whichever post is then at that index.
                picHolder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                picHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                // If the brand logo fails to load, or completes with a null bitmap, it is hidden.
                // A successful load shows it again, which matters because a recycled row may have
                // hidden it for a previous post.
                ImageDisplayUtils.displayAvatar(picHolder.headImage, talking.u_head);
                ImageDisplayUtils.displayRoundedWithListener(picHolder.brandImage, talking.u_cppdetail_logo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        picHolder.brandImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            picHolder.brandImage.setVisibility(View.GONE);
                        } else {
                            picHolder.brandImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                picHolder.nameText.setText(talking.u_nick);
                picHolder.timeText.setText(TimeUtils.formatTime(talking.create_time));
                // An empty body only hides the text view. The fold check and the more/less label
                // below still run on the empty string.
                if (TextUtils.isEmpty(talking.content)) {
                    picHolder.msgText.setVisibility(View.GONE);
                } else {
                    picHolder.msgText.setVisibility(View.VISIBLE);
                }
                // The cap is set to four lines before the text is set, so getLineCount can report
                // at most 4. A value of 4 means the body runs past three lines and needs the
                // "查看全文" toggle; a value of 3 or less hides the toggle.
                picHolder.msgText.setMaxLines(collapsedLines + 1);
                picHolder.msgText.setText(talking.content);
                // Only the toggle's visibility depends on this test. The max-lines value set in
                // the else branch is replaced straight away by the isOpen block below, which alone
                // decides whether the body is folded after binding.
                if (picHolder.msgText.getLineCount() <= collapsedLines) {
                    picHolder.moreText.setVisibility(View.GONE);
                } else {
                    picHolder.moreText.setVisibility(View.VISIBLE);
                    picHolder.msgText.setMaxLines(expandedLines);
                }
                // isOpen lives on the AutoTalking, so a post stays expanded or folded when its row
                // scrolls away and is rebound. It is the same flag the toggle's click handler
                // writes.
                if (talking.isOpen) {
                    picHolder.msgText.setMaxLines(expandedLines);
                    picHolder.moreText.setText("收起");
                } else {
                    picHolder.msgText.setMaxLines(collapsedLines);
                    picHolder.moreText.setText("查看全文");
                }
                picHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current max-lines value stands in for the state. Any value other
                        // than collapsedLines is treated as expanded, and the click collapses it.
                        // The labels "收起" and "查看全文" are also set at bind.
                        if (picHolder.msgText.getMaxLines() == collapsedLines) {
                            talking.isOpen = true;
                            picHolder.msgText.setMaxLines(expandedLines);
                            picHolder.moreText.setText("收起");
                        } else {
                            talking.isOpen = false;
                            picHolder.msgText.setMaxLines(collapsedLines);
                            picHolder.moreText.setText("查看全文");
                        }
                        picHolder.msgText.invalidate();
                    }
                });
                // Builds the location line only when the device has a known city. That city is
                // compared after removing the character 市, so "X市" matches a map_city of "X". When
                // they match and the place name differs from the city, both are shown with two
                // spaces between them; otherwise only the city. With no device city the text is
                // not set and keeps whatever the recycled row last showed.
                if (!TextUtils.isEmpty(LocalApplication.getInstance().location.getCity())) {
                    if ((LocalApplication.getInstance().location.getCity().replace("市", "").equals(talking.map_city)) &&
                            !talking.map_city.equals(talking.map_name)) {
                        picHolder.addressText.setText(talking.map_city + "  " + talking.map_name);
                    } else {
                        picHolder.addressText.setText(talking.map_city);
                    }
                }
                // Counts are turned into strings by concatenation. likeTalking and unlikeTalking
                // later parse this displayed text back with Integer.valueOf to step it by one.
                picHolder.commentsText.setText(talking.comment_count + "");
                picHolder.likeText.setText(talking.zan_count + "");

                // A new picture adapter is built for each bind and stored in the shared field. The
                // grid helper is then given 3 along with the grid, so the grid's width is
                // recalculated after its contents change.
                imageAdapter = new AutoTalkingPictureAdapter(context, talking.image);
                picHolder.pictureGrid.setAdapter(imageAdapter);
                GridViewHelper.adjustGridWidth(picHolder.pictureGrid, 3, context);

                // Both nested adapters are rebuilt from this post's lists. The comment preview
                // also receives the total comment count and this row's position.
                zanAdapter = new ZanHeadAdapter(context, talking.zanUserList);
                picHolder.zanGrid.setAdapter(zanAdapter);

                commentAdapter = new CommentPreviewAdapter(context, talking.commentList, talking.comment_count, position);
                picHolder.commentListView.setAdapter(commentAdapter);

                // The tap chooses like or unlike from the post's current isZan, not from the icon,
                // so a second tap before the first request finishes sends the same request again.
                picHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (talking.isZan == 0) {
                            likeTalking(talking.id, picHolder.likeText, picHolder.likeImage, talking);
                        } else {
                            unlikeTalking(talking.id, picHolder.likeText, picHolder.likeImage, talking);
                        }
                    }
                });
                // Tapping the comment area is passed to the host through itemListener with this
                // row's position.
                picHolder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onCommentClick(position);
                    }
                });
                // Any non-zero isZan counts as liked.
                if (talking.isZan != 0) {
                    picHolder.likeImage.setImageResource(R.drawable.app_btn_liked);
                } else {
                    picHolder.likeImage.setImageResource(R.drawable.icon_normal_status_like);
                }

                // type2 picks the attached card: 0 hides it, 2 shows a car-series card, and 1
                // shows a linked-content card. For any other value the card keeps the visibility
                // left over from the post the recycled row showed before.
                if (talking.type2 == 0) {
                    picHolder.carLayout.setVisibility(View.GONE);
                }
                if (talking.type2 == 2) {
                    picHolder.carLayout.setVisibility(View.VISIBLE);
                    // The cover URL is turned into another image variant by replacing the first
                    // "_6." text with "_3.". A URL without "_6." is used unchanged. ext_s2 must be
                    // non-null here.
                    ImageDisplayUtils.displayUnscaled(picHolder.carImage, talking.ext_s2.replace("_6.", "_3."));
                    picHolder.carName.setText(talking.ext_s1);
                    picHolder.carPrice.setVisibility(View.VISIBLE);
                    picHolder.carPrice.setText(talking.ext_s3);
                    picHolder.carLayout.setBackgroundResource(R.drawable.line_two);
                    picHolder.carLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CarSetInfoActivity.class);
                            // ext_1 holds the series id as text and must parse as an integer.
                            // Integer.valueOf throws NumberFormatException otherwise, and that
                            // happens inside the click, not during binding.
                            intent.putExtra("id", Integer.valueOf(talking.ext_1));
                            intent.putExtra("name", talking.ext_s1);
                            context.startActivity(intent);
                        }
                    });
                }
                if (talking.type2 == 1) { //文章 groupbyuy quatation event
                    picHolder.carLayout.setVisibility(View.VISIBLE);
                    // The same URL rewrite as the series card, but with "_w210." as the
                    // replacement. The title is parsed as HTML, so markup in ext_s1 is rendered
                    // instead of shown as raw text.
                    ImageDisplayUtils.displayUnscaled(picHolder.carImage, talking.ext_s2.replace("_6.", "_w210."));
                    picHolder.carName.setText(Html.fromHtml(talking.ext_s1));
                    picHolder.carPrice.setVisibility(View.GONE);
                    // This card sets a flat background colour, while the series card sets a
                    // drawable. Each branch sets its own background because the same recycled card
                    // view is used for both kinds.
                    picHolder.carLayout.setBackgroundColor(context.getResources().getColor(R.color.background));
                    picHolder.carLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            try {
                                // ext_s3 is parsed as a JSON array when the card is tapped. Its
                                // first element picks the target: 0 opens news detail, 1 group
                                // buy, 2 a quotation page and 3 an event. Any other number does
                                // nothing. For example [2,"u"] opens the quotation screen with url
                                // "u".
                                JSONArray jsonArray = new JSONArray(talking.ext_s3);
                                switch (jsonArray.getInt(0)) {
                                    case 0:
                                        intent.setClass(context, NewsDetailAction.class);
                                        // Only the news target turns ext_1 into an Integer extra.
                                        // The group-buy, quotation and event targets pass it as a
                                        // String, so each screen gets the id type it reads.
                                        intent.putExtra("id", Integer.valueOf(talking.ext_1));
                                        intent.putExtra("title", "");
                                        intent.putExtra("pic", talking.ext_s2);
                                        intent.putExtra("count", 0);
                                        intent.putExtra("like", 0);
                                        context.startActivity(intent);
                                        break;
                                    case 1:
                                        intent.setClass(context, GroupBuyActivity.class);
                                        intent.putExtra("cid", "0");
                                        intent.putExtra("id", talking.ext_1);
                                        context.startActivity(intent);
                                        break;
                                    case 2:
                                        intent.setClass(context, QuotationActivity.class);
                                        intent.putExtra("id", talking.ext_1);
                                        // The quotation target also needs a second array element.
                                        // If it is missing, getString throws a JSONException, the
                                        // catch below handles it and nothing opens.
                                        intent.putExtra("url", jsonArray.getString(1));
                                        intent.putExtra("title", talking.ext_s1);
                                        intent.putExtra("cover_image", talking.ext_s2);
                                        context.startActivity(intent);
                                        break;
                                    case 3:
                                        intent.setClass(context, EventActivity.class);
                                        intent.putExtra("cid", "0");
                                        intent.putExtra("id", talking.ext_1);
                                        context.startActivity(intent);
                                        break;
                                }
                            } catch (JSONException e) {
                                // A malformed ext_s3, or a missing element, ends the click here
                                // with only a stack trace. No screen opens and the user sees no
                                // message.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            // Two-option rows share the header, like, comment and location bindings with the
            // picture row. They add two fixed car slots, a vote-or-result switch driven by
            // end_time and isVote, and an owner-only link to the vote results screen.
            case TYPE_TWO_CHOICE:
                final TwoChoiceHolder twoChoiceHolder = (TwoChoiceHolder) viewHolder;
                if (context instanceof MyProfileAction) {
                    twoChoiceHolder.flagText.setVisibility(View.VISIBLE);
                } else {
                    twoChoiceHolder.flagText.setVisibility(View.GONE);
                }
                if ((null == talking.zanUserList
                        || talking.zanUserList.size() == 0)
                        && (null == talking.commentList
                        || talking.commentList.size() == 0)) {
                    twoChoiceHolder.zanCommentsLayout.setVisibility(View.GONE);
                } else {
                    twoChoiceHolder.zanCommentsLayout.setVisibility(View.VISIBLE);
                }
                twoChoiceHolder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                twoChoiceHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                ImageDisplayUtils.displayAvatar(twoChoiceHolder.headImage, talking.u_head);
                ImageDisplayUtils.displayRoundedWithListener(twoChoiceHolder.brandImage, talking.u_cppdetail_logo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        twoChoiceHolder.brandImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            twoChoiceHolder.brandImage.setVisibility(View.GONE);
                        } else {
                            twoChoiceHolder.brandImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                twoChoiceHolder.nameText.setText(talking.u_nick);
                twoChoiceHolder.timeText.setText(TimeUtils.formatTime(talking.create_time));
                if (TextUtils.isEmpty(talking.content)) {
                    twoChoiceHolder.msgText.setVisibility(View.GONE);
                } else {
                    twoChoiceHolder.msgText.setVisibility(View.VISIBLE);
                }
                // Unlike the picture and answer rows, the body is not folded here and no more/less
                // toggle exists, so the layout's own line settings apply.
                twoChoiceHolder.msgText.setText(talking.content);
                if (!TextUtils.isEmpty(LocalApplication.getInstance().location.getCity())) {
                    if ((LocalApplication.getInstance().location.getCity().replace("市", "").equals(talking.map_city)) &&
                            !talking.map_city.equals(talking.map_name)) {
                        twoChoiceHolder.addressText.setText(talking.map_city + "  " + talking.map_name);
                    } else {
                        twoChoiceHolder.addressText.setText(talking.map_city);
                    }
                }
                twoChoiceHolder.commentsText.setText(talking.comment_count + "");
                twoChoiceHolder.likeText.setText(talking.zan_count + "");

                zanAdapter = new ZanHeadAdapter(context, talking.zanUserList);
                twoChoiceHolder.zanGrid.setAdapter(zanAdapter);

                commentAdapter = new CommentPreviewAdapter(context, talking.commentList, talking.comment_count, position);
                twoChoiceHolder.commentListView.setAdapter(commentAdapter);

                twoChoiceHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (talking.isZan == 0) {
                            likeTalking(talking.id, twoChoiceHolder.likeText, twoChoiceHolder.likeImage, talking);
                        } else {
                            unlikeTalking(talking.id, twoChoiceHolder.likeText, twoChoiceHolder.likeImage, talking);
                        }
                    }
                });
                twoChoiceHolder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onCommentClick(position);
                    }
                });
                if (talking.isZan != 0) {
                    twoChoiceHolder.likeImage.setImageResource(R.drawable.app_btn_liked);
                } else {
                    twoChoiceHolder.likeImage.setImageResource(R.drawable.icon_normal_status_like);
                }

                // getItemViewType picks this layout only when objList has exactly two entries, so
                // indexes 0 and 1 are always present here.
                final AutoCar carOne = talking.objList.get(0);
                final AutoCar carTwo = talking.objList.get(1);

                // Tapping either car's image opens that car's series page. cpp_detail_id must
                // parse as an integer.
                twoChoiceHolder.carOneImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CarSetInfoActivity.class);
                        intent.putExtra("id", Integer.valueOf(carOne.cpp_detail_id));
                        intent.putExtra("name", carOne.cpp_detail_name);
                        context.startActivity(intent);
                    }
                });

                twoChoiceHolder.carTwoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CarSetInfoActivity.class);
                        intent.putExtra("id", Integer.valueOf(carTwo.cpp_detail_id));
                        intent.putExtra("name", carTwo.cpp_detail_name);
                        context.startActivity(intent);
                    }
                });

                // ext_1 is used as the total number of voters, both in this label and as the
                // divisor for the percentages below.
                twoChoiceHolder.peopleText.setText("已有" + talking.ext_1 + "人参与投票");
                ImageDisplayUtils.displayUnscaled(twoChoiceHolder.carOneImage, carOne.cpp_cover_image.replace("_6.", "_3."));
                twoChoiceHolder.carOneName.setText(carOne.cpp_detail_name);
                ImageDisplayUtils.displayUnscaled(twoChoiceHolder.carTwoImage, carTwo.cpp_cover_image.replace("_6.", "_3."));
                twoChoiceHolder.carTwoName.setText(carTwo.cpp_detail_name);

                //投票剩余时间，按保存的时间偏移校正
                long diffOne = LocalApplication.getInstance().prefs.getLong("offset", 0);
                Date dateOne = new Date();
                // All values are milliseconds. For example, with end_time 1,000,000, a device
                // clock of 990,000 and a stored offset of 5,000: 1,000,000 − (990,000 − 5,000) =
                // 15,000, which is positive, so voting is still open. A result of zero or less
                // takes the ended branch. The value is final because the results-screen click
                // handler reads it.
                final long time = talking.end_time - (dateOne.getTime() - diffOne);
                if (time > 0) {
                    twoChoiceHolder.peopleText.setText("已有" + talking.ext_1 + "人参与投票");
                    // A user who has not voted sees the two vote buttons, and their results are
                    // hidden. Once isVote is non-zero the buttons are swapped for the result bars.
                    if (talking.isVote == 0) {
                        twoChoiceHolder.carOneVote.setVisibility(View.VISIBLE);
                        twoChoiceHolder.carOneResultLayout.setVisibility(View.GONE);
                        twoChoiceHolder.carTwoVote.setVisibility(View.VISIBLE);
                        twoChoiceHolder.carTwoResultLayout.setVisibility(View.GONE);
                        // The option index passed here (0 or 1) is how voteOption knows which
                        // objList entry to add a vote to when the request succeeds.
                        twoChoiceHolder.carOneVote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                voteOption(carOne.bid, carOne.id, position, 0);
                            }
                        });
                        twoChoiceHolder.carTwoVote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                voteOption(carTwo.bid, carTwo.id, position, 1);
                            }
                        });
                    } else {
                        twoChoiceHolder.carOneVote.setVisibility(View.GONE);
                        twoChoiceHolder.carOneResultLayout.setVisibility(View.VISIBLE);
                        twoChoiceHolder.carTwoVote.setVisibility(View.GONE);
                        twoChoiceHolder.carTwoResultLayout.setVisibility(View.VISIBLE);

                        // A car's votes are its two counters added together, divided by the total
                        // in ext_1, times 100, and cut down to an int. For example, 2 of "3" gives
                        // 66.67, which becomes 66. A total of "0" with zero votes gives 0/0, which
                        // is NaN and casts to 0.
                        int per = (int) (((float) (carOne.vote_zsmc_count + carOne.vote_weixin_count) / (Float.valueOf(talking.ext_1))) * 100);
                        twoChoiceHolder.carOneProgress.setProgress(per);
                        twoChoiceHolder.carOneResult.setText((carOne.vote_zsmc_count + carOne.vote_weixin_count) + "票 " + per + "%");
                        int perTwo = (int) (((float) (carTwo.vote_zsmc_count + carTwo.vote_weixin_count) / (Float.valueOf(talking.ext_1))) * 100);
                        // Car two's share is shown as 100 minus car one's share, so the two bars
                        // add up to 100. If car two's own share rounds down to 0, it shows 0
                        // instead. For example, with votes 2 and 1 out of 3: car one 66%, car two
                        // 100 − 66 = 34% and not its own 33%.
                        if (perTwo == 0) {
                            twoChoiceHolder.carTwoProgress.setProgress(0);
                            twoChoiceHolder.carTwoResult.setText((carTwo.vote_zsmc_count + carTwo.vote_weixin_count) + "票 0%");
                        } else {
                            twoChoiceHolder.carTwoProgress.setProgress(100 - per);
                            twoChoiceHolder.carTwoResult.setText((carTwo.vote_zsmc_count + carTwo.vote_weixin_count) + "票 " + (100 - per) + "%");
                        }
                    }

                } else { //已经结束
                    // After the deadline both slots always show results, whatever isVote says, and
                    // the label gets the ended suffix. The percentages use the same calculation as
                    // the voted branch.
                    twoChoiceHolder.peopleText.setText("已有" + talking.ext_1 + "人参与投票（已结束）");
                    twoChoiceHolder.carOneVote.setVisibility(View.GONE);
                    twoChoiceHolder.carOneResultLayout.setVisibility(View.VISIBLE);
                    twoChoiceHolder.carTwoVote.setVisibility(View.GONE);
                    twoChoiceHolder.carTwoResultLayout.setVisibility(View.VISIBLE);

                    int per = (int) (((float) (carOne.vote_zsmc_count + carOne.vote_weixin_count) / (Float.valueOf(talking.ext_1))) * 100);
                    twoChoiceHolder.carOneProgress.setProgress(per);
                    twoChoiceHolder.carOneResult.setText((carOne.vote_zsmc_count + carOne.vote_weixin_count) + "票 " + per + "%");
                    int perTwo = (int) (((float) (carTwo.vote_zsmc_count + carTwo.vote_weixin_count) / (Float.valueOf(talking.ext_1))) * 100);
                    if (perTwo == 0) {
                        twoChoiceHolder.carTwoProgress.setProgress(0);
                        twoChoiceHolder.carTwoResult.setText((carTwo.vote_zsmc_count + carTwo.vote_weixin_count) + "票 0%");
                    } else {
                        twoChoiceHolder.carTwoProgress.setProgress(100 - per);
                        twoChoiceHolder.carTwoResult.setText((carTwo.vote_zsmc_count + carTwo.vote_weixin_count) + "票 " + (100 - per) + "%");
                    }

                }

                // The link to the results screen is shown only when the post's uid matches the
                // stored uid. The stored value defaults to "0" when nobody is signed in.
                // talking.uid must be non-null.
                if (talking.uid.equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
                    twoChoiceHolder.wechatText.setVisibility(View.VISIBLE);
                    twoChoiceHolder.wechatText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WeChatVoteResultAction.class);
                            // The remaining time goes to the results screen as well. It can be
                            // zero or negative when the vote has closed.
                            intent.putExtra("bid", talking.id);
                            intent.putExtra("content", talking.content);
                            intent.putExtra("time", time);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    twoChoiceHolder.wechatText.setVisibility(View.GONE);
                }

                break;
            // Multi-option rows use the same header and social bindings but give the option list
            // to a nested CarVoteAdapter. That adapter reports votes back through onVoteResult.
            case TYPE_FOUR_CHOICE:
                final FourChoiceHolder fourChoiceHolder = (FourChoiceHolder) viewHolder;
                if (context instanceof MyProfileAction) {
                    fourChoiceHolder.flagText.setVisibility(View.VISIBLE);
                } else {
                    fourChoiceHolder.flagText.setVisibility(View.GONE);
                }
                if ((null == talking.zanUserList
                        || talking.zanUserList.size() == 0)
                        && (null == talking.commentList
                        || talking.commentList.size() == 0)) {
                    fourChoiceHolder.zanCommentsLayout.setVisibility(View.GONE);
                } else {
                    fourChoiceHolder.zanCommentsLayout.setVisibility(View.VISIBLE);
                }
                fourChoiceHolder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                fourChoiceHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                ImageDisplayUtils.displayAvatar(fourChoiceHolder.headImage, talking.u_head);
                ImageDisplayUtils.displayRoundedWithListener(fourChoiceHolder.brandImage, talking.u_cppdetail_logo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        fourChoiceHolder.brandImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            fourChoiceHolder.brandImage.setVisibility(View.GONE);
                        } else {
                            fourChoiceHolder.brandImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                fourChoiceHolder.nameText.setText(talking.u_nick);
                fourChoiceHolder.timeText.setText(TimeUtils.formatTime(talking.create_time));
                if (TextUtils.isEmpty(talking.content)) {
                    fourChoiceHolder.msgText.setVisibility(View.GONE);
                } else {
                    fourChoiceHolder.msgText.setVisibility(View.VISIBLE);
                }
                fourChoiceHolder.msgText.setText(talking.content);
                if (!TextUtils.isEmpty(LocalApplication.getInstance().location.getCity())) {
                    if ((LocalApplication.getInstance().location.getCity().replace("市", "").equals(talking.map_city)) &&
                            !talking.map_city.equals(talking.map_name)) {
                        fourChoiceHolder.addressText.setText(talking.map_city + "  " + talking.map_name);
                    } else {
                        fourChoiceHolder.addressText.setText(talking.map_city);
                    }
                }

                fourChoiceHolder.commentsText.setText(talking.comment_count + "");
                fourChoiceHolder.likeText.setText(talking.zan_count + "");

                zanAdapter = new ZanHeadAdapter(context, talking.zanUserList);
                fourChoiceHolder.zanGrid.setAdapter(zanAdapter);

                commentAdapter = new CommentPreviewAdapter(context, talking.commentList, talking.comment_count, position);
                fourChoiceHolder.commentListView.setAdapter(commentAdapter);

                fourChoiceHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (talking.isZan == 0) {
                            likeTalking(talking.id, fourChoiceHolder.likeText, fourChoiceHolder.likeImage, talking);
                        } else {
                            unlikeTalking(talking.id, fourChoiceHolder.likeText, fourChoiceHolder.likeImage, talking);
                        }
                    }
                });
                fourChoiceHolder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onCommentClick(position);
                    }
                });
                if (talking.isZan != 0) {
                    fourChoiceHolder.likeImage.setImageResource(R.drawable.app_btn_liked);
                } else {
                    fourChoiceHolder.likeImage.setImageResource(R.drawable.icon_normal_status_like);
                }

                // The same clock-offset check as the two-option row. It decides which
                // CarVoteAdapter constructor is used and the text of the participant label.
                long diffTwo = LocalApplication.getInstance().prefs.getLong("offset", 0);
                Date dateTwo = new Date();
                final long timeTwo = talking.end_time - (dateTwo.getTime() - diffTwo);
                if (timeTwo > 0) {
                    fourChoiceHolder.peopleText.setText("已有" + talking.ext_1 + "人参与投票");
                    // Passes the options, the vote flag, the total as an int, this row's position
                    // and this adapter as the callback. ext_1 must parse as an integer, or
                    // Integer.valueOf throws during binding.
                    voteAdapter = new CarVoteAdapter(context, talking.objList, talking.isVote, Integer.valueOf(talking.ext_1), position, this);
                } else {
                    fourChoiceHolder.peopleText.setText("已有" + talking.ext_1 + "人参与投票（已结束）");
                    // The ended case uses the constructor with an extra argument of 1, which
                    // CarVoteAdapter receives as its ended setting.
                    voteAdapter = new CarVoteAdapter(context, talking.objList, talking.isVote, Integer.valueOf(talking.ext_1), position, this, 1);
                }
                fourChoiceHolder.carListView.setAdapter(voteAdapter);

                // The same owner-only link as the two-option row, given the remaining time
                // computed above.
                if (talking.uid.equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
                    fourChoiceHolder.wechatText.setVisibility(View.VISIBLE);
                    fourChoiceHolder.wechatText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WeChatVoteResultAction.class);
                            intent.putExtra("bid", talking.id);
                            intent.putExtra("content", talking.content);
                            intent.putExtra("time", timeTwo);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    fourChoiceHolder.wechatText.setVisibility(View.GONE);
                }

                break;

            // Answer rows show the post and its first comment as a reply block, and have an
            // optional attached car card. This layout has no comment preview list and no
            // like-and-comment panel.
            case TYPE_ANSWER:
                final AnswerHolder answerHolder = (AnswerHolder) viewHolder;
                if (context instanceof MyProfileAction) {
                    answerHolder.flagText.setVisibility(View.VISIBLE);
                } else {
                    answerHolder.flagText.setVisibility(View.GONE);
                }
                ImageDisplayUtils.displayAvatar(answerHolder.headImage, talking.u_head);
                ImageDisplayUtils.displayRoundedWithListener(answerHolder.brandImage, talking.u_cppdetail_logo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        answerHolder.brandImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            answerHolder.brandImage.setVisibility(View.GONE);
                        } else {
                            answerHolder.brandImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                answerHolder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                answerHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(position);
                    }
                });
                // Only the first comment is shown as the reply.
                if (null != talking.commentList
                        && talking.commentList.size() != 0) {
                    AutoComment autoComment = talking.commentList.get(0);
                    ImageDisplayUtils.displayAvatar(answerHolder.replyHeadImage, autoComment.u_head);
                    answerHolder.replyName.setText(autoComment.u_nick);
                    answerHolder.replyTime.setText(TimeUtils.formatTime(autoComment.create_time));
                    answerHolder.replyMsg.setText(autoComment.content);
                } else {
                    // The reply views are cleared, not hidden, when there is no comment. This
                    // stops a recycled row from showing another post's reply.
                    answerHolder.replyHeadImage.setImageDrawable(null);
                    answerHolder.replyName.setText("");
                    answerHolder.replyTime.setText("");
                    answerHolder.replyMsg.setText("");
                }
                answerHolder.nameText.setText(talking.u_nick);
                answerHolder.timeText.setText(TimeUtils.formatTime(talking.create_time));
                if (TextUtils.isEmpty(talking.content)) {
                    answerHolder.msgText.setVisibility(View.GONE);
                } else {
                    answerHolder.msgText.setVisibility(View.VISIBLE);
                }
                // The same four-line measuring step as the picture row. Here the else branch sets
                // the collapsed cap, but the isOpen block below still sets the final value.
                answerHolder.msgText.setMaxLines(collapsedLines + 1);
                answerHolder.msgText.setText(talking.content);
                if (answerHolder.msgText.getLineCount() <= collapsedLines) {
                    answerHolder.moreText.setVisibility(View.GONE);
                } else {
                    answerHolder.moreText.setVisibility(View.VISIBLE);
                    answerHolder.msgText.setMaxLines(collapsedLines);
                }

                if (talking.isOpen) {
                    answerHolder.msgText.setMaxLines(expandedLines);
                    answerHolder.moreText.setText("收起");
                } else {
                    answerHolder.msgText.setMaxLines(collapsedLines);
                    answerHolder.moreText.setText("查看全文");
                }
                answerHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whether the body is folded is read from the current max-lines value. Any
                        // value other than collapsedLines counts as expanded, so a tap folds it
                        // and clears isOpen.
                        if (answerHolder.msgText.getMaxLines() == collapsedLines) {
                            talking.isOpen = true;
                            answerHolder.msgText.setMaxLines(expandedLines);
                            answerHolder.moreText.setText("收起");
                        } else {
                            talking.isOpen = false;
                            answerHolder.msgText.setMaxLines(collapsedLines);
                            answerHolder.moreText.setText("查看全文");
                        }
                        answerHolder.msgText.invalidate();
                    }
                });
                if (!TextUtils.isEmpty(LocalApplication.getInstance().location.getCity())) {
                    if ((LocalApplication.getInstance().location.getCity().replace("市", "").equals(talking.map_city)) &&
                            !talking.map_city.equals(talking.map_name)) {
                        answerHolder.addressText.setText(talking.map_city + "  " + talking.map_name);
                    } else {
                        answerHolder.addressText.setText(talking.map_city);
                    }
                }

                // The like toggle works as in the other rows. The icon test below checks isZan ==
                // 0 instead of != 0, which gives the same result for every value.
                answerHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (talking.isZan == 0) {
                            likeTalking(talking.id, answerHolder.likeText, answerHolder.likeImage, talking);
                        } else {
                            unlikeTalking(talking.id, answerHolder.likeText, answerHolder.likeImage, talking);
                        }
                    }
                });
                if (talking.isZan == 0) {
                    answerHolder.likeImage.setImageResource(R.drawable.icon_normal_status_like);
                } else {
                    answerHolder.likeImage.setImageResource(R.drawable.app_btn_liked);
                }
                answerHolder.likeText.setText(talking.zan_count + "");
                answerHolder.commentsText.setText(talking.comment_count + "");

                // The picture grid is set up as in the picture row, and the liker avatars go to
                // this layout's own grid, using the same shared adapter fields.
                imageAdapter = new AutoTalkingPictureAdapter(context, talking.image);
                answerHolder.pictureGrid.setAdapter(imageAdapter);
                GridViewHelper.adjustGridWidth(answerHolder.pictureGrid, 3, context);

                zanAdapter = new ZanHeadAdapter(context, talking.zanUserList);
                answerHolder.zanGrid.setAdapter(zanAdapter);

                // The car card appears only when objList has at least one entry, and it always
                // uses the first entry.
                if (null != talking.objList
                        && talking.objList.size() != 0) {
                    answerHolder.carLayout.setVisibility(View.VISIBLE);
                    answerHolder.carName.setText(talking.objList.get(0).cpp_detail_name);
                    // Unlike the other car cards, the cover URL is used without the "_6." rewrite.
                    ImageDisplayUtils.displayUnscaled(answerHolder.carImage, talking.objList.get(0).cpp_cover_image);
                    answerHolder.carPrice.setVisibility(View.GONE);
                    answerHolder.carLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is read again at tap time, so the list must still hold at
                            // least one entry then. cpp_detail_id must parse as an integer.
                            Intent intent = new Intent(context, CarSetInfoActivity.class);
                            intent.putExtra("id", Integer.valueOf(talking.objList.get(0).cpp_detail_id));
                            intent.putExtra("name", talking.objList.get(0).cpp_detail_name);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    answerHolder.carLayout.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Called through the VoteCallback that getView gives to each multi-option CarVoteAdapter, with
     * the row position and chosen option index. The post is marked as voted in every case and the
     * list is refreshed, so the row switches to its voted display.
     */
    @Override
    public void onVoteResult(int position, int choose, String errMsg) {
        AutoTalking talking = talkings.get(position);

        // The duplicate-vote server message is the only error that skips the counters. Any other
        // message, or none at all, adds one to the chosen option's vote_zsmc_count and to the
        // total. For example, ext_1 "10" becomes "11".
        if ((!TextUtils.isEmpty(errMsg)) && errMsg.equals("亲，不能重复投票哦！")) {

        } else {
            talking.objList.get(choose).vote_zsmc_count++;
            talking.ext_1 = (Integer.valueOf(talking.ext_1) + 1) + "";
        }

        // Setting isVote after both branches means a rejected duplicate still hides the vote
        // controls when the row is rebound.
        talking.isVote = 1;
        notifyDataSetChanged();
    }

    //点赞
    private void likeTalking(final String bid, final TextView text, final ImageView image, final AutoTalking talking) {
        // Users with no stored uid are sent to the login screen and no request is made. The like
        // is only sent when a uid exists.
        if (TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("uid", ""))) {
            Intent intent = new Intent(context, Login2Activity.class);
            context.startActivity(intent);
        } else {
            BlogApi blogApi = BlogApi.newInstance();
            HashMap<String, String> param = new HashMap<>();
            param.put("uid", LocalApplication.getInstance().prefs.getString("uid", ""));
            param.put("bid", bid);
            blogApi.addBlogZan(param, new ResponseCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The shown count is stepped from the text currently on screen, not from
                    // zan_count. The text must hold an integer, which the bind code guarantees by
                    // writing zan_count into it.
                    text.setText((Integer.valueOf(text.getText().toString()) + 1) + "");
                    image.setImageResource(R.drawable.app_btn_liked);
                    talking.isZan = 1;
                    talking.zan_count++;
                    // A local liker entry is built from the stored avatar URL, uid and nickname.
                    // It is put at the front of the list so the avatar grid shows the current user
                    // first without loading the list again.
                    ZanUser zanUser = new ZanUser();
                    zanUser.u_head = LocalApplication.getInstance().prefs.getString("headUrl", "");
                    zanUser.uid = LocalApplication.getInstance().prefs.getString("uid", "");
                    zanUser.u_nick = LocalApplication.getInstance().prefs.getString("nick", "");
                    // zanUserList must be non-null when the request succeeds. A post that arrived
                    // with a null list would throw here.
                    talking.zanUserList.add(0, zanUser);
                    // The shared zanAdapter may belong to another row. The list-wide refresh on
                    // the next line rebinds the liked row and builds its grid again from the
                    // updated list.
                    zanAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

    //取消点赞
    private void unlikeTalking(final String bid, final TextView text, final ImageView image, final AutoTalking talking) {
        // There is no login check: the request is sent with the stored uid, which is an empty
        // string when nobody is signed in. On failure nothing changes on screen.
        BlogApi blogApi = BlogApi.newInstance();
        HashMap<String, String> param = new HashMap<>();
        param.put("delUid", LocalApplication.getInstance().prefs.getString("uid", ""));
        param.put("bid", bid);
        blogApi.delBlogZan(param, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The count, icon, flag and counter are updated straight away, before the liker
                // list is searched. A refresh is only requested if the user's entry is found.
                text.setText((Integer.valueOf(text.getText().toString()) - 1) + "");
                image.setImageResource(R.drawable.icon_normal_status_like);
                talking.isZan = 0;
                talking.zan_count--;
                // Removes only the first entry whose uid matches the stored uid. Each entry's uid
                // must be non-null for equals to be called on it.
                for (ZanUser u : talking.zanUserList) {
                    if (u.uid.equals(LocalApplication.getInstance().prefs.getString("uid", ""))) {
                        talking.zanUserList.remove(u);
                        notifyDataSetChanged();
                        // Breaking out right after the removal is needed: continuing a for-each
                        // loop over a list changed this way would throw
                        // ConcurrentModificationException on the next step.
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    //为汽车投票
    private void voteOption(String bid, String bcxId, final int position, final int option) {
        // Like likeTalking, users who are not signed in go to the login screen and no vote is
        // sent.
        if (TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("uid", ""))) {
            Intent intent = new Intent(context, Login2Activity.class);
            context.startActivity(intent);
        } else {
            BlogApi blogApi = BlogApi.newInstance();
            HashMap<String, String> param = new HashMap<>();
            // bid is the post id and bcxId is the chosen option's id, both taken from the option
            // object.
            param.put("voteUid", LocalApplication.getInstance().prefs.getString("uid", ""));
            param.put("bid", bid);
            param.put("bcxId", bcxId);
            blogApi.addVote(param, new ResponseCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The post is looked up again by position when the callback runs. If talkings
                    // has changed since the tap, the vote is applied to whatever post is now at
                    // that index.
                    AutoTalking talking = talkings.get(position);
                    talking.objList.get(option).vote_zsmc_count++;
                    talking.isVote = 1;
                    // The total is kept as text, so it is parsed, increased and turned back into a
                    // string. For example, "4" becomes "5", and the result bars then use 5 as the
                    // divisor.
                    talking.ext_1 = (Integer.valueOf(talking.ext_1) + 1) + "";
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    /**
     * The views of a picture row. getView sets them up once when the row is inflated and reuses
     * them each time the row is bound again.
     */
    static class PicHolder extends ViewHolder {
        ImageView headImage;
        ImageView brandImage;
        TextView nameText;
        TextView timeText;
        TextView msgText;
        TextView addressText;
        TextView commentsText;
        TextView likeText;
        DisplayCompleteGridView pictureGrid;
        GridView zanGrid;
        DisplayCompleteListView commentListView;
        LinearLayout likeLayout;
        LinearLayout commentsLayout;
        ImageView likeImage;
        RelativeLayout carLayout;
        ImageView carImage;
        TextView carName;
        TextView carPrice;
        RelativeLayout zanCommentsLayout;
        TextView flagText;
        TextView moreText;
    }

    /**
     * The views of a two-option row: the common header and social views plus two car slots. Each
     * slot has a vote button and a result group with a progress bar.
     */
    static class TwoChoiceHolder extends ViewHolder {
        ImageView headImage;
        ImageView brandImage;
        TextView nameText;
        TextView timeText;
        TextView msgText;
        TextView addressText;
        TextView commentsText;
        TextView likeText;
        GridView zanGrid;
        DisplayCompleteListView commentListView;
        LinearLayout likeLayout;
        LinearLayout commentsLayout;
        ImageView likeImage;
        TextView peopleText;
        ImageView carOneImage;
        TextView carOneName;
        TextView carOneVote;
        LinearLayout carOneResultLayout;
        ProgressBar carOneProgress;
        TextView carOneResult;
        ImageView carTwoImage;
        TextView carTwoName;
        TextView carTwoVote;
        LinearLayout carTwoResultLayout;
        ProgressBar carTwoProgress;
        TextView carTwoResult;
        RelativeLayout zanCommentsLayout;
        TextView flagText;
        TextView wechatText;
    }

    /**
     * The views of a multi-option row. The per-option views live in carListView's nested adapter
     * and not here.
     */
    static class FourChoiceHolder extends ViewHolder {
        ImageView headImage;
        ImageView brandImage;
        TextView nameText;
        TextView timeText;
        TextView msgText;
        TextView addressText;
        TextView commentsText;
        TextView likeText;
        GridView zanGrid;
        DisplayCompleteListView commentListView;
        LinearLayout likeLayout;
        LinearLayout commentsLayout;
        ImageView likeImage;
        TextView peopleText;
        DisplayCompleteListView carListView;
        RelativeLayout zanCommentsLayout;
        TextView flagText;
        TextView wechatText;
    }

    /**
     * The views of an answer row, including the reply block filled from the first comment and the
     * optional car card.
     */
    static class AnswerHolder extends ViewHolder {
        ImageView headImage;
        ImageView brandImage;
        TextView nameText;
        TextView timeText;
        TextView msgText;
        TextView addressText;
        LinearLayout likeLayout;
        LinearLayout commentsLayout;
        TextView likeText;
        TextView commentsText;
        ImageView likeImage;
        ImageView replyHeadImage;
        TextView replyName;
        TextView replyTime;
        TextView replyMsg;
        DisplayCompleteGridView pictureGrid;
        GridView zanGrid;
        TextView flagText;
        TextView moreText;
        RelativeLayout carLayout;
        ImageView carImage;
        TextView carName;
        TextView carPrice;
    }

    /**
     * The base type stored as each row's tag. viewType tells getView which subclass to cast to on
     * the bind path.
     */
    public static class ViewHolder {
        int viewType;
    }

    /**
     * Opens the author's profile using the uid and nickname of the post at this position when the
     * click happens.
     */
    private void openProfile(int position) {
        AutoTalking talking = talkings.get(position);
        Intent intent = new Intent(context, OtherProfileAction.class);
        intent.putExtra("focusUid", talking.uid);
        intent.putExtra("name", talking.u_nick);
        context.startActivity(intent);
    }

    /**
     * Implemented by the host to respond to a tap on a row's comment area. It gets the adapter
     * position, which the host can map back to talkings.
     */
    public interface OnCommentClickListener {
        public void onCommentClick(int position);
    }

}
