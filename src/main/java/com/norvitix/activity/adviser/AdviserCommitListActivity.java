/*
 * Lists the reviews returned by the zsmc3_getReviewByCppdetailIdDcId.x endpoint for the "dc_id"
 * and "dealer_id" extras, paging by page number in an XListView. onRefresh sets page to 1 and
 * onLoadMore increments it, and both then call loadReviews. Its callback replaces the rows on page
 * 1, appends them on later pages, and enables load more only after a full page.
 * AdviserDetailActivity starts this screen with the car detail id under "dealer_id", and that id
 * is sent as cppDetailId.
 */
package com.norvitix.activity.adviser;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AdviserCommentAdapter2;
import com.norvitix.entity.AdviserSubDetailListBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AdviserCommitListActivity extends BaseActivity implements XListView.XListViewListener {

    private XListView listView;
    private AdviserCommentAdapter2 adapter;
    private TextView emptyHint;

    /**
     * 1-based page number sent with each request. onFailure steps it back so the next load more
     * asks for the same page again: if page 2 fails, page returns to 1, and the next onLoadMore
     * requests 2 again.
     */
    private int page = 1;
    private int pageSize = 10;

    private String dealerId;
    private String dcId;
    private ArrayList<AdviserSubDetailListBeen> reviews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        String title = getIntent().getStringExtra("title");
        initUIAcionBar(title);

        dealerId = getIntent().getStringExtra("dealer_id");
        dcId = getIntent().getStringExtra("dc_id");

        initViews();
        loadReviews();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.lv_my_orders);
        // Load more stays off until a page arrives with ten rows.
        listView.setPullLoadEnable(false);
        adapter = new AdviserCommentAdapter2(mContext, reviews);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);

        emptyHint = (TextView) findViewById(R.id.tv_hint);

    }

    private void loadReviews() {
        // Only the first page shows the progress dialog; stopLoading dismisses it after every
        // response, success or failure.
        if (page == 1)
            showProcessDilaog();

        final HashMap<String, String> params = new HashMap<>();
        params.put("dcId", dcId);
        params.put("cppDetailId", dealerId);
        params.put("page", page + "");
        params.put("pageSize", "10");

        final NetworkRequest request = NetworkRequest.getInstance();
        String url = ApiEndpoints.apiBaseUrl + "zsmc3_getReviewByCppdetailIdDcId.x";
        request.sendRequest(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                stopLoading();
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    // Rows are read from the "reviewList" array inside the "info" object. A null
                    // list leaves the rows, the hint and the paging unchanged, and any parse
                    // exception is only logged.
                    jsonObject = jsonObject.getJSONObject("info");
                    List<AdviserSubDetailListBeen> reviewList = NetworkRequest.parseList(jsonObject.toString(), "reviewList",
                            AdviserSubDetailListBeen.class);
                    if (reviewList != null) {
                        // Page 1 replaces the rows and shows the empty hint only when it is
                        // empty; a later page hides it.
                        if (page == 1) {
                            reviews.clear();
                            if (reviewList.size() == 0)
                                emptyHint.setVisibility(View.VISIBLE);
                            else
                                emptyHint.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.GONE);
                        }
                        // Fewer than ten rows marks the last page: seven rows turn load more off,
                        // while exactly ten keep it on.
                        if (reviewList.size() < 10) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        reviews.addAll(reviewList);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error("TAG", "数据解析报错");
                }
            }

            @Override
            public void onFailure(String failure) {
                stopLoading();
                if (page > 1)
                    page--;
            }
        });
    }

    /**
     * Stops both the refresh and the load-more indicators, since the callback does not track which
     * gesture started the request.
     */
    private void stopLoading() {
        dissmissDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadReviews();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadReviews();
    }
}
