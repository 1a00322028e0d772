/*
 * Shows one sale event's detail screen. onCreate reads the passed sale or its id. loadData then
 * fetches the full record with its discount, sponsor and news lists and a possible raffle, and its
 * success callback builds the list through initListView. That method fills two copies of the event
 * header: one goes into the list, and one goes into a top layout that starts hidden and is shown
 * once the list scrolls past the title. The fields set in the callback (baomingFlag, zsPhone,
 * moneyAmount, raffle, sale) are read by the header fillers and onClick, so the views are only
 * built after parsing. A RESULT_OK from registration, and every resume after the first, run
 * onCreate again to reload.
 */
package com.norvitix.activity.sale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.lottery.LotteryAction;
import com.norvitix.adapter.SaleInfoAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Lottery;
import com.norvitix.entity.Sale;
import com.norvitix.entity.SaleNews;
import com.norvitix.entity.SaleYouhui;
import com.norvitix.entity.SaleZanzhu;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BlurUtils;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.xlistview.XListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动详情
 */
public class SaleInfoActivity extends BaseActivity {
    /**
     * Set from the intent in onCreate, then replaced by the server copy in onSuccess; the header
     * fillers and onClick dereference it without a null check.
     */
    private Sale sale;
    private PinnedHeaderListView listView;
    private SaleInfoAdapter adapter;
    private View headerView;//listView的头部

    /**
     * Raffle entry header, added to the list and taken out again when the response has no raffle
     * id.
     */
    private View raffleHeaderView;
    private List<SaleYouhui> youhuiList;//优惠信息列表
    private List<SaleZanzhu> zanzhuList;//赞助信息列表
    private List<SaleNews> newsList;//活动资讯列表
    private ImageView coverImageView;//背景图 上
    private ImageView coverImage2View;//背景图 下
    private ImageView stateImageView;//活动状态的图标
    private TextView descText;
    private Button descButton;
    /**
     * Top of the title layout inside the list header, in pixels, measured after layout; it sizes
     * both cover images and sets the point where the pinned top layout appears, and stays 0 until
     * that measurement runs.
     */
    private int scrollTop = 0;
    /**
     * True only when the current time lies strictly between start and end; both header fillers
     * reset and set it.
     */
    private Boolean ingFlag;//活动正在进行的标志
    private LinearLayout eventTitleLayout;//"活动详情"标题布局的容器
    private LinearLayout topLayout;//自定义的顶部布局
    /**
     * 100 dp in pixels, e.g. 300 px at density 3; the pinned layout switches once the header has
     * scrolled past scrollTop minus this amount.
     */
    private float titleOffset;//标题高度的偏移量

    /**
     * Read from bao_ming_flag; it picks the registration texts and which screen the registration
     * click opens.
     */
    private int baomingFlag;//1是已报名

    private String zsPhone;//联系电话

