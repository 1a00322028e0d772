/*
 * Shows a pull-to-refresh news list whose items and page position live on MainActivity as tryList
 * and tryPageIndex, so they outlast this fragment's view. loadData sends a request through
 * AsyncHttpGetNewsTry with the handler below. The handler appends the results and calls initList,
 * which builds or refreshes NewsImportantAdapter, manages the loading footer and shows empty or
 * error text. Pulling down reloads page 1 with isUpdate set, and reaching the last item asks for
 * the next page. Tapping a row records it in history and then opens the detail screen.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.MainActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.NewsImportantAdapter;
import com.norvitix.entity.NewsListItem;
import com.norvitix.http.AsyncHttpGetNewsTry;
import com.norvitix.service.NewsHistoryService;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.listview.PullToRefreshBase;
import com.norvitix.view.listview.PullToRefreshListView;

import java.util.Date;
import java.util.List;

public class NewsTryFragment extends Fragment {

    private ProgressWheel news_try_pw;
    private TextView news_try_tv;
    private PullToRefreshListView news_try_lv;

    private LinearLayout listview_loading_llyt;

    private ListView listView;

    private MainActivity mainActivity;
    private NewsImportantAdapter newsImportantAdapter;
    private AsyncHttpGetNewsTry getNewsTry;
    /**
     * Rows per request. initList compares the size of the shared list with this value to decide
     * whether to add the loading footer.
     */
    private int pageSize = 20;

    /**
     * isLoading blocks a second next-page request until the handler answers. isMore turns false
     * once a later page comes back empty. isUpdate marks a pull-to-refresh in progress and makes
     * loadData ask for page 1.
     */
    private boolean isLoading = false;
    private boolean isMore = true;
    private boolean isUpdate = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity, because the list, the page index and the toast helper
        // used below all live on it; any other host fails this cast.
        mainActivity = (MainActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_try_main, container, false);

        news_try_pw = (ProgressWheel) view.findViewById(R.id.news_try_pw);
        news_try_tv = (TextView) view.findViewById(R.id.news_try_tv);

        news_try_lv = (PullToRefreshListView) view.findViewById(R.id.news_try_lv);

        news_try_pw.setText("loading");
        news_try_pw.spin();

        listView = news_try_lv.getRefreshableView();

        // The footer is inflated without a parent so it can be added and removed as a list footer.
        // It is attached only once a full page has loaded.
        listview_loading_llyt = (LinearLayout) inflater.inflate(R.layout.listview_loading_view, null);

        //设置下拉刷新的监听
        news_try_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
                isUpdate = true;
                //开始加载数据
                loadData();
            }
        });

        news_try_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The shared page index is raised before the request; if the request fails, the
                // handler steps it back so the same page is tried again. While isLoading is set,
                // repeated last-item events are ignored.
                if (isMore && !isLoading) {
                    isLoading = true;
                    listview_loading_llyt.setVisibility(View.VISIBLE);
                    mainActivity.tryPageIndex++;
                    loadData();
                }
            }
        });

        news_try_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is treated as one above the tryList index, so position 1 reads element
                // 0. With 20 items the footer sits at position 21 and returns here.
                if (position > mainActivity.tryList.size()) {
                    return;
                }
                NewsListItem current = mainActivity.tryList.get(position - 1);
                // The item is stamped with the current time before it goes to NewsHistoryService,
                // so the history entry records when it was opened.
                current.setInsert_time(new Date());
                NewsHistoryService.getInstance().insertNewsHistory(current);

                Intent intent = new Intent(mainActivity, NewsDetailAction.class);
                intent.putExtra("id", mainActivity.tryList.get(position - 1).getId());
                intent.putExtra("count", mainActivity.tryList.get(position - 1).getComment_count());
                intent.putExtra("like", mainActivity.tryList.get(position - 1).getLike_count());
                if (StringUtil.isNotBlank(mainActivity.tryList.get(position - 1).getTitle_simple())) {
                    intent.putExtra("title", mainActivity.tryList.get(position - 1).getTitle_simple());
                } else {
                    intent.putExtra("title", mainActivity.tryList.get(position - 1).getTitle());
                }
                startActivity(intent);
            }
        });
        // Any adapter from an earlier view is dropped. If MainActivity still holds items, they are
        // shown without a request; otherwise the first page is fetched.
        newsImportantAdapter = null;
        if (ListUtil.isNotEmpty(mainActivity.tryList)) {
            initList(mainActivity.tryList);
        } else {
            loadData();
        }

        return view;
    }

    private void loadData() {
        getNewsTry = new AsyncHttpGetNewsTry(handler);
        // A refresh asks for page 1. Otherwise the shared index is used, so once it has been
        // stepped to 3, page 3 is requested.
        getNewsTry.setParams(isUpdate ? 1 : mainActivity.tryPageIndex, pageSize);
        getNewsTry.getNewsList();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<NewsListItem> tmp = (List<NewsListItem>) msg.obj;
                    // A successful refresh replaces everything: the index goes back to 1, paging
                    // is enabled again, and the footer is removed so initList can decide afresh
                    // whether to add it.
                    if (isUpdate) {
                        //说明是刷新
                        mainActivity.tryPageIndex = 1;
                        isMore = true;
                        mainActivity.tryList.clear();
                        listView.removeFooterView(listview_loading_llyt);
                    }
                    // New items are appended to the shared list before initList, which reads that
                    // list for sizes and the adapter. tmp is passed only so initList can tell an
                    // empty page from a non-empty one.
                    mainActivity.tryList.addAll(tmp);
                    initList(tmp);
                    break;
                case -1:
                    // A failed first load swaps the list for an error text. During a refresh the
                    // old items stay and only the refresh indicator stops. Later pages show a
                    // toast and step the page index back.
                    if (mainActivity.tryPageIndex == 1) {
                        if (!isUpdate) {
                            news_try_pw.stopSpinning();
                            news_try_pw.setVisibility(View.GONE);
                            news_try_lv.setVisibility(View.GONE);
                            news_try_tv.setVisibility(View.VISIBLE);
                            news_try_tv.setText("连接服务器超时，请检查网络后重试");
                        } else {
                            news_try_lv.onRefreshComplete();
                            isUpdate = false;
                            mainActivity.showToast("连接服务器超时，请检查网络后重试");
                        }
                    } else {
                        if (isUpdate) {
                            news_try_lv.onRefreshComplete();
                            isUpdate = false;
                        } else {
                            // This undoes the increment made in the last-item listener. If page 3
                            // fails, the index goes back to 2, and the next scroll requests page 3
                            // again.
                            mainActivity.tryPageIndex--;
                        }
                        mainActivity.showToast("连接服务器超时，请检查网络后重试");
                    }
                    break;
            }
            // This runs for both outcomes, so the next last-item event can start another request.
            isLoading = false;
        }
    };


    /**
     * The view update depends on three facts: whether tmp is empty, whether the shared page index
     * is 1, and whether a refresh is running.
     */
    private void initList(List<NewsListItem> tmp) {
        if (tmp.size() > 0) {
            if (mainActivity.tryPageIndex == 1) {
                if (!isUpdate) {
                    news_try_pw.stopSpinning();
                    news_try_pw.setVisibility(View.GONE);
                    newsImportantAdapter = new NewsImportantAdapter(mainActivity, mainActivity.tryList, listView);
                    // On a first load the footer is added only for an exactly full page. A page of
                    // 20 items gets it and a page of 19 does not, so a short first page never
                    // offers more.
                    if (mainActivity.tryList.size() == pageSize) {
                        listView.addFooterView(listview_loading_llyt);
                    }
                    listView.setAdapter(newsImportantAdapter);
                } else {
                    // The handler removed the footer before this refresh, so it is added back when
                    // page 1 is full again.
                    if (mainActivity.tryList.size() >= pageSize) {
                        listView.addFooterView(listview_loading_llyt);
                    }
                    newsImportantAdapter.refreshDatas(mainActivity.tryList);
                    isUpdate = false;
                    news_try_lv.onRefreshComplete();
                }
            } else {
                // The adapter is null here when onCreateView rebuilt the view from a cached list
                // whose page index is already above 1. The adapter is then built over the whole
                // cached list, with a footer if the list holds at least 20 items.
                if (newsImportantAdapter != null) {
                    newsImportantAdapter.refreshDatas(mainActivity.tryList);
                } else {
                    news_try_pw.stopSpinning();
                    news_try_pw.setVisibility(View.GONE);
                    newsImportantAdapter = new NewsImportantAdapter(mainActivity, mainActivity.tryList, listView);
                    if (mainActivity.tryList.size() >= pageSize) {
                        listView.addFooterView(listview_loading_llyt);
                    }
                    listView.setAdapter(newsImportantAdapter);
                }
            }
        } else {
            // An empty first page hides the list and shows a text message instead. A refresh that
            // returns nothing also stops its indicator.
            if (mainActivity.tryPageIndex == 1) {
                news_try_pw.stopSpinning();
                news_try_pw.setVisibility(View.GONE);
                news_try_lv.setVisibility(View.GONE);
                news_try_tv.setVisibility(View.VISIBLE);
                news_try_tv.setText("服务器暂无数据");
                if (isUpdate) {
                    isUpdate = false;
                    news_try_lv.onRefreshComplete();
                }
            } else {
                // An empty later page ends paging: the footer is removed, a toast is shown, and
                // isMore stays false until a refresh succeeds.
                listView.removeFooterView(listview_loading_llyt);
                mainActivity.showToast("已没有更多信息");
                isMore = false;
            }
        }
    }
}
