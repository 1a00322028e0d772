/*
 * Lists auctions either for the selected city or, when built through newInstance(true), for the
 * current user, with the city header hidden in the second case. onCreateView registers a receiver
 * for REFRESH_CITY broadcasts, wires the list callbacks and starts a refresh. onRefresh,
 * onLoadMore and the receiver choose loadUserAuctions or loadAuctions by hideHead, and all of them
 * share the page counter. Both loaders put rows into auctionList, carry each row's countdown state
 * across refreshes by matching ids, build the adapter on their first success and only notify it
 * afterwards. The receiver lives on the host activity and is unregistered in onDestroy.
 */
package com.norvitix.activity.auction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.AuctionListAdapter;
import com.norvitix.api.AuctionRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AuctionBeen;
import com.norvitix.entity.AuctionListBeen;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.AuctionCountDownTimer;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 竞拍列表页
 */
public class AuctionListFragment extends BaseV4Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.XListViewListener {
    private RelativeLayout headLayout;//头部布局
    private XListView listView;//车列表
    private LinearLayout cityLayout;//城市选择
    private TextView cityTitle; //城市选择标题
    private String selectCity;//选择的城市名
    private int cityCode;//选择的城市code
    /**
     * Latest parsed response; its paimai size also decides whether load-more stays enabled.
     */
    private AuctionBeen auctionData;
    /**
     * Backing list for the adapter and for item clicks; a refresh clears and refills it in place,
     * and a load-more appends to it.
     */
    private ArrayList<AuctionListBeen> auctionList = new ArrayList<AuctionListBeen>();//竞拍列表数据
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm");//刷新时间
    private int page = 1; //当前页面 默认为1

