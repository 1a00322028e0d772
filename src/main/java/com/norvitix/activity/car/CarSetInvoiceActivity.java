package com.norvitix.activity.car;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AdviserCommentAdapter;
import com.norvitix.entity.AdviserDetailCommentBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 某车款的全部购车评价（带发票的成功订单），"id" 为车款 id，"name" 为标题；滑到底部加载下一页。
 */
public class CarSetInvoiceActivity extends BaseActivity {
    private AdviserCommentAdapter adapter;
    private TextView emptyText;
    private int carDetailId;
    private int page = 1;
    private int pageSize = 20;
    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_set_invoice);
        initUIAcionBar(getIntent().getStringExtra("name"));
        carDetailId = getIntent().getIntExtra("id", 0);
        emptyText = (TextView) findViewById(R.id.car_set_invoice_tv_empty);
        ListView listView = (ListView) findViewById(R.id.car_set_invoice_lv);
        adapter = new AdviserCommentAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && hasMore && !loading
                        && view.getLastVisiblePosition() == adapter.getCount() - 1) {
                    page++;
                    loadReviews();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadReviews();
    }

    private void loadReviews() {
        loading = true;
        if (page == 1) {
            showProcessDilaog();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cppDetailId", "" + carDetailId);
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "zsmc3_getReviewByCppdetailIdDcId.x",
                params, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        loading = false;
                        dissmissDialog();
                        try {
                            String info = new JSONObject(result.toString()).getJSONObject("info").toString();
                            List<AdviserDetailCommentBeen> list = NetworkRequest.parseList(info, "reviewList",
                                    AdviserDetailCommentBeen.class);
                            hasMore = list.size() == pageSize;
                            if (page == 1) {
                                adapter.setItems(list);
                                emptyText.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                            } else {
                                adapter.appendItems(list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (page == 1) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        loading = false;
                        if (page > 1) {
                            page--;
                        }
                        dissmissDialog();
                        showToast(error);
                    }
                });
    }
}
