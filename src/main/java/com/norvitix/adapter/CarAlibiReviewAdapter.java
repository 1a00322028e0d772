/*
 * Binds car review rows. Each row shows the author, a star rating averaged from eight category
 * scores, the summary, a model line, good and bad tag lists, the creation time and a like count
 * with a like button; items, inflater and context are inherited from BaseListAdapter. Whether the
 * current user already liked a review is read from a local database keyed by uid and review id. A
 * like sends a request through CarDetailApi, and after success that record is stored so the button
 * stays disabled on later binds. Tapping a row opens CarAlibiDetailActivity with the review as an
 * extra.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.CarAlibiDetailActivity;
import com.norvitix.api.CarDetailApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarAlibiReview;
import com.norvitix.entity.CarAlibiReviewTag;
import com.norvitix.entity.CarAlibiZan;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.http.ResponseCallback;

import java.util.Date;
import java.util.List;

/**
 * 车辆口碑listview的adapter
 */
public class CarAlibiReviewAdapter extends BaseListAdapter<CarAlibiReview> {

    /**
     * Scratch lists rebuilt on every getView call; they hold only the tags of the review being
     * bound.
     */
    private List<CarAlibiReviewTag> goodTags;
    private List<CarAlibiReviewTag> badTags;

    public CarAlibiReviewAdapter(Context context, List<CarAlibiReview> list) {
        super(context, list);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarAlibiReviewHolder holder;
        if (convertView == null) {
            holder = new CarAlibiReviewHolder();
            // Rows are inflated without a parent, and the holder caches the child views in the tag
            // for reuse.
            convertView = inflater.inflate(R.layout.car_alibi_listview_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.alibi_listview_item_tv_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.alibi_listview_item_rb);
            holder.scoreText = (TextView) convertView.findViewById(R.id.alibi_listview_item_tv_score);
            holder.contentText = (TextView) convertView.findViewById(R.id.alibi_listview_item_tv_content);
            holder.desText = (TextView) convertView.findViewById(R.id.alibi_listview_item_tv_des);
            holder.commentLayout = convertView.findViewById(R.id.alibi_comment_layout);
            holder.goodText = (TextView) convertView.findViewById(R.id.alibi_listview_item_llyt_good_text);
            holder.badText = (TextView) convertView.findViewById(R.id.alibi_listview_item_llyt_bad_text);
            holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.alibi_listview_item_llyt_good);
            holder.badLayout = (LinearLayout) convertView.findViewById(R.id.alibi_listview_item_llyt_bad);
            holder.voteLayout = convertView.findViewById(R.id.comment_iv_count_layout);
            holder.voteIcon = (ImageView) convertView.findViewById(R.id.comment_iv_count_img);
            holder.timeText = (TextView) convertView.findViewById(R.id.create_time_text);
            convertView.setTag(holder);
        } else {
            holder = (CarAlibiReviewHolder) convertView.getTag();
        }

        final CarAlibiReview review = items.get(position);

        //点赞设置
        List<CarAlibiZan> zans = LocalApplication.getInstance().db.findAllByWhere(CarAlibiZan.class, " uid=? and car_alibi_zan=?", new String[]{LocalApplication.getInstance().prefs.getString("uid", "0"), review.getId() + ""}, null);

        // A stored CarAlibiZan row for the current uid ("0" when none is saved) and this review id
        // marks the review as liked, so the icon shows pressed and the vote area is disabled. This
        // query runs on every bind.
        if (zans != null && zans.size() != 0) {
            holder.voteIcon.setBackgroundResource(R.drawable.comment_vote_pressed_icon);
            holder.voteLayout.setEnabled(false);
        } else {
            holder.voteIcon.setBackgroundResource(R.drawable.comment_vote_icon);
            holder.voteLayout.setEnabled(true);
        }

        // Counts above 999 are capped in the text: 1000 shows "999+" and 999 shows "999".
        TextView iv_count = (TextView) convertView.findViewById(R.id.comment_tv_count);
        if (review.getAgree_count() > 999) {
            iv_count.setText("999+");
        } else {
            iv_count.setText(review.getAgree_count() + "");
        }

