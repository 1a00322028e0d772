/*
 * Shows a car's word-of-mouth rating details, taken from a serialized `CarMouthBeen` passed in the
 * launching intent. The screen has an overall score and star rating, a review count, eight
 * category scores shown as progress bars with text, and up to six positive and six negative tags
 * in two grids. `onCreate` binds every view to a field and then calls `fillData` once. `fillData`
 * writes the scores and installs two adapters, which read the shared `mouthBeen` field each time
 * the grid asks for data. When the extra is absent, the score views keep their layout defaults and
 * both grids stay empty.
 */
package com.norvitix.activity.sale;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.BadTagBeen;
import com.norvitix.entity.CarMouthBeen;
import com.norvitix.entity.GoodTagBeen;
import com.norvitix.view.DisplayCompleteGridView;

public class MouthDetailsActivity extends BaseActivity {

    private TextView scoreText;//分数
    private RatingBar ratingBar;//星星评分
    private TextView reviewCountText;//点评数

    private DisplayCompleteGridView meritGrid;//优点
    private DisplayCompleteGridView weaknessGrid;//缺点

    private ProgressBar appearanceBar;//外观
    private ProgressBar interiorBar;//内饰
    private ProgressBar spaceBar;//空间
    private ProgressBar powerBar;//动力
    private ProgressBar handlingBar;//操控
    private ProgressBar configBar;//配置
    private ProgressBar familiarityBar;//舒适度
    private ProgressBar priceBar;//性价比

    private TextView appearanceScoreText;
    private TextView interiorScoreText;
    private TextView spaceScoreText;
    private TextView powerScoreText;
    private TextView handlingScoreText;
    private TextView configScoreText;
    private TextView familiarityScoreText;
    private TextView priceScoreText;

    private TextView goodLabel;
    private TextView badLabel;

