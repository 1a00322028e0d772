/*
 * Shows a score summary and a paged list of reviews for the car model of the hosting
 * CarDetailActivity. onCreateView sets up the list and paging state, then calls initHead, which
 * builds the header view and sends the request for page 1 using carDetailActivity.id. Each later
 * page is requested through initListViewData when the scroll listener sees the footer row come to
 * rest. Every reply reaches the handler, which appends reviews to reviewList, fills the header
 * through initHeadData on the first page, and manages the footer and the empty and timeout
 * messages. The scroll listener and the handler share pageIndex, isLoading and isMore, which stop
 * the listener from stacking requests and end paging once an empty page arrives.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.CarAlibiDetailActivity;
import com.norvitix.activity.CarDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarAlibiReviewAdapter;
import com.norvitix.adapter.CarAlibiBadTagAdapter;
import com.norvitix.adapter.CarAlibiGoodTagAdapter;
import com.norvitix.entity.CarAlibiLocation;
import com.norvitix.entity.CarAlibiReview;
import com.norvitix.entity.CarAlibiTag;
import com.norvitix.http.AsyncHttpGetCarAlibi;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * 爱卡口碑信息界面
 */
public class CarAlibiFragment extends Fragment {

	// 车型详情界面
	private CarDetailActivity carDetailActivity;
	// 进度
	private ProgressWheel car_alibi_pw;
	/**
	 * Message text shown in place of the list when the first page comes back empty or times out.
	 */
	private TextView car_alibi_tv;
	// 车评栏
	private ListView car_alibi_lv;
	// ListView头部布局
	private LinearLayout headLayout;
	// 车评适配器
	private CarAlibiReviewAdapter carAlibiAdapter;
	// 列表底部加载布局
	private LinearLayout listview_loading_llyt;
	// 爱卡口碑请求任务
	private AsyncHttpGetCarAlibi getCarAlibi;
	/**
	 * Index in reviewList of the last visible review row, recomputed in onScroll; it equals
	 * reviewList.size() only while the footer row is visible.
	 */
	private int lastItem;
	/**
	 * One-based number of the most recently requested page; raised before each load-more request
	 * and lowered again on a timeout.
	 */
	private int pageIndex;
	/**
	 * Reviews per page; a first page of exactly this size is taken as a sign that more may follow,
	 * which adds the loading footer.
	 */
	private int pageSize = 20;
	// 车评集合
	private List<CarAlibiReview> reviewList;
	/**
	 * Set when the scroll listener starts a request and cleared by the handler after any reply, so
	 * repeated idle scroll events do not start overlapping requests.
	 */
	private boolean isLoading = false;
	/**
	 * Cleared once a later page comes back empty; after that, scrolling no longer requests pages.
	 */
	private boolean isMore = true;

