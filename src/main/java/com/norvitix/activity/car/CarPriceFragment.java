/*
 * Shows a paged list of price drops for the host CarSetInfoActivity's car, filtered by the city
 * code saved in preferences. onCreateView requests page 1 through loadData. handler turns each
 * reply into adapter contents, footer changes and the flags that LoadMoreScrollListener checks
 * before asking for the next page. reload resets that paging state and starts again from page 1.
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.CarPriceAdapter;
import com.norvitix.api.DepreciateListRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSetPirce2;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

/**
 * 降价
 */
public class CarPriceFragment extends BaseV4Fragment {

    /**
     * Set in onAttach; the host must be a CarSetInfoActivity, whose carId, carName and showTip are
     * used here.
     */
    private CarSetInfoActivity parentActivity;
    private ListView listView;

    private TextView emptyText;
    private ProgressWheel progress;
    private List<CarSetPirce2> carPrices;
    private DepreciateListRequest loader;
    private CarPriceAdapter adapter;
    private LinearLayout footerView;

    /**
     * Page being requested or last loaded, starting at 1; advanced before each next-page request
     * and rolled back when that request times out.
     */
    private int page;
    private int pageSize = 20;
    /**
     * Adapter position of the last visible row, footer included, refreshed on every scroll
     * callback.
     */
    private int lastVisible;
    private int loadedCount = 20;
    /**
     * loading blocks overlapping next-page requests until handler finishes a reply; hasMore turns
     * false after an empty later page and stays false until reload.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the fragment is hosted by any other activity.
        parentActivity = (CarSetInfoActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_detail_price_main, container, false);
        progress = (ProgressWheel) view.findViewById(R.id.car_price_pw);
        emptyText = (TextView) view.findViewById(R.id.car_price_tv);
        listView = (ListView) view.findViewById(R.id.car_price_lv);

        // init datas
        progress.setText("loading");
        progress.spin();
        page = 1;
        carPrices = ListUtil.newArrayList();
        // Footer with a loading indicator, inflated once and added only after a full first page.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_loading_view, null);
        listView.setOnScrollListener(new LoadMoreScrollListener());
        loadData();
        return view;
    }

    @SuppressWarnings("deprecation")
    private void loadData() {
        loader = new DepreciateListRequest(handler);
        // City code comes from the selectCityCode preference, with 2501 sent when it is unset.
        loader.appendQuery(parentActivity.carId,
                LocalApplication.getInstance().prefs.getInt("selectCityCode",
                        2501), page, pageSize);
        loader.fetch();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<CarSetPirce2> datas = (List<CarSetPirce2>) msg.obj;
                    // Every reply is appended to carPrices, which the adapter is built from or
                    // refreshed with.
                    carPrices.addAll(datas);
                    if (datas.size() > 0) {
                        if (page == 1) {
                            progress.stopSpinning();
                            progress.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter = new CarPriceAdapter(parentActivity, carPrices, parentActivity.carName);

                            // A short first page leaves no footer, so paging never starts: with 12
                            // rows the last position is 11 and never equals carPrices.size() of 12
                            // in the scroll check.
                            if (datas.size() == pageSize) {
                                // The footer is added before setAdapter, which older ListView
                                // versions require.
                                listView.addFooterView(footerView);
                            }
                            listView.setAdapter(adapter);
                        } else {
                            adapter.replaceItems(carPrices);
                        }
                    } else {
                        if (page == 1) {
                            progress.stopSpinning();
                            progress.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("服务器暂无数据");
                        } else {
                            // An empty later page ends paging: the footer is removed and hasMore
                            // stops the scroll listener.
                            listView.removeFooterView(footerView);
                            parentActivity.showTip("已没有更多信息");
                            hasMore = false;
                        }
                    }
                    break;
                case -1:
                    if (page == 1) {
                        progress.stopSpinning();
                        progress.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("连接服务器超时，请检查网络后重试");
                    } else {
                        // Undoes the page increment so the next idle scroll to the footer asks for
                        // the same page again.
                        page--;
                        loadedCount -= pageSize;
                        parentActivity.showTip("连接服务器超时，请检查网络后重试");
                    }
                    break;
                default:
                    break;
            }
            // Cleared after every reply, timeouts included, so the next request is allowed.
            loading = false;
        }
    };
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 14 and 7 visible rows give 20, which is the footer's position
            // when carPrices holds 20 entries.
            lastVisible = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The footer sits at position carPrices.size(), so this fires only when the footer is
            // the last visible row and scrolling has stopped.
            if (lastVisible == carPrices.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && hasMore && !loading) {
                loading = true;
                page++;
                loadedCount += pageSize;
                loadData();
            }

        }
    }

    /**
     * Returns the fragment to its first-load state and fetches page 1 again; handler's page-1
     * branch then builds a fresh adapter and re-adds the footer if that page is full.
     */
    public void reload() {
        listView.setVisibility(View.GONE);
        listView.removeFooterView(footerView);
        emptyText.setVisibility(View.GONE);
        progress.spin();
        progress.setVisibility(View.VISIBLE);
        // init datas
        page = 1;
        loadedCount = 20;
        loading = false;
        hasMore = true;
        carPrices.clear();
        loadData();
    }

}
