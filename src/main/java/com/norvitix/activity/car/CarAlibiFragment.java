/*
 * Shows a car's score summary, good and bad tags and a paged review list for parentActivity.carId.
 * Loading runs in two stages: loadData starts a CarAlibiLoader whose result arrives as a Message
 * on messageHandler, which fills the tag lists and location and then calls bindScores; bindScores
 * ends by calling loadReviews(false) to fetch a review page through CarDetailApi. onResume and
 * pull-to-refresh restart this whole chain, while load-more and the two sort buttons call
 * loadReviews directly. pageNumber is the shared review-page cursor, reset to 1 before each fresh
 * load and advanced only when a page returns reviews.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.CarAlibiAdapter;
import com.norvitix.adapter.CarAlibiReviewAdapter;
import com.norvitix.adapter.AlibiTagAdapter;
import com.norvitix.api.CarAlibiLoader;
import com.norvitix.api.CarDetailApi;
import com.norvitix.entity.CarAlibiLocation;
import com.norvitix.entity.CarAlibiReview;
import com.norvitix.entity.CarAlibiTag;
import com.norvitix.entity.WordOfMouth;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Must be hosted by a CarSetInfoActivity, because carId, the inflater for the header and showToast
 * all come from the host cast in onAttach.
 */
public class CarAlibiFragment extends BaseV4Fragment implements View.OnClickListener {
    /**
     * Score summary from the last successful loader message; it stays null until messageHandler
     * stores it, and bindScores reads it, so bindScores runs only after that store.
     */
    private CarAlibiLocation location;
    /**
     * Used both as the loader's page size and as the pageSize parameter of every review request.
     */
    private int pageSize = 10;
    private boolean loading = false;
    private boolean canLoadMore = true;
    private boolean expanded = false;//详情是否展开
    private ProgressWheel loadingWheel;
    private TextView emptyText;
    private XListView listView;
    private LinearLayout loadingView;
    private LinearLayout headView,detailLayout;
    private TextView caokongDescText,totalScoreText,reviewCountText,waiguanScoreText,neishiScoreText, kongjianScoreText, dongliScoreText, caokongScoreText,shushiduScoreText,
            shushiduDescText, xingjiabiDescText, peizhiDescText, dongliDescText, kongjianDescText, neishiDescText, waiguanDescText,peizhiScoreText,xingjiabiScoreText;
    private RatingBar ratingBar;
    private ProgressBar caokongProgress, dongliProgress, kongjianProgress, neishiProgress, waiguanProgress,peizhiProgress,shushiduProgress,xingjiabiProgress;
    private ImageView handImage,handImage2;
    private GridView goodGrid,badGrid;
    private List<CarAlibiTag> goodTags,badTags;
    private CarAlibiAdapter goodAdapter;
    private AlibiTagAdapter badAdapter;
    private List<CarAlibiReview> reviews ;
    private CarAlibiReviewAdapter reviewAdapter;
    private TextView hotChangeView,newChangeView;
    /**
     * page starts at 0, is set to 1 in onCreateView and goes only to CarAlibiLoader; pageNumber is
     * the separate cursor sent as the review request's page.
     */
    private int page,pageNumber = 1;
    private CarAlibiLoader loader;
    private CarSetInfoActivity parentActivity;
    /**
     * Sent as the review request's type: 0 after hot_change is tapped, 1 after new_change. Refresh
     * and onResume leave it unchanged, so a reload keeps the last chosen order.
     */
    private int sortType = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host type makes this cast throw ClassCastException.
        parentActivity = (CarSetInfoActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_detail_alibi_main, container, false);
        loadingWheel = (ProgressWheel) view.findViewById(R.id.car_alibi_pw);
        emptyText = (TextView) view.findViewById(R.id.car_alibi_tv);
        listView = (XListView) view.findViewById(R.id.car_alibi_lv);
        // The wheel keeps spinning until the first loader message, a non-empty review page or a
        // review failure hides it.
        loadingWheel.setText("loading");
        loadingWheel.spin();