        // The listener is set again on each bind so it captures the review now shown in this
        // recycled view.
        holder.voteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // isVote blocks a second request while one is pending: it is set before the call
                // and cleared only in onFailure.
                if (!review.isVote) {
                    review.isVote = true;
                    CarDetailApi.getInstance().addWordOfMouthZan(review.getId(), new ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            review.isVote = true;
                            // The local vote record is saved only once the request succeeds.
                            CarAlibiZan zan = new CarAlibiZan();
                            zan.setUid(LocalApplication.getInstance().prefs.getString("uid", "0"));
                            zan.setCar_alibi_zan(review.getId() + "");
                            LocalApplication.getInstance().db.save(zan);

                            // The count is raised locally without reloading. The text and icon are
                            // looked up under v, the vote area, so both must sit inside that
                            // layout.
                            review.setAgree_count(review.getAgree_count() + 1);
                            TextView iv_countTV = (TextView) v.findViewById(R.id.comment_tv_count);
                            if (review.getAgree_count() > 999) {
                                iv_countTV.setText("999+");
                            } else {
                                iv_countTV.setText(review.getAgree_count() + "");
                            }
                            v.findViewById(R.id.comment_iv_count_img).setBackgroundResource(R.drawable.comment_vote_pressed_icon);
                            v.setEnabled(false);
                            Toast.makeText(LocalApplication.getInstance(), "赞成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Failure resets the flag and re-enables the button so the user can
                            // try again; no local record is written.
                            review.isVote = false;
                            v.setEnabled(true);
                            Toast.makeText(LocalApplication.getInstance(), "赞失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        holder.nameText.setText(review.getUserName());

        // The rating is the mean of only the non-zero category scores. Example: 4, 5 and six zeros
        // give 9 / 2 = 4.5. If all are zero, the rating is 0.
        float totalScore = 0;
        int count = 0;
        if (review.getCao_kong_score() != 0) {
            totalScore += review.getCao_kong_score();
            count++;
        }
        if (review.getWai_guan_score() != 0) {
            totalScore += review.getWai_guan_score();
            count++;
        }
        if (review.getNei_shi_score() != 0) {
            totalScore += review.getNei_shi_score();
            count++;
        }
        if (review.getKong_jian_score() != 0) {
            totalScore += review.getKong_jian_score();
            count++;
        }
        if (review.getDong_li_score() != 0) {
            totalScore += review.getDong_li_score();
            count++;
        }
        if (review.getPei_zhi_score() != 0) {
            totalScore += review.getPei_zhi_score();
            count++;
        }
        if (review.getShu_shi_du_score() != 0) {
            totalScore += review.getShu_shi_du_score();
            count++;
        }
        if (review.getXing_jia_bi_score() != 0) {
            totalScore += review.getXing_jia_bi_score();
            count++;
        }

        // The count check avoids dividing by zero when no category was scored.
        float average = count == 0 ? 0f : totalScore / count;
        holder.ratingBar.setRating(average);
        holder.scoreText.setText(NumberFormatUtil.format3(average) + "分");
        holder.contentText.setText("综述: " + review.getContent());

        // The model line is the year, then 款, then the car name: 2016 and "X" give "2016款X".
        holder.desText.setText(review.getNian_xian() + "款" + review.getCarName());

        goodTags = ListUtil.newList();
        badTags = ListUtil.newList();

        // The tag block is hidden when the review has no tags; the good and bad rows inside it are
        // set separately below.
        if (review.getTagList() == null || review.getTagList().size() == 0) {
            holder.commentLayout.setVisibility(View.GONE);
        } else {
            holder.commentLayout.setVisibility(View.VISIBLE);
        }

        if (review.getTagList() != null) {
            for (CarAlibiReviewTag tag : review.getTagList()) {
                // Type 0 is a good tag; every other type value goes to the bad list.
                if (tag.getType() == 0) {
                    goodTags.add(tag);
                } else {
                    badTags.add(tag);
                }
            }
        }

        if (ListUtil.isNotEmpty(goodTags)) {
            holder.goodLayout.setVisibility(View.VISIBLE);
            // Names are joined with "  |  " and get no trailing separator: tags A, B and C give "A
            // |  B  |  C".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < goodTags.size(); i++) {
                sb.append(goodTags.get(i).getName());
                if (i < goodTags.size() - 1) {
                    sb.append("  |  ");
                }
            }

            holder.goodText.setText(sb);
        } else {
            holder.goodLayout.setVisibility(View.GONE);
        }

        // Bad tags are joined the same way, and an empty list hides its row.
        if (ListUtil.isNotEmpty(badTags)) {
            holder.badLayout.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < badTags.size(); i++) {
                sb.append(badTags.get(i).getName());
                if (i < badTags.size() - 1) {
                    sb.append("  |  ");
                }
            }

            holder.badText.setText(sb);
        } else {
            holder.badLayout.setVisibility(View.GONE);
        }

        // getCreate_time is read as milliseconds since the epoch, which is what the Date
        // constructor takes.
        holder.timeText.setText(DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date(review.getCreate_time())));

        // A row tap passes the whole review as an intent extra, so CarAlibiReview must be a type
        // Intent.putExtra accepts, such as Serializable or Parcelable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarAlibiDetailActivity.class);
                intent.putExtra("review", review);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Cached child views for one review row; voteLayout is the clickable like area that holds the
     * icon and the count text.
     */
    private class CarAlibiReviewHolder {
        public TextView nameText;
        public RatingBar ratingBar;
        public TextView scoreText;
        public TextView goodText;
        public TextView badText;
        public TextView desText;
        public TextView contentText;

        public TextView timeText;
        public View voteLayout;
        public ImageView voteIcon;
        private View commentLayout;
        private LinearLayout goodLayout;
        private LinearLayout badLayout;
    }
}
