/*
 * Lists articles in a pull-to-refresh XListView, fetched ten per page. A refresh resets page to 1
 * and replaces the list, while load-more increments page and appends. Each response handler
 * captures the page it asked for, so it can drop results overtaken by a refresh and roll page back
 * on failure. Load-more is enabled only after a full page arrives.
 */
package com.norvitix.activity.cnews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.entity.KankeBeen;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class KankeFragment extends BaseV4Fragment implements XListView.XListViewListener {

    private XListView listView;
    private KankeAdapter adapter;
    /**
     * The last requested page number, starting at 1.
     */
    private int page = 1;
    /**
     * Shared with the adapter, filled in place and followed by notifyDataSetChanged.
     */
    private List<KankeBeen> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kanke, container, false);
        bindViews(view);
        setupListView();
        adapter = new KankeAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.autoRefresh();
        return view;
    }

    private void bindViews(View view) {
        listView = (XListView) view.findViewById(R.id.kanke_listview);
    }

    private void setupListView() {
        listView.setXListViewListener(this);
        // Off until a response returns a full page.
        listView.setPullLoadEnable(false);
    }

    private void fetchList() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", 10);
        // Captured at send time so the callback can compare it with page, which may have changed
        // since.
        final int requestedPage = page;

        request.sendRequest(ApiEndpoints.articlePageUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                // For example, load-more asks for page 3, then a refresh sets page to 1; when page
                // 3's answer arrives, 3 > 1 and it is dropped instead of being appended to the
                // fresh list.
                if (requestedPage > page) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(obj.toString());
                    List<KankeBeen> result = JSON.parseArray(json.getJSONArray("info").toString(),
                            KankeBeen.class);
                    // Page 1 replaces the list, and later pages append to it.
                    if (requestedPage == 1) {
                        items.clear();
                    }
                    items.addAll(result);
                    // Exactly ten results means more may exist; seven results, for example,
                    // disables load-more.
                    if (result.size() == 10) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rolls back so the next load-more asks for the same page again.
                    if (requestedPage > 1) {
                        page--;
                    }
                } finally {
                    // Both indicators are stopped whether parsing succeeded or not.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                // Rolls back only if no refresh or later load has moved page since this request
                // was sent.
                if (requestedPage == page && requestedPage > 1) {
                    page--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        fetchList();
    }

    @Override
    public void onLoadMore() {
        page++;
        fetchList();
    }
}
