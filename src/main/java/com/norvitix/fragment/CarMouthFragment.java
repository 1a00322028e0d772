/*
 * Shows word-of-mouth reviews for the item named by the cpp_detail_id argument: a header with the
 * overall score, stars and review count, then a paged list sorted newest (type 1) or hottest (type
 * 0). onCreateView adds the header, then requests the summary and page 1. Pull-down refresh
 * repeats both requests at page 1 for the current sort, and pull-up appends the next page while
 * the reported total allows. The requests share page, sortType, listBean and mouthList with
 * MouthAdapter, which reads mouthList. Likes are sent to the server and remembered per review id
 * in the application's preferences.
 */
package com.norvitix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.api.CarDetailApi;
import com.norvitix.activity.R;
import com.norvitix.activity.sale.MouthDetailsActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarMouthBeen;
import com.norvitix.entity.CarMouthListBeen;
import com.norvitix.entity.MouthListBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口碑列表界面
 */
public class CarMouthFragment extends BaseV4Fragment implements View.OnClickListener, PullableView.OnRefreshListener {
    private String cppDetailId;
    private ProgressWheel progressWheel;
    private TextView emptyText;
    private CListView listView;
    private TextView scoreText;
    private RatingBar ratingBar;
    private TextView reviewCountText;
    private RadioButton newRadio;
    private RadioButton hotRadio;
    private CarMouthBeen carMouthBean;
    /**
     * Holds the last list response from either loadList or loadMoreList. Its total drives the
     * paging test in onLoadMore, and it stays null until the first list request succeeds.
     */
    private CarMouthListBeen listBean;
    /**
     * Replaced by each loadList success and extended by each loadMoreList success; MouthAdapter
     * reads it directly.
     */
    private ArrayList<MouthListBeen> mouthList;
    private MouthAdapter adapter;
    private LinearLayout detailLayout;
    private LinearLayout xiangxiLayout;