	// 车评头部部分
	private TextView car_alibi_tv_score;
	/**
	 * Overall score as stars, filled in initHeadData together with the score text and the review
	 * count.
	 */
	private RatingBar car_alibi_rb;
	private TextView car_alibi_tv_num;
	// 展开详情按钮
	private ImageView car_alibi_iv_hand;
	// 详细部分
	private LinearLayout car_alibi_llyt_detail;
	// 外观评分
	private ProgressBar car_alibi_pb_waiguan;
	/**
	 * Each dimension below has a bar, a score text and a des label chosen from the score band, all
	 * three filled together in initHeadData.
	 */
	private TextView car_alibi_tv_waiguan;
	private TextView car_alibi_tv_des1;
	// 内饰评分
	private ProgressBar car_alibi_pb_neishi;
	private TextView car_alibi_tv_neishi;
	private TextView car_alibi_tv_des2;
	// 空间评分
	private ProgressBar car_alibi_pb_kongjian;
	private TextView car_alibi_tv_kongjian;
	private TextView car_alibi_tv_des3;
	// 动力评分
	private ProgressBar car_alibi_pb_dongli;
	private TextView car_alibi_tv_dongli;
	private TextView car_alibi_tv_des4;
	// 操控评分
	private ProgressBar car_alibi_pb_caokong;
	private TextView car_alibi_tv_caokong;
	private TextView car_alibi_tv_des5;
	// 配置评分
	private ProgressBar car_alibi_pb_peizhi;
	private TextView car_alibi_tv_peizhi;
	private TextView car_alibi_tv_des6;
	// 舒适度评分
	private ProgressBar car_alibi_pb_shushidu;
	private TextView car_alibi_tv_shushidu;
	private TextView car_alibi_tv_des7;
	// 性价比评分
	private ProgressBar car_alibi_pb_xingjiabi;
	private TextView car_alibi_tv_xingjiabi;
	private TextView car_alibi_tv_des8;
	/* 车评好评标签 */
	private GridView car_alibi_gv_good;
	/**
	 * Tag data comes from the reply bundle and is handed to these adapters only once, when the
	 * first page is shown.
	 */
	private CarAlibiGoodTagAdapter goodTagAdapter;
	private List<CarAlibiTag> goodTagList;
	/* 车评差评标签 */
	private GridView car_alibi_gv_bad;
	private CarAlibiBadTagAdapter badTagAdapter;
	private List<CarAlibiTag> badTagList;
	/**
	 * Whether the detail panel in the header is expanded; it starts false, so the first tap on the
	 * hand image expands it.
	 */
	private boolean isShowDetail = false;

	// 口碑评分汇总
	private CarAlibiLocation carAlibiLocation;