    private AuctionListAdapter adapter;
    /**
     * Set only through newInstance; true selects loadUserAuctions and hides headLayout.
     */
    private boolean hideHead = false; //默认都显示头部
    /**
     * The adapter takes timeOffset at construction, so it is built once on the first successful
     * load, and later loads only call notifyDataSetChanged.
     */
    private boolean adapterInitialized; //用户标记adaprer是否已经初始化完毕
    private TextView emptyView; //当列表中数据为0的时候 显示  否则 隐藏
    /**
     * Server time minus device time, recomputed on every successful response.
     */
    private long timeOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_list, container, false);
        // Registered here and unregistered in onDestroy, so the receiver stays registered for the
        // fragment's lifetime rather than the view's.
        registerCityReceiver();
        initViews(view);
        initListeners();
        listView.startRefresh();

        return view;
    }

    public static AuctionListFragment newInstance(boolean hideHead) {
        AuctionListFragment fragment = new AuctionListFragment();
        fragment.hideHead = hideHead;
        return fragment;
    }

    private void initViews(View view) {
        headLayout = (RelativeLayout) view.findViewById(R.id.auction_list_head);
        listView = (XListView) view.findViewById(R.id.auction_list_listview);
        cityLayout = (LinearLayout) view.findViewById(R.id.auction_list_left);
        cityTitle = (TextView) view.findViewById(R.id.auction_list_left_title);
        emptyView = (TextView) view.findViewById(R.id.auction_default);

        // Uses the same preference keys and defaults that cityReceiver rereads when the city
        // changes.
        selectCity = LocalApplication.getInstance().prefs.getString("selectCity","成都");
        cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode",2501);
        cityTitle.setText(selectCity);
        //加载我参与的竞拍列表时隐藏头部
        if (hideHead)
            headLayout.setVisibility(View.GONE);
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        cityLayout.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is treated as a non-data row and every other position is shifted down by one,
        // e.g. tapping position 3 opens auctionList.get(2).
        if (position != 0) {
            Intent intent = new Intent(activity, AuctionDetailActivity.class);
            intent.putExtra("aid", auctionList.get(position - 1).id);
            intent.putExtra("image", auctionList.get(position - 1).cpp_detail_image);
            startActivity(intent);
        }
    }


    /**
     * 获取竞拍车辆列表
     */
    private void loadAuctions(final boolean isRefresh){
        AuctionRequest request = AuctionRequest.newInstance();
        HashMap<String, String > params = new HashMap<String, String>();
        // Every parameter is sent as a string, so the numbers are concatenated with an empty
        // string.
        params.put("cityId",cityCode+"");
        params.put("page", page + "");
        params.put("pageSize","10");
        request.fetchAuctionList(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object ret) {
                auctionData = (AuctionBeen) ret;
                // Computed before the merge so that a first-time adapter receives this response's
                // offset.
                timeOffset = auctionData.serverTime - System.currentTimeMillis();
                List<AuctionListBeen> datas = auctionData.paimai;
                if (isRefresh) {
                    listView.setRefreshTime(dateFormat.format(new Date()));
                    listView.stopRefresh();
                    // On refresh, rows whose id was already listed keep the countdown state and
                    // time of the old entry with the same id. Rows with no matching id keep
                    // the server's values.
                    if (auctionList.size() != 0 && datas.size() != 0) {
                        for (int i = 0; i < datas.size(); i++) {
                            for (AuctionListBeen bean:auctionList) {
                                if (bean.id.equals(datas.get(i).id)) {//沿用旧数据的状态和时间
                                    datas.get(i).type = bean.type;
                                    datas.get(i).oldTime = bean.oldTime;
                                }
                            }
                        }
                    }
                    // The clear must follow the merge above, because the merge reads the old
                    // entries to copy type and oldTime from them.
                    auctionList.clear();
                }else {
                    listView.stopLoadMore();
                }
                // On load-more, datas is appended unmerged, so rows of a new page start with the
                // server's type and oldTime.
                auctionList.addAll(datas);
                if (auctionList.size() != 0) {
                    //如果不为0 则默认图隐藏
                    emptyView.setVisibility(View.GONE);
                }else {
                    //为0 显示默认
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The listener marks a row's type true when its countdown starts, and the refresh
                // merge then copies that flag forward to the row with the same id.
                if (!adapterInitialized) {
                    adapter = new AuctionListAdapter(activity, auctionList, timeOffset, new AuctionListAdapter.CountdownListener() {
                        @Override
                        public void onCountdownStart(int position) {
                            auctionList.get(position).type = true;
                        }
                    });
                    listView.setAdapter(adapter);
                    adapterInitialized = true;
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Decided by this response's row count, not the list total: fewer than 10 rows
                // disables load-more, and exactly 10 enables it.
                if (auctionData.paimai.size() < 10) {
                    listView.setPullLoadEnable(false);
                }else {
                    listView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                if (isRefresh) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    // Undoes onLoadMore's increment so the next pull asks for the same page; a
                    // failed refresh leaves page at 1.
                    page--;
                }
            }
        });

    }

    /**
     * 获取用户参与的竞拍列表
     */
    private void loadUserAuctions(final boolean isRefresh){
        // Same flow as loadAuctions, but it is keyed by the stored uid, defaulting to "0", instead
        // of the city id.
        AuctionRequest request = AuctionRequest.newInstance();
        HashMap<String, String > params = new HashMap<String, String>();
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("page", page + "");
        params.put("pageSize","10");
        request.fetchMyAuctions(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object ret) {
                auctionData = (AuctionBeen) ret;
                timeOffset = auctionData.serverTime - System.currentTimeMillis();
                List<AuctionListBeen> datas = auctionData.paimai;
                if (isRefresh) {
                    listView.setRefreshTime(dateFormat.format(new Date()));
                    listView.stopRefresh();
                    // Each new row is compared with every old row, e.g. an old row with id "7" and
                    // type true gives the new row with id "7" type true and the old oldTime.
                    if (auctionList.size() != 0 && datas.size() != 0) {
                        for (int i = 0; i < datas.size(); i++) {
                            for (AuctionListBeen bean:auctionList) {
                                if (bean.id.equals(datas.get(i).id)) {//沿用旧数据的状态和时间
                                    datas.get(i).type = bean.type;
                                    datas.get(i).oldTime = bean.oldTime;
                                }
                            }
                        }
                    }
                    auctionList.clear();
                }else {
                    listView.stopLoadMore();
                }

                auctionList.addAll(datas);
                if (auctionList.size() != 0) {
                    //如果不为0 则默认图隐藏
                    emptyView.setVisibility(View.GONE);
                }else {
                    //为0 显示默认
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (!adapterInitialized) {
                    adapter = new AuctionListAdapter(activity, auctionList, timeOffset, new AuctionListAdapter.CountdownListener() {
                        @Override
                        public void onCountdownStart(int position) {
                            auctionList.get(position).type = true;
                        }
                    });
                    listView.setAdapter(adapter);
                    adapterInitialized = true;
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (auctionData.paimai.size() < 10) {
                    listView.setPullLoadEnable(false);
                }else {
                    listView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                if (isRefresh) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    page--;
                }
                // Unlike loadAuctions, a failure here also shows the empty view, whether or not
                // rows are already listed.
                emptyView.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from the first page, for either loader.
        page = 1;
        if (hideHead){
            loadUserAuctions(true);
        }else {
            loadAuctions(true);
        }


    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, and each loader's onFailure lowers it again if
        // the request fails.
        page++;
        if (hideHead){
            loadUserAuctions(false);
        }else {
            loadAuctions(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auction_list_left:
                Intent intent = new Intent(activity, MySetting_selectCityActivity.class);
                // Uses request code 1; onActivityResult only delegates to super, and the list
                // reloads when cityReceiver gets a REFRESH_CITY broadcast.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCityReceiver();
    }

    private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads the city from preferences instead of taking it from the intent, so the
            // stored values decide what is loaded.
            if (intent.getAction().equals("REFRESH_CITY")) {
                selectCity =LocalApplication.getInstance().prefs.getString("selectCity","成都");
                cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode",2501);
                cityTitle.setText(selectCity);

                //取消全部倒计时任务
                if (LocalApplication.getInstance().pendingTasks.size() != 0) {
                    // Cancels every timer in the application-wide pendingTasks before reloading,
                    // not only those created for this list.
                    for (AuctionCountDownTimer timerTask : LocalApplication.getInstance().pendingTasks) {
                        timerTask.cancel();
                    }
                }

                // Reloads as a refresh from page 1, so the id merge still carries type and oldTime
                // forward to the rows that come back.
                page = 1;
                if (hideHead){
                    loadUserAuctions(true);
                }else {
                    loadAuctions(true);
                }

            }
        }
    };

    private void registerCityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_CITY");
        // For ordered broadcasts, a higher priority makes this receiver run before those with
        // lower priority.
        filter.setPriority(Integer.MAX_VALUE);
        // Registered on the host activity, so it must be unregistered from that same activity,
        // which onDestroy does.
        activity.registerReceiver(cityReceiver, filter);
    }

    private void unregisterCityReceiver() {
        if (cityReceiver != null) {
            activity.unregisterReceiver(cityReceiver);
        }
    }

}