        // Both cursors start at 1 each time the view is created.
        page = 1;
        pageNumber = 1;
        // reviews has to exist before initHeadView, which passes this list to
        // CarAlibiReviewAdapter.
        reviews = ListUtil.newList();
        loadingView = (LinearLayout) inflater.inflate(R.layout.listview_loading_view, null);
        // initHeadView uses listView and reviews from the lines above: it adds the header to
        // listView and builds the review adapter.
        initHeadView();

        return view;
    }

    /**
     * The header part of listview
     */
    @SuppressLint("InflateParams")
    private void initHeadView() {
        // The header is inflated through the host activity, so onAttach must already have set
        // parentActivity.
        headView = (LinearLayout) parentActivity.getLayoutInflater().inflate(R.layout.car_detail_alibi_head, null);
        //总体评分
        totalScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_score);
        ratingBar = (RatingBar) headView.findViewById(R.id.car_alibi_rb);
        reviewCountText = (TextView) headView.findViewById(R.id.car_alibi_tv_num);
        handImage = (ImageView) headView.findViewById(R.id.car_alibi_iv_hand);
        handImage2 = (ImageView) headView.findViewById(R.id.car_alibi_iv_hand2);
        detailLayout = (LinearLayout) headView.findViewById(R.id.car_alibi_llyt_detail);
        //外观
        waiguanProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_waiguan);
        neishiProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_neishi);
        kongjianProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_kongjian);
        dongliProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_dongli);
        caokongProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_caokong);
        peizhiProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_peizhi);
        shushiduProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_shushidu);
        xingjiabiProgress = (ProgressBar) headView.findViewById(R.id.car_alibi_pb_xingjiabi);

        waiguanScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_waiguan);
        neishiScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_neishi);
        kongjianScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_kongjian);
        dongliScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_dongli);
        caokongScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_caokong);
        peizhiScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_peizhi);
        shushiduScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_shushidu);
        xingjiabiScoreText = (TextView) headView.findViewById(R.id.car_alibi_tv_xingjiabi);

        waiguanDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des1);
        neishiDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des2);
        kongjianDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des3);
        dongliDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des4);
        caokongDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des5);
        peizhiDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des6);
        shushiduDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des7);
        xingjiabiDescText = (TextView) headView.findViewById(R.id.car_alibi_tv_des8);

        goodGrid = (GridView) headView.findViewById(R.id.car_alibi_gv_good);
        badGrid = (GridView) headView.findViewById(R.id.car_alibi_gv_bad);

        hotChangeView = (TextView) headView.findViewById(R.id.hot_change);
        newChangeView = (TextView) headView.findViewById(R.id.new_change);
        // Both sort buttons are handled by this fragment's onClick, told apart by view id.
        hotChangeView.setOnClickListener(this);
        newChangeView.setOnClickListener(this);

        // The tag lists are created once here and later cleared and refilled in place by
        // messageHandler, so these fields keep pointing at the lists given to the adapter
        // constructors.
        goodTags = new ArrayList<>();
        badTags = new ArrayList<>();
        goodAdapter = new CarAlibiAdapter(parentActivity, goodTags);
        badAdapter = new AlibiTagAdapter(parentActivity, badTags);
        goodGrid.setAdapter(goodAdapter);
        badGrid.setAdapter(badAdapter);

        //详情折叠关闭
        handImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handImage opens the detail and hides itself; handImage2 below is the control
                // that closes the detail again.
                if (!expanded) {
                    detailLayout.setVisibility(View.VISIBLE);
                    handImage.setVisibility(View.GONE);
                    expanded = true;
                } else {
                    detailLayout.setVisibility(View.GONE);
                    handImage.setImageDrawable(getResources().getDrawable(R.drawable.car_alibi_bg_down));
                    expanded = false;
                }
            }
        });
        handImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing restores handImage with the down drawable and resets expanded, so the
                // next tap on handImage opens the detail again.
                handImage.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
                handImage.setImageDrawable(getResources().getDrawable(R.drawable.car_alibi_bg_down));
                expanded = false;
            }
        });

        // The header sits above the review rows in the same list, so it scrolls together with the
        // reviews.
        listView.addHeaderView(headView);
        reviewAdapter = new CarAlibiReviewAdapter(parentActivity, reviews);
        listView.setAdapter(reviewAdapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts reviews at page 1 and also reloads scores and tags; the review
                // page itself is requested from bindScores once the loader answers.
                pageNumber = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Load-more skips the loader and asks only for the review page at the current
                // pageNumber, appending it to reviews.
                loadReviews(true);
            }
        });
    }

    /** 加载评分和标签数据 */
    private void loadData() {
        // A new loader is made for each call and reports to messageHandler; the result arrives
        // later as a Message, not as a return value.
        loader = new CarAlibiLoader(messageHandler);
        // Uses page, not pageNumber, so the loader query does not follow the review paging.
        loader.setQuery(parentActivity.carId, page, pageSize);
        loader.load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches scores, tags and the first review page, keeping the current
        // sortType.
        pageNumber = 1;
        loadData();
    }


    private void bindScores(){
        // The overall score drives both the text and the rating bar.
        totalScoreText.setText(""+location.getZong_he_score());
        ratingBar.setRating(location.getZong_he_score());
        reviewCountText.setText("基于" + location.getReview_count() + "篇评论");

        // Each bar gets the score truncated by intValue, so 3.9 shows as 3, while the text beside
        // it keeps the full value, as in 3.9 followed by the unit suffix.
        waiguanProgress.setProgress(location.getWai_guan_score().intValue());
        waiguanScoreText.setText(location.getWai_guan_score() + "分");
        //外观描述
        if (location.getWai_guan_score() == 0) {
            waiguanDescText.setText("暂无评分");
        } else if (location.getWai_guan_score() > 0 && location.getWai_guan_score() <= 1) {
            waiguanDescText.setText("惨不忍睹");
        } else if (location.getWai_guan_score() > 1 && location.getWai_guan_score() <= 2) {
            waiguanDescText.setText("毫无亮点");
        } else if (location.getWai_guan_score() > 2 && location.getWai_guan_score() <= 3) {
            waiguanDescText.setText("中庸平和");
        } else if (location.getWai_guan_score() > 3 && location.getWai_guan_score() <= 4) {
            waiguanDescText.setText("眼前一亮");
        } else if (location.getWai_guan_score() > 4 && location.getWai_guan_score() <= 5) {
            waiguanDescText.setText("倾国倾城");
        }
        neishiProgress.setProgress(location.getNei_shi_score().intValue());
        neishiScoreText.setText(location.getNei_shi_score() + "分");
        //内饰描述
        if (location.getNei_shi_score() == 0) {
            neishiDescText.setText("暂无评分");
        } else if (location.getNei_shi_score() > 0 && location.getNei_shi_score() <= 1) {
            neishiDescText.setText("难以忍受");
        } else if (location.getNei_shi_score() > 1 && location.getNei_shi_score() <= 2) {
            neishiDescText.setText("廉价十足");
        } else if (location.getNei_shi_score() > 2 && location.getNei_shi_score() <= 3) {
            neishiDescText.setText("朴实无华");
        } else if (location.getNei_shi_score() > 3 && location.getNei_shi_score() <= 4) {
            neishiDescText.setText("精致舒适");
        } else if (location.getNei_shi_score() > 4 && location.getNei_shi_score() <= 5) {
            neishiDescText.setText("豪华高档");
        }
        //空间
        kongjianProgress.setProgress(location.getKong_jian_score().intValue());
        kongjianScoreText.setText(location.getKong_jian_score() + "分");
        //空间描述
        if (location.getKong_jian_score() == 0) {
            kongjianDescText.setText("暂无评分");
        } else if (location.getKong_jian_score() > 0 && location.getKong_jian_score() <= 1) {
            kongjianDescText.setText("难以立臀");
        } else if (location.getKong_jian_score() > 1 && location.getKong_jian_score() <= 2) {
            kongjianDescText.setText("略显拥挤");
        } else if (location.getKong_jian_score() > 2 && location.getKong_jian_score() <= 3) {
            kongjianDescText.setText("恰到好处");
        } else if (location.getKong_jian_score() > 3 && location.getKong_jian_score() <= 4) {
            kongjianDescText.setText("绰绰有余");
        } else if (location.getKong_jian_score() > 4 && location.getKong_jian_score() <= 5) {
            kongjianDescText.setText("宽敞通透");
        }
        //动力
        dongliProgress.setProgress(location.getDong_li_score().intValue());
        dongliScoreText.setText(location.getDong_li_score() + "分");
        //动力描述
        if (location.getDong_li_score() == 0) {
            dongliDescText.setText("暂无评分");
        } else if (location.getDong_li_score() > 0 && location.getDong_li_score() <= 1) {
            dongliDescText.setText("柔弱无力");
        } else if (location.getDong_li_score() > 1 && location.getDong_li_score() <= 2) {
            dongliDescText.setText("力不从心");
        } else if (location.getDong_li_score() > 2 && location.getDong_li_score() <= 3) {
            dongliDescText.setText("满足家用");
        } else if (location.getDong_li_score() > 3 && location.getDong_li_score() <= 4) {
            dongliDescText.setText("冲劲十足");
        } else if (location.getDong_li_score() > 4 && location.getDong_li_score() <= 5) {
            dongliDescText.setText("澎湃强劲");
        }
        //操控
        caokongProgress.setProgress(location.getCao_kong_score().intValue());
        caokongScoreText.setText(location.getCao_kong_score() + "分");
        //操控描述
        if (location.getCao_kong_score() == 0) {
            caokongDescText.setText("暂无评分");
        } else if (location.getCao_kong_score() > 0 && location.getCao_kong_score() <= 1) {
            caokongDescText.setText("指向模糊");
        } else if (location.getCao_kong_score() > 1 && location.getCao_kong_score() <= 2) {
            caokongDescText.setText("指向不明");
        } else if (location.getCao_kong_score() > 2 && location.getCao_kong_score() <= 3) {
            caokongDescText.setText("指向明确");
        } else if (location.getCao_kong_score() > 3 && location.getCao_kong_score() <= 4) {
            caokongDescText.setText("指向精准");
        } else if (location.getCao_kong_score() > 4 && location.getCao_kong_score() <= 5) {
            caokongDescText.setText("人车合一");
        }
        //配置
        peizhiProgress.setProgress(location.getPei_zhi_score().intValue());
        peizhiScoreText.setText(location.getPei_zhi_score() + "分");
        //配置描述
        if (location.getPei_zhi_score() == 0) {
            peizhiDescText.setText("暂无评分");
        } else if (location.getPei_zhi_score() > 0 && location.getPei_zhi_score() <= 1) {
            peizhiDescText.setText("要啥没啥");
        } else if (location.getPei_zhi_score() > 1 && location.getPei_zhi_score() <= 2) {
            peizhiDescText.setText("少的可怜");
        } else if (location.getPei_zhi_score() > 2 && location.getPei_zhi_score() <= 3) {
            peizhiDescText.setText("标准配置");
        } else if (location.getPei_zhi_score() > 3 && location.getPei_zhi_score() <= 4) {
            peizhiDescText.setText("配置丰富");
        } else if (location.getPei_zhi_score() > 4 && location.getPei_zhi_score() <= 5) {
            peizhiDescText.setText("丰富易用");
        }
        //舒适度
        shushiduProgress.setProgress(location.getShu_shi_du_score().intValue());
        shushiduScoreText.setText(location.getShu_shi_du_score() + "分");
        //舒适度描述
        if (location.getShu_shi_du_score() == 0) {
            shushiduDescText.setText("暂无评分");
        } else if (location.getShu_shi_du_score() > 0 && location.getShu_shi_du_score() <= 1) {
            shushiduDescText.setText("将就乘坐");
        } else if (location.getShu_shi_du_score() > 1 && location.getShu_shi_du_score() <= 2) {
            shushiduDescText.setText("一切刚好");
        } else if (location.getShu_shi_du_score() > 2 && location.getShu_shi_du_score() <= 3) {
            shushiduDescText.setText("惬意感觉");
        } else if (location.getShu_shi_du_score() > 3 && location.getShu_shi_du_score() <= 4) {
            shushiduDescText.setText("尊贵体验");
        } else if (location.getShu_shi_du_score() > 4 && location.getShu_shi_du_score() <= 5) {
            shushiduDescText.setText("奢华享受");
        }
        //性价比
        xingjiabiProgress.setProgress(location.getXing_jia_bi_score().intValue());
        xingjiabiScoreText.setText(location.getXing_jia_bi_score() + "分");
        //性价比描述
        if (location.getXing_jia_bi_score() == 0) {
            xingjiabiDescText.setText("暂无评分");
        } else if (location.getXing_jia_bi_score() > 0 && location.getXing_jia_bi_score() <= 1) {
            xingjiabiDescText.setText("真想退货");
        } else if (location.getXing_jia_bi_score() > 1 && location.getXing_jia_bi_score() <= 2) {
            xingjiabiDescText.setText("不值此价");
        } else if (location.getXing_jia_bi_score() > 2 && location.getXing_jia_bi_score() <= 3) {
            xingjiabiDescText.setText("马马虎虎");
        } else if (location.getXing_jia_bi_score() > 3 && location.getXing_jia_bi_score() <= 4) {
            xingjiabiDescText.setText("物有所值");
        } else if (location.getXing_jia_bi_score() > 4 && location.getXing_jia_bi_score() <= 5) {
            xingjiabiDescText.setText("物超所值");
        }
        // Reviews are requested only after the scores are bound, so each loader success reloads
        // the review list from the current pageNumber, which onResume and refresh set to 1.
        loadReviews(false);
    }

    /** 加载数据的消息处理器 */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing and refilling in place replaces the old tags instead of appending
                    // to them on every reload.
                    goodTags.removeAll(goodTags);
                    badTags.removeAll(badTags);
                    // The Bundle must hold both tag lists; a missing key gives null, and addAll
                    // then throws.
                    goodTags.addAll((List<CarAlibiTag>) msg.getData().get("goodTagList"));
                    badTags.addAll((List<CarAlibiTag>) msg.getData().get("badTagList"));
                    badAdapter.notifyDataSetChanged();
                    goodAdapter.notifyDataSetChanged();
                    // location is stored before bindScores, which reads every score from it.
                    location = (CarAlibiLocation) msg.getData().get("carAlibiLocation");
                    loadingWheel.stopSpinning();
                    loadingWheel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    bindScores();
                    break;
                case -1:
                    // Since onCreateView sets page to 1, a loader failure replaces the wheel with
                    // the timeout text in emptyText; any other page value shows the same text as a
                    // toast.
                    if (page == 1) {
                        loadingWheel.stopSpinning();
                        loadingWheel.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("连接服务器超时，请检查网络后重试");
                    } else {
                        parentActivity.showToast("连接服务器超时，请检查网络后重试");
                    }
                    // Ends a pull-to-refresh that started this load, so its indicator does not
                    // stay visible after a failure.
                    listView.stopRefresh();
                    break;
            }
            // Reset after every message, including what codes neither case handles.
            loading = false;
        }
    };

    @Override
    public void onClick(View v) {
        // Each button sets the order, restarts at page 1 and then restyles the pair so the chosen
        // button is red with white text.
        switch (v.getId()){
        case R.id.hot_change:
            // Switching sort sets the "type" sent with the request (0 for hot_change, 1 for
            // new_change) and restarts at page 1. The non-load-more call then replaces the current
            // reviews with the page that arrives.
            sortType = 0;
            pageNumber = 1;
            loadReviews(false);
            hotChangeView.setBackgroundResource(R.color.red);
            newChangeView.setBackgroundResource(R.color.background);
            hotChangeView.setTextColor(getResources().getColor(R.color.white));
            newChangeView.setTextColor(getResources().getColor(R.color.text_color));
            break;
        case R.id.new_change:
            sortType = 1;
            pageNumber = 1;
            loadReviews(false);
            hotChangeView.setBackgroundResource(R.color.background);
            newChangeView.setBackgroundResource(R.color.red);
            hotChangeView.setTextColor(getResources().getColor(R.color.text_color));
            newChangeView.setTextColor(getResources().getColor(R.color.white));
            break;
        default:
            break;
      }
    }

    private void loadReviews(final boolean isLoadMore) {
        // A new API instance per request; the callback below runs once per request with either a
        // WordOfMouth or a failure string.
        CarDetailApi carDetailApi = CarDetailApi.newInstance();
        HashMap<String, String> params = new HashMap<>();
        // All parameters travel as strings, and page is read from pageNumber at call time, so
        // callers must set pageNumber before calling.
        params.put("cppDetailId", parentActivity.carId + "");
        params.put("type",sortType+"");
        params.put("page", pageNumber + "");
        params.put("pageSize", pageSize + "");
        carDetailApi.getWordOfMouth(params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The cast assumes the API hands back a WordOfMouth for this request.
                WordOfMouth wordOfMouth = (WordOfMouth) obj;
                // An empty page leaves pageNumber and the loading wheel as they were. A fresh load
                // that returns no reviews empties the review list.
                if (!isLoadMore && wordOfMouth.info.size() == 0) {
                    reviews.removeAll(reviews);
                    reviewAdapter.notifyDataSetChanged();
                }
                if (wordOfMouth.info.size() > 0) {
                    loadingWheel.stopSpinning();
                    loadingWheel.setVisibility(View.GONE);
                    // Clearing here, after the response, keeps the old reviews on screen until a
                    // non-empty page arrives. Example: a fresh load asks for page 1, gets 10
                    // reviews, replaces the list and leaves pageNumber at 2, so the next load-more
                    // asks for page 2 and appends.
                    if (!isLoadMore) {
                        reviews.removeAll(reviews);
                        pageNumber++;
                    } else {
                        // On load-more, pageNumber advances after every page that returned
                        // reviews, so the next load-more asks for the following page.
                        pageNumber++;
                    }
                    if (wordOfMouth.info != null) {
                        reviews.addAll(wordOfMouth.info);
                    }
                    // One notify after the list change lets the adapter redraw with the replaced
                    // or appended reviews.
                    reviewAdapter.notifyDataSetChanged();
                }
                // Both indicators are stopped after every success, since the same callback serves
                // refresh, sort changes and load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void onFailure(String arg0) {
                // A failure leaves reviews and pageNumber as they were, so a later load-more
                // retries the same page.
                loadingWheel.stopSpinning();
                loadingWheel.setVisibility(View.GONE);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });

    }

    /**
     * Returns the same list the good-tag adapter displays, not a copy. The cast holds
     * because initHeadView creates goodTags as an ArrayList. Before
     * onCreateView this returns null.
     */
    public ArrayList<CarAlibiTag> getGoodTags(){
        return (ArrayList<CarAlibiTag>) goodTags;
    }

    /**
     * Same contract as getGoodTags, for the list shown by badAdapter.
     */
    public ArrayList<CarAlibiTag> getBadTags(){
        return (ArrayList<CarAlibiTag>) badTags;
    }

}
