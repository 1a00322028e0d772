/*
 * Pages through news reports for the detail id passed as cppDetailId, 20 per request, and lists
 * them. loadNews sends a CarTestReportRequest for the current page; the handler receives what 1
 * with a list in obj, or what -1 for a failure. The handler appends to reports, builds the adapter
 * and footer on page 1 and refreshes it later; the scroll listener bumps page and requests again
 * once the footer is visible and scrolling has stopped. The loading flag, cleared by every handled
 * message, and hasMore keep a request from starting while one is pending or after an empty later
 * page.
 */
package com.norvitix.carstore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.api.CarTestReportRequest;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.adapter.CarTestReportAdapter;
import com.norvitix.entity.CarTestReport;
import com.norvitix.util.ListUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

public class MoreNewsActivity extends BaseActivity {


    private ProgressWheel progressWheel;
    private TextView emptyText;
    private ListView listView;
    private CarTestReportRequest newsLoader;
    private LinearLayout footerView;

    /**
     * Counts from 1, rises before each further request and is stepped back when that request
     * fails, so the next scroll retries the same page.
     */
    private int page;
    private int pageSize = 20;
    private boolean loading = false;
    /**
     * Cleared only when a page after the first returns no rows.
     */
    private boolean hasMore = true;

    private int lastVisiblePosition;  // 最后可见的 ListView Position
    private List<CarTestReport> reports;
    private CarTestReportAdapter adapter;
    private int detailId;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A page 1 failure replaces the spinner with an error text. Later pages
                    // toast and step the page back, so the rows already shown stay.
                    if (page == 1) {
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);

                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("连接服务器超时，请检查网络后重试");
                    } else {
                        showToast("连接服务器超时，请检查网络后重试");
                        page--;
                    }
                    break;
                case 1:
                    List<CarTestReport> fetchReports = (List<CarTestReport>) msg.obj;

                    // Rows are appended before the size check, so reports holds every row received
                    // so far and its size equals the footer's list position.
                    reports.addAll(fetchReports);
                    if (fetchReports.size() > 0) {

                        if (page == 1) {
                            progressWheel.stopSpinning();
                            progressWheel.setVisibility(View.GONE);

                            listView.setVisibility(View.VISIBLE);
                            adapter = new CarTestReportAdapter(mContext, reports, listView);
                            // The footer is added only when page 1 is full, here exactly 20 rows,
                            // and before setAdapter; with 7 rows there is no footer, so the scroll
                            // check never matches and no second page is requested.
                            if (fetchReports.size() == pageSize)
                                listView.addFooterView(footerView);
                            listView.setAdapter(adapter);
                        } else {
                            // Later pages pass the whole accumulated list, not only the new rows.
                            adapter.replaceItems(reports);
                        }
                    } else {
                        if (page == 1) {
                            progressWheel.stopSpinning();
                            progressWheel.setVisibility(View.GONE);

                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("服务器暂无数据");
                        } else {
                            // An empty later page removes the footer and sets hasMore false, which
                            // ends paging.
                            listView.removeFooterView(footerView);
                            showToast("已没有更多信息");
                            hasMore = false;
                        }
                    }
                    break;
            }
            // Reset after every message, success or failure, so the next idle scroll can request
            // again.
            loading = false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_news);
        // A missing extra gives 0, which is still sent as the detail id.
        detailId = getIntent().getIntExtra("cppDetailId", 0);
        initUIAcionBar("车辆资讯");

        progressWheel = (ProgressWheel) findViewById(R.id.car_test_pw);
        emptyText = (TextView) findViewById(R.id.car_test_tv);
        listView = (ListView) findViewById(R.id.car_test_lv);

        progressWheel.setText("loading");
        progressWheel.startSpinning();
        page = 1;
        reports = ListUtil.newList();
        footerView = (LinearLayout) View.inflate(mContext, R.layout.listview_loading_view, null);
        listView.setOnScrollListener(new LoadMoreScrollListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击底部加载视图时不跳转
                if (position >= reports.size()) {
                    return;
                }
                Intent intent = new Intent(MoreNewsActivity.this, NewsDetailAction.class);
                // The report id is held as a string and must parse as an int, or parseInt throws.
                intent.putExtra("id", Integer.parseInt(reports.get(position).getId()));
                startActivity(intent);

            }
        });
        loadNews();
    }

    @Override
    public void initUIAcionBar(String title) {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View actionBarLayout = getLayoutInflater().inflate(R.layout.default_actionbar, null);
        actionBar.setCustomView(actionBarLayout);

        // Back taps on the custom bar are routed to this activity's onClick.
        actionBarLayout.findViewById(R.id.default_back_layout).setOnClickListener(this);
        ((TextView) actionBarLayout.findViewById(R.id.actionbar_title)).setText(title);
    }

    /**
     * 加载资讯列表
     */

    private void loadNews() {
        // A new request is made for each page and bound to the handler, so its result arrives
        // through handleMessage.
        newsLoader = new CarTestReportRequest(handler);
        newsLoader.appendQuery(detailId, page, pageSize);
        newsLoader.fetch();
    }

    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // List positions include the footer: with 12 as the first visible item and 9 visible,
            // this gives 20.
            lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Position reports.size() is the footer; with 20 rows it sits at 20, so a request
            // starts only when the footer is the last visible item and the list is idle.
            if (lastVisiblePosition == reports.size()) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore && !loading) {
                    // Set before the request so further idle events wait until the handler clears
                    // it.
                    loading = true;
                    page++;
                    loadNews();
                }
            }
        }
    }
}