    private CarMouthBeen mouthBeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mouth_details);
        initUIAcionBar("口碑详情");
        // `getSerializableExtra` returns null when the "been" extra is absent. `fillData` and both
        // adapter counts guard against that null.
        mouthBeen = (CarMouthBeen) getIntent().getSerializableExtra("been");
        scoreText = (TextView) findViewById(R.id.tv_score);
        ratingBar = (RatingBar) findViewById(R.id.rb_big_star);
        reviewCountText = (TextView) findViewById(R.id.tv_dianping);

        goodLabel = (TextView) findViewById(R.id.tv_good);
        badLabel = (TextView) findViewById(R.id.tv_bad);

        meritGrid = (DisplayCompleteGridView) findViewById(R.id.dclg_merit);
        weaknessGrid = (DisplayCompleteGridView) findViewById(R.id.dclg_weakness);

        appearanceBar = (ProgressBar) findViewById(R.id.pb_waiguan);
        interiorBar = (ProgressBar) findViewById(R.id.pb_neishi);
        spaceBar = (ProgressBar) findViewById(R.id.pb_kongjian);
        powerBar = (ProgressBar) findViewById(R.id.pb_dongli);
        handlingBar = (ProgressBar) findViewById(R.id.pb_caokong);
        configBar = (ProgressBar) findViewById(R.id.pb_peizhi);
        familiarityBar = (ProgressBar) findViewById(R.id.pb_shushidu);
        priceBar = (ProgressBar) findViewById(R.id.pb_xingjiabi);

        appearanceScoreText = (TextView) findViewById(R.id.tv_waiguan_score);
        interiorScoreText = (TextView) findViewById(R.id.tv_neishi_score);
        spaceScoreText = (TextView) findViewById(R.id.tv_kongjian_score);
        powerScoreText = (TextView) findViewById(R.id.tv_dongli_score);
        handlingScoreText = (TextView) findViewById(R.id.tv_caokong_score);
        configScoreText = (TextView) findViewById(R.id.tv_peizhi_score);
        familiarityScoreText = (TextView) findViewById(R.id.tv_shushidu_score);
        priceScoreText = (TextView) findViewById(R.id.tv_xingjiabi_score);
        // Must run after all the `findViewById` calls above, because `fillData` writes into those
        // fields.
        fillData();
    }

    public void fillData() {

        // Applied only to a label whose tag list is empty. That label gets wrap-content size and
        // 10-pixel margins on every side; otherwise it keeps the params from the layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        if (mouthBeen != null) {
            if (mouthBeen.goodTag.size() == 0) {
                goodLabel.setLayoutParams(lp);
            }
            if (mouthBeen.badTag.size() == 0) {
                badLabel.setLayoutParams(lp);
            }
        }

        if (mouthBeen != null) {
            scoreText.setText(mouthBeen.location.zong_he_score + "");
            float rating = mouthBeen.location.zong_he_score;
            // Compares the fractional part of the score against 0.3. For 4.5, 4.5 % 4 = 0.5, so
            // the bar gets 4.34. For 4.2 (0.2) or 4.0 (0), the score is used as is. For a score
            // below 1, the divisor is 0, the float remainder is NaN, the test is false, and the
            // raw score is used.
            if (rating % (int)rating > 0.3) {
                ratingBar.setRating(mouthBeen.location.zong_he_score-0.16f);
            } else {
                ratingBar.setRating(mouthBeen.location.zong_he_score);
            }

            // Reads as "综合评分 基于N篇点评", where N is `review_count`.
            reviewCountText.setText("综合评分" + " " + "基于" + mouthBeen.location.review_count + "篇点评");
            // Scales the score by 10 and truncates it, so 4.56 gives progress 45. The bar's
            // maximum comes from the layout. The matching text below shows the unscaled float
            // followed by "分", and the same pattern repeats for all eight categories.
            appearanceBar.setProgress((int) (mouthBeen.location.wai_guan_score * 10));
            appearanceScoreText.setText(mouthBeen.location.wai_guan_score + "分");
            interiorBar.setProgress((int) (mouthBeen.location.nei_shi_score * 10));
            interiorScoreText.setText(mouthBeen.location.nei_shi_score + "分");
            spaceBar.setProgress((int) (mouthBeen.location.kong_jian_score * 10));
            spaceScoreText.setText(mouthBeen.location.kong_jian_score + "分");
            powerBar.setProgress((int) (mouthBeen.location.dong_li_score * 10));
            powerScoreText.setText(mouthBeen.location.dong_li_score + "分");
            handlingBar.setProgress((int) (mouthBeen.location.cao_kong_score * 10));
            handlingScoreText.setText(mouthBeen.location.cao_kong_score + "分");
            configBar.setProgress((int) (mouthBeen.location.pei_zhi_score * 10));
            configScoreText.setText(mouthBeen.location.pei_zhi_score + "分");
            familiarityBar.setProgress((int) (mouthBeen.location.shu_shi_du_score * 10));
            familiarityScoreText.setText(mouthBeen.location.shu_shi_du_score + "分");
            priceBar.setProgress((int) (mouthBeen.location.xing_jia_bi_score * 10));
            priceScoreText.setText(mouthBeen.location.xing_jia_bi_score + "分");
        }

        // A new adapter is set on each call. Both adapters read `mouthBeen` live rather than
        // copying the tag lists.
        meritGrid.setAdapter(new GoodTagAdapter());
        weaknessGrid.setAdapter(new BadTagAdapter());

    }

    /**
     * 优点
     */
    public class GoodTagAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getGoodTag(position);
        }

        @Override
        public int getCount() {
            // Shows at most six tags: nine tags give a count of 6, so only the first six appear.
            // Returning 0 when `mouthBeen` is null means `getView` never reaches `getGoodTag`.
            if (mouthBeen != null) {
                return mouthBeen.goodTag.size() <= 6 ? mouthBeen.goodTag.size() : 6;
            } else {
                return 0;
            }
        }

        /**
         * Has no bounds or null check of its own. It relies on the grid asking only for positions
         * below `getCount`.
         */
        public GoodTagBeen getGoodTag(int position) {
            return mouthBeen.goodTag.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when the grid has no view to recycle. The `ViewHolder`
            // is stored as the view's tag so recycled cells skip the `findViewById` lookup.
            if (convertView == null) {
                convertView = View.inflate(MouthDetailsActivity.this, R.layout.item_gridview, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_pingjia);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodTagBeen goodTag = getGoodTag(position);
            // Writes each tag name to the error log under the tag "haha" every time a cell is
            // bound.
            Log.e("haha", goodTag.name);
            holder.nameView.setText(goodTag.name);
            // The red text color is set on every bind. Only the color is changed here, so positive
            // cells keep whatever background `item_gridview` defines.
            holder.nameView.setTextColor(getResources().getColor(R.color.red_button));
            return convertView;
        }
    }

    /**
     * 缺点
     */
    public class BadTagAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getBadTag(position);
        }

        @Override
        public int getCount() {
            if (mouthBeen == null) {
                return 0;
            }
            // Uses the same six-item cap and null handling as `GoodTagAdapter`.
            return mouthBeen.badTag.size() <= 6 ? mouthBeen.badTag.size() : 6;
        }

        public BadTagBeen getBadTag(int position) {
            // Like `getGoodTag`, this is safe only for positions below `getCount`.
            return mouthBeen.badTag.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MouthDetailsActivity.this, R.layout.item_gridview, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_pingjia);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BadTagBeen badTag = getBadTag(position);
            Log.e("haha", badTag.name);
            holder.nameView.setText(badTag.name);
            // Both the background and the gray text color are set on every bind. Because the two
            // adapters share one item layout, negative cells differ from positive ones only
            // through these calls.
            holder.nameView.setBackgroundResource(R.drawable.gray_rectangle);
            holder.nameView.setTextColor(Color.parseColor("#666666"));
            return convertView;
        }

    }

    /**
     * Shared by both adapters. It holds the single `TextView` from each `item_gridview` cell.
     */
    public static class ViewHolder {
        TextView nameView;
    }
}