    //抽奖
    private Lottery raffle;
    /**
     * Read from yxjNum and passed as "money" to the invitation screen.
     */
    private float moneyAmount;
    private TextView raffleCountText;
    /**
     * Read from zj_count and shown in the raffle header as the number of winners.
     */
    private int winnerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_info);
        initUIAcionBar("活动详细");
        // Lists pass the Sale itself under "sale"; ads pass its id as text under the same key.
        Object extra = this.getIntent().getSerializableExtra("sale");
        sale = extra instanceof Sale ? (Sale) extra : null;
        titleOffset = (100 * mApp.screenDensity);
        loadData();
    }

    private void loadData() {
        // The dialog is dismissed in both callbacks; on success that happens in the finally block,
        // so it also closes after a parse error.
        showProcessDilaog();
        HashMap<String, String> reqParams = new HashMap<>();
        // The id comes from the passed Sale if there is one, otherwise from the "id" or "sale" string extra.
        reqParams.put("tid", sale == null ? (getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : getIntent().getStringExtra("sale")) : String.valueOf(sale.id));
        // A user who is not logged in is sent as uid "0", the same marker onClick checks before
        // registration.
        reqParams.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        final String reqUrl = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuionedetail.x?";
        final NetworkRequest request = new NetworkRequest();
        LogUtils.log("TAG", reqUrl + reqParams.toString());
        request.requestWithAuthCallback(reqUrl, reqParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        LogUtils.log("TAG", result.toString());
                        try {
                            JSONObject o = new JSONObject(result.toString());
                            // A nonzero result means success; a missing result reads as 0 and
                            // shows the server's info text instead.
                            if (0 != o.optInt("result")) {
                                youhuiList = NetworkRequest.parseList(o.toString(), "youhuiList", SaleYouhui.class);
                                // zan_zhu is a JSON string nested inside temaihui and is parsed
                                // separately; getJSONObject throws when temaihui is missing, which
                                // the catch below absorbs before any view is built.
                                zanzhuList = parseZanzhuList(o.getJSONObject("temaihui").optString("zan_zhu"));
                                newsList = NetworkRequest.parseList(o.toString(), "zixunList", SaleNews.class);
                                baomingFlag = o.optInt("bao_ming_flag");
                                zsPhone = o.optString("zs_phone");
                                winnerCount = o.optInt("zj_count");
                                raffle = NetworkRequest.parseValue(o.toString(), "raffle", Lottery.class);
                                moneyAmount = (float) o.optDouble("yxjNum");
                                // The server copy replaces the intent's sale before the headers
                                // are filled, so they show fresh titles, times and counts.
                                sale = NetworkRequest.parseObject(o.getJSONObject("temaihui").toString(), Sale.class);
                                // initListView creates the adapter, so it must run before
                                // updateData.
                                initListView();
                                adapter.updateData(youhuiList, zanzhuList, newsList);
                            } else {
                                showToast(o.optString("info"));
                            }
                        } catch (Exception e) {
                            // A parse failure only prints the trace, leaving the list unbuilt.
                            e.printStackTrace();
                        } finally {
                            dissmissDialog();
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        showToast(result);
                        dissmissDialog();
                    }
                });
    }

    /**
     * Returns an empty list for a null or empty string, e.g. "" gives size 0, otherwise the
     * fastjson parse of the array text.
     */
    private List<SaleZanzhu> parseZanzhuList(String jsonStr) {
        List<SaleZanzhu> list = new ArrayList<>();
        if (TextUtils.isEmpty(jsonStr)) {
            return list;
        } else {
            list = JSON.parseArray(jsonStr, SaleZanzhu.class);
        }
        return list;
    }

    /**
     * Order matters: topLayout must be found before fillTopView adds into it, and fillHeaderView
     * adds the event header before the raffle header, so the raffle entry sits below it.
     */
    private void initListView() {
        listView = (PinnedHeaderListView) findViewById(R.id.lv_sale_info);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.view_sale_info_header, null);
        topLayout = (LinearLayout) findViewById(R.id.ll_top_up);
        View topView = LayoutInflater.from(mContext).inflate(R.layout.view_sale_info_header_up, null);
        fillHeaderView(headerView);
        fillTopView(topView);
        // The pinned copy starts hidden; onScroll reveals it.
        topLayout.setVisibility(View.GONE);
        raffleHeaderView = LayoutInflater.from(mContext).inflate(R.layout.view_saleinfo_raffle,null);
        raffleCountText = (TextView) raffleHeaderView.findViewById(R.id.tv_num);
        raffleHeaderView.findViewById(R.id.lay_raffle).setOnClickListener(this);
        listView.addHeaderView(raffleHeaderView);
        raffleCountText.setText("已有" + winnerCount + "人中奖");
        if (raffle == null || TextUtils.isEmpty(raffle.id)) {
            // With no raffle or an empty raffle id the header is dropped; otherwise the raffle is
            // stored on the application's lottery field.
            listView.removeHeaderView(raffleHeaderView);
        }else{
            LocalApplication.getInstance().lottery = raffle;

        }
        adapter = new SaleInfoAdapter(mContext, youhuiList, zanzhuList, newsList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // top is the first visible child's top, which goes negative as the header scrolls
                // up.
                int top = getListScrollTop();
                float bottom = scrollTop - titleOffset;
                // Example: scrollTop 600 and titleOffset 300 give bottom 300; a child top of -200
                // hides the top layout and -350 shows it. At exactly -300, or when the first
                // visible row is not 0, visibility is left as it was.
                if (-top < bottom && listView.getFirstVisiblePosition() == 0) {
                    topLayout.setVisibility(View.GONE);
                } else if (-top > bottom && listView.getFirstVisiblePosition() == 0) {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the pinned copy of the header with the same data and state rules as fillHeaderView;
     * the parameter is the top view, not the headerView field.
     */
    private void fillTopView(View headerView) {
        TextView title = (TextView) headerView.findViewById(R.id.tv_title);
        TextView address = (TextView) headerView.findViewById(R.id.tv_address);
        TextView time = (TextView) headerView.findViewById(R.id.tv_time);
        TextView registerNum = (TextView) headerView.findViewById(R.id.tv_register_num);
        TextView buyNum = (TextView) headerView.findViewById(R.id.tv_buy_num);
        LinearLayout baomingLayout = (LinearLayout) headerView.findViewById(R.id.lay_baoming);
        final ImageView topCoverImage = (ImageView) headerView.findViewById(R.id.iv_bg);
        final ImageView topCoverImage2 = (ImageView) headerView.findViewById(R.id.iv_bg2);

        ImageView topStateImage = (ImageView) headerView.findViewById(R.id.iv_state);
        final TextView baomingTitle = (TextView) headerView.findViewById(R.id.tv_baoming);
        final TextView baomingTitle2 = (TextView) headerView.findViewById(R.id.tv_baoming2);
        Handler handler = new Handler();
        // Runs after a 100 ms delay and uses whatever scrollTop the list header's post runnable
        // has stored by then, to size and load this copy's cover.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = topCoverImage.getLayoutParams();
                layoutParams.height = scrollTop;
                topCoverImage.setLayoutParams(layoutParams);
                topCoverImage2.setLayoutParams(layoutParams);
                loadCoverImage(topCoverImage, topCoverImage2, scrollTop, true);//设置背景图片
            }
        }, 100);

        title.setText(sale.title);
        address.setText(sale.map_province + " " + sale.map_city + " " + sale.map_name);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // start_time and end_time are epoch milliseconds, which SimpleDateFormat.format accepts as
        // a Number.
        time.setText(sdf.format(sale.start_time) + " - " + sdf.format(sale.end_time));
        // Each shown count is the sum of two fields from the sale record.
        registerNum.setText(mContext.getResources().getString(R.string.sale_register_count, (sale.baoming_count_gm + sale.baoming_count)));
        buyNum.setText(mContext.getResources().getString(R.string.sale_buy_count, (sale.mai_che_count_gm + sale.mai_che_count)));

        if (baomingFlag == 1) {//是否已报名
            baomingTitle.setText("已经报名 查看报名详细");
            baomingTitle2.setVisibility(View.GONE);
        } else {
            baomingTitle.setText("购车报名");
            baomingTitle2.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(sale.baoming_gift)) {
                baomingTitle2.setVisibility(View.GONE);
            } else {
                baomingTitle2.setVisibility(View.VISIBLE);
                baomingTitle2.setText("送" + sale.baoming_gift);
            }
        }

        // Before start the event is upcoming and the buy count becomes a merchant link. Strictly
        // between start and end it is ongoing. Any other time, including exactly the start time,
        // counts as over.
        long curTime = new Date().getTime();//当前时间
        ingFlag = false;//进行中的标志
        if (curTime < sale.start_time) {
            buyNum.setText("商家入口 >");
            buyNum.setOnClickListener(this);
            topStateImage.setImageResource(R.drawable.icon_comming_right);
        } else if (curTime > sale.start_time && curTime < sale.end_time) {
            ingFlag = true;
            topStateImage.setImageResource(R.drawable.icon_ing_right2x);
        } else {
            topStateImage.setImageResource(R.drawable.icon_over_right);
            if (baomingFlag == 1) {//是否已报名
                baomingTitle.setText("已经报名 查看详细情况");
                baomingTitle2.setVisibility(View.GONE);
            } else {
                baomingTitle.setText("报名已结束");
                baomingTitle2.setVisibility(View.GONE);
                // Registration is disabled and greyed only when the event is over and the user has
                // not registered.
                baomingLayout.setEnabled(false);
                baomingLayout.setBackgroundResource(R.drawable.shap_66_4);
            }
        }
        baomingLayout.setOnClickListener(this);
        address.setOnClickListener(this);
        // Places the filled copy in the pinned top layout; the header views themselves never go
        // into the list.
        topLayout.addView(headerView);
    }

    /**
     * Returns 0 when the list has no children yet, so onScroll then treats the header as
     * unscrolled.
     */
    public int getListScrollTop() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        return c.getTop();
    }

    private void fillHeaderView(View headerView) {
        final TextView title = (TextView) headerView.findViewById(R.id.tv_title);
        TextView address = (TextView) headerView.findViewById(R.id.tv_address);
        TextView time = (TextView) headerView.findViewById(R.id.tv_time);
        TextView registerNum = (TextView) headerView.findViewById(R.id.tv_register_num);
        TextView buyNum = (TextView) headerView.findViewById(R.id.tv_buy_num);
        descText = (TextView) headerView.findViewById(R.id.tv_desc);
        descButton = (Button) headerView.findViewById(R.id.bt_desc);
        LinearLayout baomingLayout = (LinearLayout) headerView.findViewById(R.id.lay_baoming);
        coverImageView = (ImageView) headerView.findViewById(R.id.iv_bg);
        coverImage2View = (ImageView) headerView.findViewById(R.id.iv_bg2);

        stateImageView = (ImageView) headerView.findViewById(R.id.iv_state);
        final TextView baomingTitle = (TextView) headerView.findViewById(R.id.tv_baoming);
        final TextView baomingTitle2 = (TextView) headerView.findViewById(R.id.tv_baoming2);
        eventTitleLayout = (LinearLayout) headerView.findViewById(R.id.ll_event_title);

        //计算标题的高度 (标题距离图片的距离),图片的高度
        eventTitleLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollTop = eventTitleLayout.getTop();
                // Shifts the pinned layout's content up by scrollTop minus titleOffset so its
                // visible part lines up with the title when it appears.
                topLayout.scrollTo(0, (int) (scrollTop - titleOffset));//设置标题的偏移量
                //设置背景图片的大小
                ViewGroup.LayoutParams layoutParams = coverImageView.getLayoutParams();
                layoutParams.height = scrollTop;
                coverImageView.setLayoutParams(layoutParams);
                coverImage2View.setLayoutParams(layoutParams);
                loadCoverImage(coverImageView, coverImage2View, scrollTop, false);//设置背景图片
            }
        });
        title.setText(sale.title);
        address.setText(sale.map_province + " " + sale.map_city + " " + sale.map_name);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        time.setText(sdf.format(sale.start_time) + " - " + sdf.format(sale.end_time));
        registerNum.setText(mContext.getResources().getString(R.string.sale_register_count, (sale.baoming_count_gm + sale.baoming_count)));
        buyNum.setText(mContext.getResources().getString(R.string.sale_buy_count, (sale.mai_che_count_gm + sale.mai_che_count)));

        // With no detail text both the description and its toggle button are hidden.
        if (TextUtils.isEmpty(sale.detail)) {
            descText.setVisibility(View.GONE);
            descButton.setVisibility(View.GONE);
        } else {
            descText.setText(sale.detail);
            descText.setVisibility(View.VISIBLE);
            // The line count is known only after layout; three or more lines collapse to three and
            // show the expand button.
            descText.post(new Runnable() {
                @Override
                public void run() {
                    if (descText.getLineCount() >= 3) {
                        descText.setMaxLines(3);
                        descButton.setVisibility(View.VISIBLE);//显示展开、收起
                    } else {
                        descButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (baomingFlag == 1) {//是否已报名
            baomingTitle.setText("已经报名 查看详细情况");
            baomingTitle2.setVisibility(View.GONE);
        } else {
            baomingTitle.setText("购车报名");
            baomingTitle2.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(sale.baoming_gift)) {
                baomingTitle2.setVisibility(View.GONE);
            } else {
                baomingTitle2.setVisibility(View.VISIBLE);
                baomingTitle2.setText("送" + sale.baoming_gift);
            }
        }

        long curTime = new Date().getTime();//当前时间
        ingFlag = false;//进行中的标志
        if (curTime < sale.start_time) {
            buyNum.setText("商家入口 >");
            buyNum.setOnClickListener(this);
            stateImageView.setImageResource(R.drawable.icon_comming_right);
        } else if (curTime > sale.start_time && curTime < sale.end_time) {
            ingFlag = true;
            stateImageView.setImageResource(R.drawable.icon_ing_right2x);
        } else {
            stateImageView.setImageResource(R.drawable.icon_over_right);
            if (baomingFlag == 1) {//是否已报名
                baomingTitle.setText("已经报名 查看详细情况");
                baomingTitle2.setVisibility(View.GONE);
            } else {
                baomingTitle.setText("报名已结束");
                baomingTitle2.setVisibility(View.GONE);
                baomingLayout.setEnabled(false);
                baomingLayout.setBackgroundResource(R.drawable.shap_66_4);

            }
        }
        baomingLayout.setOnClickListener(this);
        address.setOnClickListener(this);
        descButton.setOnClickListener(this);
        // Added to the list before the raffle header, so it is always the first header.
        listView.addHeaderView(headerView);
    }

    //设置背景图片
    private void loadCoverImage(final ImageView imageView1, final ImageView imageView2, int topH, boolean topFlag) {
        ImageDisplayUtils.displayRoundedWithListener(imageView1, sale.cover_image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    imageView1.setImageBitmap(BlurUtils.blur(mContext, bitmap, 20));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_address:
                intent = new Intent(mContext, ViolateAddressMapActivity.class);
                intent.putExtra("lat", sale.map_lat);
                intent.putExtra("lng", sale.map_lng);
                intent.putExtra("adr", sale.map_name);
                startActivity(intent);
                break;
            case R.id.lay_baoming://报名
                // A uid of "0" means not logged in, so the login screen opens instead of
                // registration.
                if (TextUtils.equals(LocalApplication.getInstance().preferences.getString("uid", "0"), "0")) {//未登录
                    intent = new Intent(mContext, Login2Activity.class);
                } else {
                    if (baomingFlag == 1) {//是否已报名
                        intent = new Intent(mContext, SaleInvDetailActivity.class);
                    } else {
                        // Registration opens for a result under request code 1001, so
                        // onActivityResult can reload after a successful sign-up.
                        intent = new Intent(mContext, SaleInvitationActivity.class);
                        intent.putExtra("money", moneyAmount);
                        intent.putExtra("data", sale);
                        startActivityForResult(intent, requestCode);
                        // Returning here keeps the shared startActivity below from opening the
                        // invitation screen a second time.
                        return;//一定要加上
                    }
                }
                // The login or registration-detail screen receives the current sale under "data".
                intent.putExtra("data", sale);
                startActivity(intent);
                break;
            case R.id.tv_buy_num:
                intent = new Intent(mContext, SalePhoneActivity.class);
                intent.putExtra("phone", zsPhone);
                startActivity(intent);
                break;
            case R.id.bt_desc:
                // A max of 3 lines means collapsed; expanding allows 99 lines and flips the button
                // to collapse, and the other branch restores 3 lines.
                if (descText.getMaxLines() == 3) {
                    descText.setMaxLines(99);
                    descButton.setBackgroundResource(R.drawable.icon_close2x);
                    descButton.setText("收起");
                } else {
                    descText.setMaxLines(3);
                    descButton.setBackgroundResource(R.drawable.icon_open2x);
                    descButton.setText("展开");
                }
                break;
            case R.id.lay_raffle:
                if(null != raffle){
                    intent = new Intent(mContext, LotteryAction.class);
                    // Opens the lottery screen with the sale's raffle_id as text under "id".
                    intent.putExtra("id",""+sale.raffle_id);
                    startActivity(intent);
                }else {
                    showToast("抽奖信息为空");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1001 reruns onCreate to reload the event, e.g. after
        // registering; other results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1001:
                        this.onCreate(null);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Request code matched in onActivityResult for the registration screen.
     */
    private final int requestCode = 1001;
    /**
     * True until the first onResume, which follows onCreate's own load.
     */
    private boolean firstLoad = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume skips the reload because onCreate just loaded; every later resume runs
        // onCreate again to refresh the data.
        if (!firstLoad) {
            this.onCreate(null);
        }
        firstLoad = false;
    }
}