	/**
	 * The host is stored as CarDetailActivity because the fragment reads its id, calls showToast
	 * and uses it as context, so attaching to any other activity fails here with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		carDetailActivity = (CarDetailActivity) activity;
	}

	/**
	 * Sets paging to page 1 before initHead sends the first request, so the handler takes its
	 * first-page branch for that reply. The loading footer is inflated here but only added to the
	 * list if the first page is full.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_detail_alibi_main, container,
				false);
		// 初始化控件
		car_alibi_pw = (ProgressWheel) view.findViewById(R.id.car_alibi_pw);
		car_alibi_tv = (TextView) view.findViewById(R.id.car_alibi_tv);
		car_alibi_lv = (ListView) view.findViewById(R.id.car_alibi_lv);
		// 初始化页面数据
		car_alibi_pw.setText("loading");
		car_alibi_pw.spin();
		// Reset on every view creation, so a recreated view starts again from page 1 with an empty
		// list.
		pageIndex = 1;
		isMore = true;
		reviewList = ListUtil.newArrayList();
		// 初始化布局
		listview_loading_llyt = (LinearLayout) inflater.inflate(
				R.layout.listview_loading_view, null);
		// 设置ListView的滑动监听
		car_alibi_lv.setOnScrollListener(new ListViewOnScrollListener());
		// 设置ListView的点击监听
		car_alibi_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0为头部布局，超出车评数量的是底部加载布局
				int index = position - 1;
				// With 20 reviews, a tap on the footer at position 21 gives index 20 and a tap on
				// the header gives -1; both fail this check and do nothing.
				if (index < 0 || index >= reviewList.size()) {
					return;
				}
				// 跳转到车型详细口碑页面
				Intent intent = new Intent(carDetailActivity,
						CarAlibiDetailActivity.class);
				// 传进车评信息
				intent.putExtra("review", reviewList
						.get(index));
				// The host activity is the context for the intent, so the detail screen opens on
				// top of the car detail screen.
				startActivity(intent);
			}
		});
		// initHead also fires the first page request, so it has to run after pageIndex, reviewList
		// and the listeners above are set up.
		initHead();
		return view;
	}

	/**
	 * 初始化ListView的头部
	 */
	@SuppressLint("InflateParams")
	private void initHead() {
		// Inflated without a parent; the header is attached to the list only later, in
		// initHeadData, after the first non-empty page arrives.
		headLayout = (LinearLayout) carDetailActivity.getLayoutInflater()
				.inflate(R.layout.car_detail_alibi_head, null);
		car_alibi_tv_score = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_score);
		car_alibi_rb = (RatingBar) headLayout.findViewById(R.id.car_alibi_rb);
		car_alibi_tv_num = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_num);
		// 展开按钮
		car_alibi_iv_hand = (ImageView) headLayout
				.findViewById(R.id.car_alibi_iv_hand);
		car_alibi_llyt_detail = (LinearLayout) headLayout
				.findViewById(R.id.car_alibi_llyt_detail);
		// 外观
		car_alibi_pb_waiguan = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_waiguan);
		car_alibi_pb_neishi = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_neishi);
		// 空间
		car_alibi_pb_kongjian = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_kongjian);
		// 动力
		car_alibi_pb_dongli = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_dongli);
		// 操控
		car_alibi_pb_caokong = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_caokong);
		// 配置
		car_alibi_pb_peizhi = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_peizhi);
		// 舒适度
		car_alibi_pb_shushidu = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_shushidu);
		// 性价比
		car_alibi_pb_xingjiabi = (ProgressBar) headLayout
				.findViewById(R.id.car_alibi_pb_xingjiabi);
		// 外观评分
		car_alibi_tv_waiguan = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_waiguan);
		// 内饰评分
		car_alibi_tv_neishi = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_neishi);
		// 空间评分
		car_alibi_tv_kongjian = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_kongjian);
		// 动力评分
		car_alibi_tv_dongli = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_dongli);
		// 操控评分
		car_alibi_tv_caokong = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_caokong);
		// 配置评分
		car_alibi_tv_peizhi = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_peizhi);
		// 舒适度评分
		car_alibi_tv_shushidu = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_shushidu);
		// 性价比评分
		car_alibi_tv_xingjiabi = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_xingjiabi);
		// 外观
		car_alibi_tv_des1 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des1);
		// 内饰
		car_alibi_tv_des2 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des2);
		// 空间
		car_alibi_tv_des3 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des3);
		// 动力
		car_alibi_tv_des4 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des4);
		// 操控
		car_alibi_tv_des5 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des5);
		// 配置
		car_alibi_tv_des6 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des6);
		// 舒适度
		car_alibi_tv_des7 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des7);
		// 性价比
		car_alibi_tv_des8 = (TextView) headLayout
				.findViewById(R.id.car_alibi_tv_des8);
		car_alibi_gv_good = (GridView) headLayout
				.findViewById(R.id.car_alibi_gv_good);
		car_alibi_gv_bad = (GridView) headLayout
				.findViewById(R.id.car_alibi_gv_bad);
		// Each tap flips between the expanded panel with the up arrow and the collapsed panel with
		// the down arrow.
		car_alibi_iv_hand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowDetail != true) {
					car_alibi_llyt_detail.setVisibility(View.VISIBLE);
					car_alibi_iv_hand.setImageDrawable(getResources()
							.getDrawable(R.drawable.car_alibi_bg_up));
					isShowDetail = true;
				} else {
					car_alibi_llyt_detail.setVisibility(View.GONE);
					car_alibi_iv_hand.setImageDrawable(getResources()
							.getDrawable(R.drawable.car_alibi_bg_down));
					isShowDetail = false;
				}
			}
		});

		// 请求口碑
		getCarAlibi = new AsyncHttpGetCarAlibi(handler);
		// This request is always for page 1, since onCreateView has just set pageIndex; its reply
		// reaches the handler.
		getCarAlibi.setParams(carDetailActivity.id, pageIndex, pageSize);
		getCarAlibi.getAlibi();
	}

	/**
	 * 初始化ListView的头部的数据
	 */
	private void initHeadData() {
		// 总评分
		car_alibi_tv_score.setText(carAlibiLocation.getZong_he_score() + "");
		// Called only by the handler for a non-empty first page, after carAlibiLocation and the
		// tag lists have been read from the reply; it needs carAlibiLocation and every score in it
		// to be set.
		car_alibi_rb.setRating(carAlibiLocation.getZong_he_score());
		car_alibi_tv_num
				.setText("基于" + carAlibiLocation.getReview_count() + "篇评论");
		// 外观
		car_alibi_pb_waiguan.setProgress(carAlibiLocation.getWai_guan_score().intValue());
		// Every dimension follows the same mapping: the bar gets the integer part of the score,
		// the text shows the full value plus 分, and the label comes from bands where 0 means no
		// score, (0,1] gives the lowest word and (4,5] the highest. For example, 3.6 sets progress
		// 3, text 3.6分 and the (3,4] label. A score below 0 or above 5 matches no band and leaves
		// the label as laid out.
		car_alibi_tv_waiguan.setText(carAlibiLocation.getWai_guan_score() + "分");
		if (carAlibiLocation.getWai_guan_score() == 0) {
			car_alibi_tv_des1.setText("暂无评分");
		} else if (carAlibiLocation.getWai_guan_score() > 0
				&& carAlibiLocation.getWai_guan_score() <= 1) {
			car_alibi_tv_des1.setText("惨不忍睹");
		} else if (carAlibiLocation.getWai_guan_score() > 1
				&& carAlibiLocation.getWai_guan_score() <= 2) {
			car_alibi_tv_des1.setText("毫无亮点");
		} else if (carAlibiLocation.getWai_guan_score() > 2
				&& carAlibiLocation.getWai_guan_score() <= 3) {
			car_alibi_tv_des1.setText("中庸平和");
		} else if (carAlibiLocation.getWai_guan_score() > 3
				&& carAlibiLocation.getWai_guan_score() <= 4) {
			car_alibi_tv_des1.setText("眼前一亮");
		} else if (carAlibiLocation.getWai_guan_score() > 4
				&& carAlibiLocation.getWai_guan_score() <= 5) {
			car_alibi_tv_des1.setText("倾国倾城");
		}

		// 内饰
		car_alibi_pb_neishi.setProgress(carAlibiLocation.getNei_shi_score().intValue());
		car_alibi_tv_neishi.setText(carAlibiLocation.getNei_shi_score() + "分");
		if (carAlibiLocation.getNei_shi_score() == 0) {
			car_alibi_tv_des2.setText("暂无评分");
		} else if (carAlibiLocation.getNei_shi_score() > 0
				&& carAlibiLocation.getNei_shi_score() <= 1) {
			car_alibi_tv_des2.setText("难以忍受");
		} else if (carAlibiLocation.getNei_shi_score() > 1
				&& carAlibiLocation.getNei_shi_score() <= 2) {
			car_alibi_tv_des2.setText("廉价十足");
		} else if (carAlibiLocation.getNei_shi_score() > 2
				&& carAlibiLocation.getNei_shi_score() <= 3) {
			car_alibi_tv_des2.setText("朴实无华");
		} else if (carAlibiLocation.getNei_shi_score() > 3
				&& carAlibiLocation.getNei_shi_score() <= 4) {
			car_alibi_tv_des2.setText("精致舒适");
		} else if (carAlibiLocation.getNei_shi_score() > 4
				&& carAlibiLocation.getNei_shi_score() <= 5) {
			car_alibi_tv_des2.setText("豪华高档");
		}

		// 空间
		car_alibi_pb_kongjian.setProgress(carAlibiLocation.getKong_jian_score().intValue());
		car_alibi_tv_kongjian.setText(carAlibiLocation.getKong_jian_score()
				+ "分");
		if (carAlibiLocation.getKong_jian_score() == 0) {
			car_alibi_tv_des3.setText("暂无评分");
		} else if (carAlibiLocation.getKong_jian_score() > 0
				&& carAlibiLocation.getKong_jian_score() <= 1) {
			car_alibi_tv_des3.setText("难以立臀");
		} else if (carAlibiLocation.getKong_jian_score() > 1
				&& carAlibiLocation.getKong_jian_score() <= 2) {
			car_alibi_tv_des3.setText("略显拥挤");
		} else if (carAlibiLocation.getKong_jian_score() > 2
				&& carAlibiLocation.getKong_jian_score() <= 3) {
			car_alibi_tv_des3.setText("恰到好处");
		} else if (carAlibiLocation.getKong_jian_score() > 3
				&& carAlibiLocation.getKong_jian_score() <= 4) {
			car_alibi_tv_des3.setText("绰绰有余");
		} else if (carAlibiLocation.getKong_jian_score() > 4
				&& carAlibiLocation.getKong_jian_score() <= 5) {
			car_alibi_tv_des3.setText("宽敞通透");
		}

		// 动力
		car_alibi_pb_dongli.setProgress(carAlibiLocation.getDong_li_score().intValue());
		car_alibi_tv_dongli.setText(carAlibiLocation.getDong_li_score() + "分");
		if (carAlibiLocation.getDong_li_score() == 0) {
			car_alibi_tv_des4.setText("暂无评分");
		} else if (carAlibiLocation.getDong_li_score() > 0
				&& carAlibiLocation.getDong_li_score() <= 1) {
			car_alibi_tv_des4.setText("柔弱无力");
		} else if (carAlibiLocation.getDong_li_score() > 1
				&& carAlibiLocation.getDong_li_score() <= 2) {
			car_alibi_tv_des4.setText("力不从心");
		} else if (carAlibiLocation.getDong_li_score() > 2
				&& carAlibiLocation.getDong_li_score() <= 3) {
			car_alibi_tv_des4.setText("满足家用");
		} else if (carAlibiLocation.getDong_li_score() > 3
				&& carAlibiLocation.getDong_li_score() <= 4) {
			car_alibi_tv_des4.setText("冲劲十足");
		} else if (carAlibiLocation.getDong_li_score() > 4
				&& carAlibiLocation.getDong_li_score() <= 5) {
			car_alibi_tv_des4.setText("澎湃强劲");
		}

		// 操控
		car_alibi_pb_caokong.setProgress(carAlibiLocation.getCao_kong_score().intValue());
		car_alibi_tv_caokong.setText(carAlibiLocation.getCao_kong_score()
				+ "分");
		if (carAlibiLocation.getCao_kong_score() == 0) {
			car_alibi_tv_des5.setText("暂无评分");
		} else if (carAlibiLocation.getCao_kong_score() > 0
				&& carAlibiLocation.getCao_kong_score() <= 1) {
			car_alibi_tv_des5.setText("指向模糊");
		} else if (carAlibiLocation.getCao_kong_score() > 1
				&& carAlibiLocation.getCao_kong_score() <= 2) {
			car_alibi_tv_des5.setText("指向不明");
		} else if (carAlibiLocation.getCao_kong_score() > 2
				&& carAlibiLocation.getCao_kong_score() <= 3) {
			car_alibi_tv_des5.setText("指向明确");
		} else if (carAlibiLocation.getCao_kong_score() > 3
				&& carAlibiLocation.getCao_kong_score() <= 4) {
			car_alibi_tv_des5.setText("指向精准");
		} else if (carAlibiLocation.getCao_kong_score() > 4
				&& carAlibiLocation.getCao_kong_score() <= 5) {
			car_alibi_tv_des5.setText("人车合一");
		}
		// 配置
		car_alibi_pb_peizhi.setProgress(carAlibiLocation.getPei_zhi_score().intValue());
		// A score exactly on a band edge takes the lower band: 4.0 gives the (3,4] label, not the
		// top one.
		car_alibi_tv_peizhi.setText(carAlibiLocation.getPei_zhi_score() + "分");
		if (carAlibiLocation.getPei_zhi_score() == 0) {
			car_alibi_tv_des6.setText("暂无评分");
		} else if (carAlibiLocation.getPei_zhi_score() > 0
				&& carAlibiLocation.getPei_zhi_score() <= 1) {
			car_alibi_tv_des6.setText("要啥没啥");
		} else if (carAlibiLocation.getPei_zhi_score() > 1
				&& carAlibiLocation.getPei_zhi_score() <= 2) {
			car_alibi_tv_des6.setText("少的可怜");
		} else if (carAlibiLocation.getPei_zhi_score() > 2
				&& carAlibiLocation.getPei_zhi_score() <= 3) {
			car_alibi_tv_des6.setText("标准配置");
		} else if (carAlibiLocation.getPei_zhi_score() > 3
				&& carAlibiLocation.getPei_zhi_score() <= 4) {
			car_alibi_tv_des6.setText("配置丰富");
		} else if (carAlibiLocation.getPei_zhi_score() > 4
				&& carAlibiLocation.getPei_zhi_score() <= 5) {
			car_alibi_tv_des6.setText("丰富易用");
		}
		// 舒适度
		car_alibi_pb_shushidu.setProgress(carAlibiLocation.getShu_shi_du_score().intValue());
		car_alibi_tv_shushidu.setText(carAlibiLocation.getShu_shi_du_score()+ "分");
		if (carAlibiLocation.getShu_shi_du_score() == 0) {
			car_alibi_tv_des7.setText("暂无评分");
		} else if (carAlibiLocation.getShu_shi_du_score() > 0
				&& carAlibiLocation.getShu_shi_du_score() <= 1) {
			car_alibi_tv_des7.setText("将就乘坐");
		} else if (carAlibiLocation.getShu_shi_du_score() > 1
				&& carAlibiLocation.getShu_shi_du_score() <= 2) {
			car_alibi_tv_des7.setText("一切刚好");
		} else if (carAlibiLocation.getShu_shi_du_score() > 2
				&& carAlibiLocation.getShu_shi_du_score() <= 3) {
			car_alibi_tv_des7.setText("惬意感觉");
		} else if (carAlibiLocation.getShu_shi_du_score() > 3
				&& carAlibiLocation.getShu_shi_du_score() <= 4) {
			car_alibi_tv_des7.setText("尊贵体验");
		} else if (carAlibiLocation.getShu_shi_du_score() > 4
				&& carAlibiLocation.getShu_shi_du_score() <= 5) {
			car_alibi_tv_des7.setText("奢华享受");
		}

		// 性价比
		car_alibi_pb_xingjiabi.setProgress(carAlibiLocation.getXing_jia_bi_score().intValue());
		car_alibi_tv_xingjiabi.setText(carAlibiLocation.getXing_jia_bi_score()+ "分");
		if (carAlibiLocation.getXing_jia_bi_score() == 0) {
			car_alibi_tv_des8.setText("暂无评分");
		} else if (carAlibiLocation.getXing_jia_bi_score() > 0
				&& carAlibiLocation.getXing_jia_bi_score() <= 1) {
			car_alibi_tv_des8.setText("真想退货");
		} else if (carAlibiLocation.getXing_jia_bi_score() > 1
				&& carAlibiLocation.getXing_jia_bi_score() <= 2) {
			car_alibi_tv_des8.setText("不值此价");
		} else if (carAlibiLocation.getXing_jia_bi_score() > 2
				&& carAlibiLocation.getXing_jia_bi_score() <= 3) {
			car_alibi_tv_des8.setText("马马虎虎");
		} else if (carAlibiLocation.getXing_jia_bi_score() > 3
				&& carAlibiLocation.getXing_jia_bi_score() <= 4) {
			car_alibi_tv_des8.setText("物有所值");
		} else if (carAlibiLocation.getXing_jia_bi_score() > 4
				&& carAlibiLocation.getXing_jia_bi_score() <= 5) {
			car_alibi_tv_des8.setText("物超所值");
		}

		// 好评标签
		goodTagAdapter = new CarAlibiGoodTagAdapter(carDetailActivity,
				goodTagList);
		// 差评标签
		badTagAdapter = new CarAlibiBadTagAdapter(carDetailActivity, badTagList);
		car_alibi_gv_good.setAdapter(goodTagAdapter);
		car_alibi_gv_bad.setAdapter(badTagAdapter);
		// The header is added before the handler calls setAdapter, because ListView before API 19
		// rejects headers added after an adapter is set. This header is also what shifts every
		// review to position index + 1.
		car_alibi_lv.addHeaderView(headLayout);
	}

	/**
	 * ListView滑动监听器
	 */
	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Loads the next page only when scrolling stops with the footer row in view and paging is
		 * still open. pageIndex is raised before the request so the reply, and a retry after a
		 * timeout, know which page it was.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lastItem == reviewList.size()
					&& scrollState == SCROLL_STATE_IDLE) {
				if (isMore == true && isLoading != true) {
					isLoading = true;
					pageIndex = pageIndex + 1;
					// 请求更多车评数据
					initListViewData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last visible position is first + count - 1, and one more is taken off for the
			// header. With 20 reviews plus header and footer, the footer is position 21, so
			// lastItem is 20 = reviewList.size(). Without a footer the last row is position 20 and
			// lastItem stops at 19, so no further page is ever requested.
			lastItem = firstVisibleItem + visibleItemCount - 2;
		}
	}

	/**
	 * what 1 carries the page of reviews in obj and the tag lists and score summary in its data
	 * bundle; what -1 reports a timeout.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 执行成功后
				List<CarAlibiReview> tmp = (List<CarAlibiReview>) msg.obj;
				// reviewList is the same list passed to the adapter. Pages are appended here
				// before any branch, so replaceItems gets the whole accumulated list.
				reviewList.addAll(tmp);
				// The tag lists and the summary are read on every reply but only used when the
				// first page is shown.
				goodTagList = (List<CarAlibiTag>) msg.getData().get(
						"goodTagList");
				badTagList = (List<CarAlibiTag>) msg.getData().get("badTagList");
				carAlibiLocation = (CarAlibiLocation) msg.getData().get(
						"carAlibiLocation");
				// An empty reply means there is no data at all on page 1, and the end of the list
				// on later pages.
				if (tmp.size() > 0) {
					if (pageIndex == 1) {
						car_alibi_pw.stopSpinning();
						car_alibi_pw.setVisibility(View.GONE);
						car_alibi_lv.setVisibility(View.VISIBLE);
						initHeadData();
						carAlibiAdapter = new CarAlibiReviewAdapter(carDetailActivity,
								reviewList);
						// A short first page, for example 12 of 20, gets no footer, and that alone
						// keeps the scroll listener from asking for page 2.
						if (tmp.size() == pageSize) {
							car_alibi_lv.addFooterView(listview_loading_llyt);
						}
						// setAdapter comes after addHeaderView and addFooterView so the header and
						// footer are accepted on older ListView versions.
						car_alibi_lv.setAdapter(carAlibiAdapter);
					} else {
						// Later pages reuse the adapter built for page 1; nothing is added to the
						// header or footer again.
						carAlibiAdapter.replaceItems(reviewList);
					}
				} else {
					if (pageIndex == 1) {
						car_alibi_pw.stopSpinning();
						car_alibi_pw.setVisibility(View.GONE);
						car_alibi_tv.setVisibility(View.VISIBLE);
						car_alibi_tv.setText("服务器暂无数据");
					} else {
						// Without the footer, lastItem can no longer reach reviewList.size(), and
						// isMore = false also stops paging.
						car_alibi_lv.removeFooterView(listview_loading_llyt);
						carDetailActivity.showToast("已没有更多信息");
						isMore = false;
					}
				}
				break;
			case -1:
				// 连接服务器超时
				if (pageIndex == 1) {
					car_alibi_pw.stopSpinning();
					car_alibi_pw.setVisibility(View.GONE);
					car_alibi_tv.setVisibility(View.VISIBLE);
					car_alibi_tv.setText("连接服务器超时，请检查网络后重试");
				} else {
					// Stepping back means the next idle scroll at the bottom requests the same
					// page again instead of skipping it.
					pageIndex--;
					carDetailActivity.showToast("连接服务器超时，请检查网络后重试");
				}
				break;
			}
			// Cleared after every message, including codes not handled above, so an empty or
			// failed load never blocks the next one.
			isLoading = false;
		};
	};

	/**
	 * 初始化ListView的数据
	 */
	private void initListViewData() {
		// A new task is built for each page with the current pageIndex, and its result comes back
		// through the same handler as the first page.
		getCarAlibi = new AsyncHttpGetCarAlibi(handler);
		getCarAlibi.setParams(carDetailActivity.id, pageIndex, pageSize);
		getCarAlibi.getAlibi();
	}
}
