/*
 * Shows one car review on its own screen: the reviewer's name, an overall score, eight per-aspect
 * scores with a progress bar and a text label each, the positive and negative tags, the summary
 * text and the creation time. The review arrives as an Intent extra in onCreate, which hands it to
 * initData to fill every view once. No network or storage work is done here. The back row is the
 * only interactive element, and its click closes the screen.
 */
package com.norvitix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.adapter.CarAlibiReviewBadTagAdapter;
import com.norvitix.adapter.CarAlibiReviewGoodTagAdapter;
import com.norvitix.entity.CarAlibiReview;
import com.norvitix.entity.CarAlibiReviewTag;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CarAlibiDetailActivity extends FinalActivity {

	/**
	 * The click attribute makes FinalActivity route taps on this row to the public onClick method
	 * by name, so renaming that method breaks the back button.
	 */
	@ViewInject(id = R.id.car_alibi_detail_llyt_back, click = "onClick")
	LinearLayout car_alibi_detail_llyt_back;
	@ViewInject(id = R.id.car_alibi_detail_tv_score)
	TextView car_alibi_detail_tv_score;
	@ViewInject(id = R.id.car_alibi_detail_rb)
	RatingBar car_alibi_detail_rb;
	@ViewInject(id = R.id.car_alibi_detail_tv_name)
	TextView car_alibi_detail_tv_name;
	/**
	 * Each of the eight aspects uses three views: a progress bar, a numeric score text, and a
	 * short label chosen from the score band. The des suffix number gives the aspect's order on
	 * screen.
	 */
	@ViewInject(id = R.id.car_alibi_pb_waiguan)
	ProgressBar car_alibi_pb_waiguan;
	@ViewInject(id = R.id.car_alibi_tv_waiguan)
	TextView car_alibi_tv_waiguan;
	@ViewInject(id = R.id.car_alibi_tv_des1)
	TextView car_alibi_tv_des1;
	@ViewInject(id = R.id.car_alibi_pb_neishi)
	ProgressBar car_alibi_pb_neishi;
	@ViewInject(id = R.id.car_alibi_tv_neishi)
	TextView car_alibi_tv_neishi;
	@ViewInject(id = R.id.car_alibi_tv_des2)
	TextView car_alibi_tv_des2;
	@ViewInject(id = R.id.car_alibi_pb_kongjian)
	ProgressBar car_alibi_pb_kongjian;
	@ViewInject(id = R.id.car_alibi_tv_kongjian)
	TextView car_alibi_tv_kongjian;
	@ViewInject(id = R.id.car_alibi_tv_des3)
	TextView car_alibi_tv_des3;
	@ViewInject(id = R.id.car_alibi_pb_dongli)
	ProgressBar car_alibi_pb_dongli;
	@ViewInject(id = R.id.car_alibi_tv_dongli)
	TextView car_alibi_tv_dongli;
	@ViewInject(id = R.id.car_alibi_tv_des4)
	TextView car_alibi_tv_des4;
	@ViewInject(id = R.id.car_alibi_pb_caokong)
	ProgressBar car_alibi_pb_caokong;
	@ViewInject(id = R.id.car_alibi_tv_caokong)
	TextView car_alibi_tv_caokong;
	@ViewInject(id = R.id.car_alibi_tv_des5)
	TextView car_alibi_tv_des5;

	@ViewInject(id = R.id.car_alibi_pb_peizhi)
	ProgressBar car_alibi_pb_peizhi;
	@ViewInject(id = R.id.car_alibi_tv_peizhi)
	TextView car_alibi_tv_peizhi;
	@ViewInject(id = R.id.car_alibi_tv_des6)
	TextView car_alibi_tv_des6;

	@ViewInject(id = R.id.car_alibi_pb_shushidu)
	ProgressBar car_alibi_pb_shushidu;
	@ViewInject(id = R.id.car_alibi_tv_shushidu)
	TextView car_alibi_tv_shushidu;
	@ViewInject(id = R.id.car_alibi_tv_des7)
	TextView car_alibi_tv_des7;

	@ViewInject(id = R.id.car_alibi_pb_xingjiabi)
	ProgressBar car_alibi_pb_xingjiabi;
	@ViewInject(id = R.id.car_alibi_tv_xingjiabi)
	TextView car_alibi_tv_xingjiabi;
	@ViewInject(id = R.id.car_alibi_tv_des8)
	TextView car_alibi_tv_des8;

	/**
	 * These containers wrap the tag grids. initData hides a container whose tag list is empty, and
	 * only when the review has at least one tag.
	 */
	@ViewInject(id = R.id.car_alibi_llyt_good)
	LinearLayout car_alibi_llyt_good;
	@ViewInject(id = R.id.car_alibi_llyt_bad)
	LinearLayout car_alibi_llyt_bad;
	@ViewInject(id = R.id.car_alibi_gv_good)
	GridView car_alibi_gv_good;
	@ViewInject(id = R.id.car_alibi_gv_bad)
	GridView car_alibi_gv_bad;

	@ViewInject(id = R.id.car_alibi_tv_content)
	TextView car_alibi_tv_content;
	@ViewInject(id = R.id.car_alibi_tv_time)
	TextView car_alibi_tv_time;

	/**
	 * Adapters are created only when their tag list is non-empty, so either one may stay null for
	 * the life of the screen.
	 */
	private CarAlibiReviewGoodTagAdapter goodTagAdapter;
	private CarAlibiReviewBadTagAdapter badTagAdapter;

	/**
	 * Set once in onCreate. initData reads it without any null check, so it must be assigned
	 * before initData runs.
	 */
	private CarAlibiReview review;
	/**
	 * Filled by initData from the review's tags. Type 0 goes to goodTagList and every other type
	 * goes to badTagList. The adapters hold these same list objects.
	 */
	private List<CarAlibiReviewTag> goodTagList = ListUtil.newArrayList();
	private List<CarAlibiReviewTag> badTagList = ListUtil.newArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because that is when the injected view fields
		// are bound.
		setContentView(R.layout.car_alibi_detail_main);

		// Expects the launching Intent to carry a CarAlibiReview under the key "review". The cast
		// fails at runtime if another type is stored there.
		review = (CarAlibiReview) this.getIntent().getExtras().get("review");
		initData();

	}

	/**
	 * Fills every view from the review in a fixed order: name, average score, the eight aspects,
	 * tags, summary and time. The getters return boxed numbers, which are unboxed in every
	 * comparison and sum.
	 */
	private void initData() {
		// 口碑发布人
		car_alibi_detail_tv_name.setText(review.getUserName());

		// A zero aspect score counts as "not rated" and is left out of the average. For example,
		// exterior 4 and interior 5 with the other six at 0 give score 9 and count 2, so the
		// average is 4.5.
		float score = 0f;
		int count = 0;

		// 平均分，只计入非零的单项评分
		if (review.getCao_kong_score() != 0) {
			score += review.getCao_kong_score();
			count += 1;
		}
		if (review.getWai_guan_score() != 0) {
			score += review.getWai_guan_score();
			count += 1;
		}
		if (review.getNei_shi_score() != 0) {
			score += review.getNei_shi_score();
			count += 1;
		}
		if (review.getKong_jian_score() != 0) {
			score += review.getKong_jian_score();
			count += 1;
		}
		if (review.getDong_li_score() != 0) {
			score += review.getDong_li_score();
			count += 1;
		}
		if (review.getPei_zhi_score() != 0) {
			score += review.getPei_zhi_score();
			count += 1;
		}
		if (review.getShu_shi_du_score() != 0) {
			score += review.getShu_shi_du_score();
			count += 1;
		}
		if (review.getXing_jia_bi_score() != 0) {
			score += review.getXing_jia_bi_score();
			count += 1;
		}

		// With all eight scores at zero, count stays 0. The guard then shows 0 instead of dividing
		// 0 by 0, which would give NaN.
		float average = count == 0 ? 0f : score / count;
		// The numeric text goes through NumberFormatUtil.format3, while the rating bar gets the
		// raw float.
		car_alibi_detail_tv_score.setText(NumberFormatUtil.format3(average) + "分");
		car_alibi_detail_rb.setRating(average);

		// 外观
		car_alibi_pb_waiguan.setProgress(review.getWai_guan_score().intValue());
		// String concatenation uses Float's own text form, so a score of 4 shows as "4.0" followed
		// by the unit character. intValue above truncates for the progress bar, so 3.7 fills it to
		// 3.
		car_alibi_tv_waiguan.setText(review.getWai_guan_score() + "分");
		// The bands are exactly 0, then (0,1], (1,2], (2,3], (3,4] and (4,5]. For example, 3.5
		// falls in (3,4] and gets the fourth label. A score below 0 or above 5 matches no branch,
		// so the label keeps whatever text the layout gave it. The same banding repeats for each
		// aspect below, and only the label words differ.
		if (review.getWai_guan_score() == 0.0f) {
			car_alibi_tv_des1.setText("暂无评分");
		} else if ((review.getWai_guan_score() > 0.0f) && (review.getWai_guan_score() <= 1.0f)) {
			car_alibi_tv_des1.setText("惨不忍睹");
		} else if ((review.getWai_guan_score() > 1.0f) && (review.getWai_guan_score() <= 2.0f)) {
			car_alibi_tv_des1.setText("毫无亮点");
		} else if ((review.getWai_guan_score() > 2.0f) && (review.getWai_guan_score() <= 3.0f)) {
			car_alibi_tv_des1.setText("中庸平和");
		} else if ((review.getWai_guan_score() > 3.0f) && (review.getWai_guan_score() <= 4.0f)) {
			car_alibi_tv_des1.setText("眼前一亮");
		} else if ((review.getWai_guan_score() > 4.0f) && (review.getWai_guan_score() <= 5.0f)) {
			car_alibi_tv_des1.setText("倾国倾城");
		}

		// 内饰
		car_alibi_pb_neishi.setProgress(review.getNei_shi_score().intValue());
		// Interior follows the same truncate-for-progress, append-unit pattern as the exterior
		// block.
		car_alibi_tv_neishi.setText(review.getNei_shi_score() + "分");
		if (review.getNei_shi_score() == 0.0f) {
			car_alibi_tv_des2.setText("暂无评分");
		} else if ((review.getNei_shi_score() > 0.0f) && (review.getNei_shi_score() <= 1.0f)) {
			car_alibi_tv_des2.setText("难以忍受");
		} else if ((review.getNei_shi_score() > 1.0f) && (review.getNei_shi_score() <= 2.0f)) {
			car_alibi_tv_des2.setText("廉价十足");
		} else if ((review.getNei_shi_score() > 2.0f) && (review.getNei_shi_score() <= 3.0f)) {
			car_alibi_tv_des2.setText("朴实无华");
		} else if ((review.getNei_shi_score() > 3.0f) && (review.getNei_shi_score() <= 4.0f)) {
			car_alibi_tv_des2.setText("精致舒适");
		} else if ((review.getNei_shi_score() > 4.0f) && (review.getNei_shi_score() <= 5.0f)) {
			car_alibi_tv_des2.setText("豪华高档");
		}

		// 空间
		car_alibi_pb_kongjian.setProgress(review.getKong_jian_score().intValue());
		// Space reuses the same five bands. Its label texts belong to this aspect alone.
		car_alibi_tv_kongjian.setText(review.getKong_jian_score() + "分");
		if (review.getKong_jian_score() == 0.0f) {
			car_alibi_tv_des3.setText("暂无评分");
		} else if ((review.getKong_jian_score() > 0.0f) && (review.getKong_jian_score() <= 1.0f)) {
			car_alibi_tv_des3.setText("难以立臀");
		} else if ((review.getKong_jian_score() > 1.0f) && (review.getKong_jian_score() <= 2.0f)) {
			car_alibi_tv_des3.setText("略显拥挤");
		} else if ((review.getKong_jian_score() > 2.0f) && (review.getKong_jian_score() <= 3.0f)) {
			car_alibi_tv_des3.setText("恰到好处");
		} else if ((review.getKong_jian_score() > 3.0f) && (review.getKong_jian_score() <= 4.0f)) {
			car_alibi_tv_des3.setText("绰绰有余");
		} else if ((review.getKong_jian_score() > 4.0f) && (review.getKong_jian_score() <= 5.0f)) {
			car_alibi_tv_des3.setText("宽敞通透");
		}

		// 动力
		car_alibi_pb_dongli.setProgress(review.getDong_li_score().intValue());
		// Power uses the identical zero and five-band split.
		car_alibi_tv_dongli.setText(review.getDong_li_score() + "分");
		if (review.getDong_li_score() == 0.0f) {
			car_alibi_tv_des4.setText("暂无评分");
		} else if ((review.getDong_li_score() > 0.0f) && (review.getDong_li_score() <= 1.0f)) {
			car_alibi_tv_des4.setText("柔弱无力");
		} else if ((review.getDong_li_score() > 1.0f) && (review.getDong_li_score() <= 2.0f)) {
			car_alibi_tv_des4.setText("力不从心");
		} else if ((review.getDong_li_score() > 2.0f) && (review.getDong_li_score() <= 3.0f)) {
			car_alibi_tv_des4.setText("满足家用");
		} else if ((review.getDong_li_score() > 3.0f) && (review.getDong_li_score() <= 4.0f)) {
			car_alibi_tv_des4.setText("冲劲十足");
		} else if ((review.getDong_li_score() > 4.0f) && (review.getDong_li_score() <= 5.0f)) {
			car_alibi_tv_des4.setText("澎湃强劲");
		}

		// 操控
		car_alibi_pb_caokong.setProgress(review.getCao_kong_score().intValue());
		// Handling is listed fifth on screen even though it is summed first in the average. Order
		// does not affect the sum.
		car_alibi_tv_caokong.setText(review.getCao_kong_score() + "分");
		if (review.getCao_kong_score() == 0.0f) {
			car_alibi_tv_des5.setText("暂无评分");
		} else if ((review.getCao_kong_score() > 0.0f) && (review.getCao_kong_score() <= 1.0f)) {
			car_alibi_tv_des5.setText("指向模糊");
		} else if ((review.getCao_kong_score() > 1.0f) && (review.getCao_kong_score() <= 2.0f)) {
			car_alibi_tv_des5.setText("指向不明");
		} else if ((review.getCao_kong_score() > 2.0f) && (review.getCao_kong_score() <= 3.0f)) {
			car_alibi_tv_des5.setText("指向明确");
		} else if ((review.getCao_kong_score() > 3.0f) && (review.getCao_kong_score() <= 4.0f)) {
			car_alibi_tv_des5.setText("指向精准");
		} else if ((review.getCao_kong_score() > 4.0f) && (review.getCao_kong_score() <= 5.0f)) {
			car_alibi_tv_des5.setText("人车合一");
		}

		// 配置
		car_alibi_pb_peizhi.setProgress(review.getPei_zhi_score().intValue());
		// Equipment also uses the banding shown for the exterior.
		car_alibi_tv_peizhi.setText(review.getPei_zhi_score() + "分");
		if (review.getPei_zhi_score() == 0.0f) {
			car_alibi_tv_des6.setText("暂无评分");
		} else if ((review.getPei_zhi_score() > 0.0f) && (review.getPei_zhi_score() <= 1.0f)) {
			car_alibi_tv_des6.setText("要啥没啥");
		} else if ((review.getPei_zhi_score() > 1.0f) && (review.getPei_zhi_score() <= 2.0f)) {
			car_alibi_tv_des6.setText("少的可怜");
		} else if ((review.getPei_zhi_score() > 2.0f) && (review.getPei_zhi_score() <= 3.0f)) {
			car_alibi_tv_des6.setText("标准配置");
		} else if ((review.getPei_zhi_score() > 3.0f) && (review.getPei_zhi_score() <= 4.0f)) {
			car_alibi_tv_des6.setText("配置丰富");
		} else if ((review.getPei_zhi_score() > 4.0f) && (review.getPei_zhi_score() <= 5.0f)) {
			car_alibi_tv_des6.setText("丰富易用");
		}

		// 舒适度
		car_alibi_pb_shushidu.setProgress(review.getShu_shi_du_score().intValue());
		// Comfort follows the same zero, then five-band mapping.
		car_alibi_tv_shushidu.setText(review.getShu_shi_du_score() + "分");
		if (review.getShu_shi_du_score() == 0.0f) {
			car_alibi_tv_des7.setText("暂无评分");
		} else if ((review.getShu_shi_du_score() > 0.0f) && (review.getShu_shi_du_score() <= 1.0f)) {
			car_alibi_tv_des7.setText("将就乘坐");
		} else if ((review.getShu_shi_du_score() > 1.0f) && (review.getShu_shi_du_score() <= 2.0f)) {
			car_alibi_tv_des7.setText("一切刚好");
		} else if ((review.getShu_shi_du_score() > 2.0f) && (review.getShu_shi_du_score() <= 3.0f)) {
			car_alibi_tv_des7.setText("惬意感觉");
		} else if ((review.getShu_shi_du_score() > 3.0f) && (review.getShu_shi_du_score() <= 4.0f)) {
			car_alibi_tv_des7.setText("尊贵体验");
		} else if ((review.getShu_shi_du_score() > 4.0f) && (review.getShu_shi_du_score() <= 5.0f)) {
			car_alibi_tv_des7.setText("奢华享受");
		}

		// 性价比
		car_alibi_pb_xingjiabi.setProgress(review.getXing_jia_bi_score().intValue());
		// Value for money is the last of the eight aspects. Its zero score also shows the no-score
		// label.
		car_alibi_tv_xingjiabi.setText(review.getXing_jia_bi_score() + "分");
		if (review.getXing_jia_bi_score() == 0.0f) {
			car_alibi_tv_des8.setText("暂无评分");
		} else if ((review.getXing_jia_bi_score() > 0.0f) && (review.getXing_jia_bi_score() <= 1.0f)) {
			car_alibi_tv_des8.setText("真想退货");
		} else if ((review.getXing_jia_bi_score() > 1.0f) && (review.getXing_jia_bi_score() <= 2.0f)) {
			car_alibi_tv_des8.setText("不值此价");
		} else if ((review.getXing_jia_bi_score() > 2.0f) && (review.getXing_jia_bi_score() <= 3.0f)) {
			car_alibi_tv_des8.setText("马马虎虎");
		} else if ((review.getXing_jia_bi_score() > 3.0f) && (review.getXing_jia_bi_score() <= 4.0f)) {
			car_alibi_tv_des8.setText("物有所值");
		} else if ((review.getXing_jia_bi_score() > 4.0f) && (review.getXing_jia_bi_score() <= 5.0f)) {
			car_alibi_tv_des8.setText("物超所值");
		}

		// 标签值
		if (ListUtil.isNotEmpty(review.getTagList())) {
			// Runs only when the review has tags. When it has none, the visibility calls below are
			// skipped, so both tag sections keep their layout defaults.
			for (CarAlibiReviewTag tag : review.getTagList()) {
				// Tags are split on type alone. Only 0 counts as positive, so any unexpected type
				// value lands in the negative grid.
				if (tag.getType() == 0) {
					goodTagList.add(tag);
				} else {
					badTagList.add(tag);
				}
			}

			// Each section is shown or hidden separately. For example, a review with only negative
			// tags hides the good container and shows the bad one.
			if (ListUtil.isNotEmpty(goodTagList)) {
				car_alibi_llyt_good.setVisibility(View.VISIBLE);
				goodTagAdapter = new CarAlibiReviewGoodTagAdapter(this, goodTagList);
				car_alibi_gv_good.setAdapter(goodTagAdapter);
			} else {
				car_alibi_llyt_good.setVisibility(View.GONE);
			}

			// Mirrors the positive branch, using the negative-tag adapter type.
			if (ListUtil.isNotEmpty(badTagList)) {
				car_alibi_llyt_bad.setVisibility(View.VISIBLE);
				badTagAdapter = new CarAlibiReviewBadTagAdapter(this, badTagList);
				car_alibi_gv_bad.setAdapter(badTagAdapter);

			} else {
				car_alibi_llyt_bad.setVisibility(View.GONE);
			}
		}

		// 总评
		car_alibi_tv_content.setText("总评：" + review.getContent());

		// Creation time is passed to Date as milliseconds since the epoch and shown with a 24-hour
		// clock pattern, down to the second.
		car_alibi_tv_time.setText(DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date(review.getCreate_time())));

	}

	/**
	 * Called through the click binding on the back row. It switches on the view id so more
	 * clickable views can share this handler.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping back finishes this activity, which returns to the screen that launched it. Any
		// other id is ignored.
		case R.id.car_alibi_detail_llyt_back:
			finish();
			break;

		default:
			break;
		}
	}
}