    // 按最新或最热排序，1--最新，0--最热
    private int sortType;
    /**
     * Current page, starting at 1. It is raised before a load-more request and lowered again if
     * that request fails.
     */
    private int page;
    /**
     * Sent as pageSize with every list request and used in the load-more test.
     */
    private int pageSize = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 创建口碑页面根布局View
        View rootView = inflater.inflate(R.layout.fragment_car_mouth, container, false);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.car_alibi_pw);
        emptyText = (TextView) rootView.findViewById(R.id.car_alibi_tv);
        listView = (CListView) rootView.findViewById(R.id.car_alibi_lv);

        //获取id
        cppDetailId = getArguments().getString("cpp_detail_id");

        //默认按最新排序
        sortType = 1;
        page = 1;


        // The header is attached here, before any list response sets the adapter.
        initHeaderView();
        // loadDetail opens the loading dialog, and whichever response arrives first, summary or
        // list, hides it.
        loadDetail();

        //默认显示最新，1--最新，0---最热
        loadList(1);

        listView.setOnRefreshListener(this);

        return rootView;
    }
    @Override
    public void onRefresh(PullableView view) {

        // The summary header is refreshed too. Both branches reset to page 1 and differ only in
        // the type they request.
        loadDetail();
        if (sortType == 1) {
            page = 1;
            loadList(1);
            // Notifies the current adapter at once; the list is rebuilt with a new adapter when
            // the request returns.
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            page = 1;
            loadList(0);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        // Ends the refresh animation right away, without waiting for either response.
        listView.finishRefresh(0);
    }

    @Override
    public void onLoadMore(PullableView view) {
        // Pull-up does nothing until the first list response has arrived.
        if (listBean != null) {
            // More pages load while total > page * pageSize. For example, with total 20 and
            // pageSize 6, pages 2, 3 and 4 load; at page 4, 20 < 24 ends it. A total of 6 or less
            // never loads more.
            if (listBean.total > page * pageSize && listBean.total > pageSize) {
                page += 1;
                loadMoreList(page, sortType);
                listView.finishLoadMore(0);
            } else {
                showToast("最后一页了");
                // Pull-up stays off until the next loadList success turns it back on.
                listView.setCanPullUp(false);
                listView.finishLoadMore(0);
            }
        }
    }

    private void initHeaderView() {
        View headView = View.inflate(activity, R.layout.fragment_car_mouth_headview, null);
        scoreText = (TextView) headView.findViewById(R.id.tv_score);
        ratingBar = (RatingBar) headView.findViewById(R.id.rb_big_star);
        reviewCountText = (TextView) headView.findViewById(R.id.tv_dianping);
        newRadio = (RadioButton) headView.findViewById(R.id.rb_new);
        hotRadio = (RadioButton) headView.findViewById(R.id.rb_hot);
        detailLayout = (LinearLayout) headView.findViewById(R.id.ll_detail);
        xiangxiLayout = (LinearLayout) headView.findViewById(R.id.ll_xiangxi);

        newRadio.setOnClickListener(this);
        hotRadio.setOnClickListener(this);
        xiangxiLayout.setOnClickListener(this);

        listView.addHeadView(headView);
    }

    //加载头部评分
    private void loadDetail() {
        showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cppDetailId", cppDetailId);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.koubeiUrl, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Log.e("haha", "bean == " + object);
                        hideLoading();
                        JSONObject root = null;
                        try {
                            root = new JSONObject(object.toString());
                            // Only the info object of the response is mapped to CarMouthBeen; a
                            // JSONException skips the header update.
                            carMouthBean = JSON.parseObject(root.getJSONObject("info").toString(), CarMouthBeen.class);
                            reviewCountText.setText("综合评分 基于" + carMouthBean.location.review_count + "篇点评");
                            float f = carMouthBean.location.zong_he_score;
                            // Stars are drawn 0.16 lower when the fractional part exceeds 0.3. A
                            // score of 3.5 gives 3.5 % 3 = 0.5, so 3.34 stars, while 3.2 keeps
                            // 3.2. Below 1, (int) f is 0, float % 0 is NaN, the test is false and
                            // the score is used as is.
                            if ((f % ((int) f)) > 0.3) {
                                ratingBar.setRating(carMouthBean.location.zong_he_score - 0.16f);
                            } else {
                                ratingBar.setRating(carMouthBean.location.zong_he_score);
                            }
                            // The text shows the unadjusted score.
                            scoreText.setText(carMouthBean.location.zong_he_score + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        showToast(message);
                    }
                });
    }

    //加载item列表
    private void loadList(int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cppDetailId", cppDetailId);
        params.put("page", page);
        params.put("type", type);
        params.put("pageSize", pageSize);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.koubeiListUrl, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Log.e("haha", "dianzan1 == " + object);
                        hideLoading();
                        // Each success replaces the list and builds a new adapter, so the list
                        // shows only this page.
                        listBean = JSON.parseObject(object.toString(), CarMouthListBeen.class);
                        mouthList = listBean.info;
                        adapter = new MouthAdapter();
                        listView.setAdapter(adapter);
                        // Re-enables pull-up that onLoadMore may have turned off at the last page.
                        listView.setCanPullUp(true);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        showToast(message);
                    }
                });
    }

    /**
     * The page parameter hides the field, which is why the failure handler names
     * CarMouthFragment.this.page.
     */
    private void loadMoreList(int page, int type) {
        showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cppDetailId", cppDetailId);
        params.put("page", page);
        params.put("type", type);
        params.put("pageSize", pageSize);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.koubeiListUrl, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Log.e("haha", "dianzan2 == " + object);
                        hideLoading();
                        listBean = JSON.parseObject(object.toString(), CarMouthListBeen.class);
                        // Appends to mouthList and notifies the existing adapter. Both exist here
                        // because onLoadMore only calls this after a loadList success has set
                        // listBean, mouthList and adapter together.
                        mouthList.addAll(listBean.info);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        // Undoes the increment made in onLoadMore so the same page is asked for
                        // next time.
                        CarMouthFragment.this.page -= 1;
                        showToast(message);
                    }
                });
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_new:
                page = 1;
                // The request is sent before the dialog opens, and its response closes the dialog.
                // sortType is set only afterwards, for later refresh and load-more calls.
                loadList(1);
                showLoading();
                sortType = 1;
                listView.setOnRefreshListener(this);
                break;
            case R.id.rb_hot:
                page = 1;
                loadList(0);
                showLoading();
                sortType = 0;
                listView.setOnRefreshListener(this);
                break;
            case R.id.ll_xiangxi:
                Intent intent = new Intent(activity, MouthDetailsActivity.class);
                // carMouthBean is null until loadDetail has succeeded.
                intent.putExtra("been", carMouthBean);
                startActivity(intent);
                break;


        }
    }

    @Override
    public void onResume() {
        Log.e("haha", "onresume  --=0- ");
        super.onResume();
    }

    public class MouthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mouthList == null ? 0 : mouthList.size();
        }

        public MouthListBeen getMouthBean(int position) {
            return mouthList.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getMouthBean(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes rows neither clickable nor selectable as list items; the like
            // area inside each row still takes its own clicks.
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_mouth_list, null);
                holder = new ViewHolder();
                holder.userName = (TextView) view.findViewById(R.id.tv_username);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.rb_small_star);
                holder.scoreText = (TextView) view.findViewById(R.id.tv_score);
                holder.carInfoText = (TextView) view.findViewById(R.id.tv_carinfomation);
                holder.commentText = (TextView) view.findViewById(R.id.tv_comment);
                holder.dateText = (TextView) view.findViewById(R.id.tv_data);

                holder.zanIcon = (ImageView) view.findViewById(R.id.iv_zan);
                holder.zanLayout = (LinearLayout) view.findViewById(R.id.ll_zan);
                holder.zanCountText = (TextView) view.findViewById(R.id.tv_zan_count);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final MouthListBeen bean = getMouthBean(position);

            holder.userName.setText(bean.userName);

            float f = bean.level;
            // Same star adjustment as the header: a level of 4.5 shows 4.34 stars.
            if ((f % ((int) f)) > 0.3) {
                holder.ratingBar.setRating(bean.level - 0.16f);
            } else {
                holder.ratingBar.setRating(bean.level);
            }


            holder.scoreText.setText(bean.level + "分");
            holder.carInfoText.setText(bean.carName);
            holder.commentText.setText(bean.content);
            // agree_count is a string. From 99 up it reads 99+, and a non-numeric value throws
            // NumberFormatException.
            if (Integer.valueOf(bean.agree_count) >= 99) {
                holder.zanCountText.setText("99+");
            } else {
                holder.zanCountText.setText(bean.agree_count);
            }





            // The preference key is the review id followed by isZan, so id 42 gives 42isZan; a
            // missing key means not liked.
            final Boolean isZan = LocalApplication.getInstance().prefs.getBoolean(bean.id + "isZan", false);

            if (isZan) {
                holder.zanIcon.setImageResource(R.drawable.icon_red_liked);
                holder.zanCountText.setTextColor(activity.getResources().getColor(R.color.red_button));
            } else {
                holder.zanIcon.setImageResource(R.drawable.icon_gray_like);
                holder.zanCountText.setTextColor(activity.getResources().getColor(R.color.hint_color));
            }

            Log.e("haha", "isTrue  == " + bean.isTrue);


            // The listener is set on every bind because rows are recycled and must act on the bean
            // now shown.
            holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CarDetailApi.newInstance().addWordOfMouthZan(Integer.valueOf(bean.id), new ResponseCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            Log.e("haha", "点赞object = " + object);
                            // Stores the liked flag with commit before the count is updated.
                            LocalApplication.getInstance().editor.putBoolean(bean.id + "isZan", true).commit();

                            // isZan was read when the row was bound, so a review already liked on
                            // this device keeps its count. After the rebind below, isZan is true
                            // and further taps no longer add to the count.
                            if (!isZan) {
                                bean.agree_count = "" + (Integer.valueOf(bean.agree_count) + 1);
                            }

                            // Rebinds all rows so this one shows the red icon and the new count.
                            adapter.notifyDataSetChanged();


                        }

                        @Override
                        public void onFailure(String msg) {

                            Toast.makeText(LocalApplication.getInstance(), "赞失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });


            holder.dateText.setText(TimeUtils.formatTime(bean.create_time));
            return view;
        }
    }

    /**
     * One holder per inflated row, stored in the view's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView userName, scoreText, carInfoText, commentText, dateText, zanCountText;
        RatingBar ratingBar;
        ImageView zanIcon;
        LinearLayout zanLayout;
    }

}
