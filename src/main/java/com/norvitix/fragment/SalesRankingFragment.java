/*
 * Shows a sales ranking list for one ranking type and date. It loads the list from CarApi the
 * first time the fragment becomes visible, and again whenever a "com.update.sales.ranking"
 * broadcast brings a new date. Type and date come from newInstance and are restored from the
 * arguments in onCreate. loadRankings maps the type to a request code, and its callback refills
 * the shared rankings list that RankingAdapter reads, then switches between the list, the empty
 * text and the progress wheel. Tapping a row opens the car set page for that ranking's CsId. The
 * receiver is registered on the host activity in onCreateView and unregistered in onDestroy.
 */
package com.norvitix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.adapter.RankingAdapter;
import com.norvitix.api.CarApi;
import com.norvitix.entity.SalesRanking;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SalesRankingFragment extends BaseV4Fragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {

    private XListView listView;                      // 排行榜listview
    private TextView emptyText;                      // 排行榜为空提示文字
    private RankingAdapter adapter;                  // 排行榜adapter
    private DateChangeReceiver receiver;
    private String date;
    private ProgressWheel progressWheel;             // 进度条

    /**
     * Handed to RankingAdapter in onCreateView, so the adapter shows whatever this list holds;
     * loadRankings clears and refills it in place rather than replacing it.
     */
    private List<SalesRanking> rankings = new ArrayList<>();

    private int type;
    /**
     * Request code sent as the "type" parameter; loadRankings sets it from type, and a type
     * outside 0 to 6 leaves the previous value, which is 0 before any match.
     */
    private int typeCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_ranking, container, false);
        listView = (XListView) view.findViewById(R.id.fragment_saler_ranking_listview);
        emptyText = (TextView) view.findViewById(R.id.fragment_saler_ranking_text);
        progressWheel = (ProgressWheel) view.findViewById(R.id.fragment_find_brand_pw);
        bindListeners();
        adapter = new RankingAdapter(getActivity(), rankings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Load-more is turned off; the ranking is fetched in one request with no paging.
        listView.setPullLoadEnable(false);
        // Registration goes through the activity, so a live activity is needed here; the null
        // check inside keeps a recreated view from registering a second receiver.
        registerDateReceiver();

        return view;
    }

    /**
     * Type and date are set on the fields and kept in the arguments. Type is mapped to a request
     * code in loadRankings; date is sent as the "date" parameter.
     */
    public static SalesRankingFragment newInstance(int type, String date) {
        SalesRankingFragment fragment = new SalesRankingFragment();
        fragment.type = type;
        fragment.date = date;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments survive recreation, so these values replace the fields set directly in
        // newInstance, which a restored fragment would not have.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            date = args.getString("date");
        }
    }

    /**
     * 当Fragment 可见时，去加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only while visible and with no rankings yet, so returning to a filled page does
        // not refetch; while rankings stays empty, for instance after an empty or failed first
        // load, becoming visible again tries once more.
        if(getUserVisibleHint() && rankings.size() == 0){
            loadRankings();
        }
    }

    private void registerDateReceiver(){
        if(receiver != null){
            return;
        }
        receiver = new DateChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.update.sales.ranking");
        getActivity().registerReceiver(receiver, filter);
    }

    private class DateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.update.sales.ranking".equals(intent.getAction())){
                // The broadcast's "time" extra becomes the date for this and every later request;
                // the list is hidden and the progress wheel shown until the callback picks between
                // list and empty text.
                date = intent.getStringExtra("time");
                listView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                loadRankings();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     *listView 监听
     */
    @Override
    public void onRefresh() {
        // Nothing is reloaded on pull; the indicators are just stopped.
        listView.stopRefresh();
    }
    @Override
    public void onLoadMore() {
        listView.stopLoadMore();
    }


    private void bindListeners() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CarSetInfoActivity.class);
        // The list's header views come before the rankings. CsId and csName go to the detail
        // page, with type fixed at 1.
        intent.putExtra("id", rankings.get(position - listView.getHeaderViewsCount()).CsId);
        intent.putExtra("name", rankings.get(position - listView.getHeaderViewsCount()).csName);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * 获取排行榜
     */
    private void loadRankings() {
        // Each type from 0 to 6 maps to a fixed server code; for example newInstance(2, date)
        // leads to a request with type "338" and that date.
        switch (type){
            case 0:
                typeCode = 339;
                break;
            case 1:
                typeCode = 321;
                break;
            case 2:
                typeCode = 338;
                break;
            case 3:
                typeCode = 340;
                break;
            case 4:
                typeCode = 341;
                break;
            case 5:
                typeCode = 424;
                break;
            case 6:
                typeCode = 425;
                break;
        }
        CarApi carApi = CarApi.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(typeCode));
        params.put("date", date);
        carApi.loadSalesRanking(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                listView.stopLoadMore();
                listView.stopRefresh();
                progressWheel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Cleared before the size check, so an empty result also drops the old rankings
                // from memory.
                rankings.clear();
                if (((List) result).size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);

                    // The callback's result is cast to a List of SalesRanking, so loadSalesRanking
                    // must deliver one.
                    rankings.addAll((List<SalesRanking>) result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                listView.stopLoadMore();
                listView.stopRefresh();
                progressWheel.setVisibility(View.GONE);
                // On failure the list is hidden and the empty text shown, while rankings keeps any
                // earlier entries.
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
