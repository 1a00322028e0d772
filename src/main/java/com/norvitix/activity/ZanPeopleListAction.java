/*
 * Shows a pull-to-refresh list of the users returned by BlogApi.getBlogZanList for the blog id
 * passed as the "bid" intent extra, and opens OtherProfileAction for a tapped user. Paging is
 * cursor-based: pageId holds the id of the last loaded user. onRefresh resets pageId to "0" and
 * replaces the rows, while onLoadMore sends the current cursor and appends to them. The same users
 * list feeds the adapter and the click lookup, so it is only cleared and appended to, never
 * reassigned.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.profile.OtherProfileAction;
import com.norvitix.adapter.ZanUserAdapter;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.ZanUser;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZanPeopleListAction extends BaseActivity implements AdapterView.OnItemClickListener,
        PullableView.OnRefreshListener {

    private ZanUserAdapter adapter;

    private CListView listView;

    private List<ZanUser> users = new ArrayList<>();

    /**
     * Cursor sent as "id". "0" asks for the first page; after that it is the id of the last row,
     * e.g. after ten rows ending in id "57" a load more sends id=57.
     */
    private String pageId = "0";

    private String bid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_people_list_action);
        initUIAcionBar("赞过的人");

        bid = getIntent().getStringExtra("bid");

        listView = (CListView) findViewById(R.id.zan_people_listvie);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        adapter = new ZanUserAdapter(mContext, users);
        listView.setAdapter(adapter);
        loadData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into users, the list the adapter was built with;
        // uid and u_nick go to the profile screen as "focusUid" and "name".
        ZanUser user = users.get(position);
        Intent intent = new Intent(mContext, OtherProfileAction.class);
        intent.putExtra("focusUid", user.uid);
        intent.putExtra("name", user.u_nick);
        mContext.startActivity(intent);
    }

    @Override
    public void onRefresh(PullableView view) {
        // Resetting the cursor before loading makes the request fetch the first page; onFailure
        // restores the cursor from the kept rows if this refresh fails.
        pageId = "0";
        loadData(true);
    }

    @Override
    public void onLoadMore(PullableView view) {
        loadData(false);
    }

    /**
     * isRefresh decides whether a successful response replaces the rows or is appended to them;
     * each request asks for a fixed page size of 10.
     */
    private void loadData(final boolean isRefresh) {
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", ""));
        params.put("bid", bid);
        params.put("id", pageId);
        params.put("pageSize", "10");
        api.getBlogZanList(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                listView.refreshFinish(0);

                if (isRefresh) users.clear();
                users.addAll((List) data);
                adapter.notifyDataSetChanged();
                // the id of the last loaded user is the cursor for the next page
                if (!users.isEmpty()) {
                    pageId = users.get(users.size() - 1).id;
                }
            }

            @Override
            public void onFailure(String failure) {
                listView.refreshFinish(1);
                // the rows are kept, so the cursor goes back to the last of them
                if (isRefresh && !users.isEmpty()) {
                    pageId = users.get(users.size() - 1).id;
                }
            }
        });
    }
}
