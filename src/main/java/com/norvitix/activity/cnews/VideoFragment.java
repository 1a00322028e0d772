/*
 * Shows a paged list of videos, 5 per request, and triggers the list's auto-refresh when the view
 * is created. The page field is shared state. onRefresh resets it to 1, onLoadMore increments it
 * before requesting, and a failed request steps it back so the next attempt asks for the same
 * page. Page 1 replaces the list, while later pages append to it. Visibility changes report page
 * start and end to the statistics service.
 */
package com.norvitix.activity.cnews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.entity.VideoListBeen;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频
 */
public class VideoFragment extends BaseV4Fragment implements XListView.XListViewListener {

    private XListView listView;
    private VideoListAdapter adapter;
    /**
     * The 1-based page number of the request in flight or last loaded.
     */
    private int page = 1;
    private ArrayList<VideoListBeen> videos = new ArrayList<>();
    /**
     * Ensures onPageEnd is sent only after a matching onPageStart.
     */
    private boolean pageStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        initViews(view);
        setupListView();
        adapter = new VideoListAdapter(activity, videos);
        listView.setAdapter(adapter);
        listView.autoRefresh();
        return view;
    }

    private void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.video_listview);
    }

    private void setupListView() {
        listView.setXListViewListener(this);
        // Load-more stays off until a full page of results arrives.
        listView.setPullLoadEnable(false);
    }

    /** 加载视频列表数据 */
    private void loadVideos() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        // The page size of 5 must match the size check in onSuccess, which decides whether more
        // pages exist.
        map.put("pageSize", 5);
        request.requestWithAuthCallback(ApiEndpoints.videoUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // The response is parsed as JSON, its "info" array is taken out, and fastjson
                    // maps that array to beans.
                    List<VideoListBeen> list = JSON.parseArray(
                            new JSONObject(response.toString()).getJSONArray("info").toString(), VideoListBeen.class);
                    if (page == 1) videos.clear();
                    videos.addAll(list);
                    // A short page (for example, 3 items) means the end has been reached, so
                    // load-more is hidden; a full page of 5 enables it.
                    if (list.size() < 5) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stepping back keeps a later load-more from skipping the page that failed to
                    // parse.
                    if (page > 1) page--;
                    showToast("加载失败");
                } finally {
                    // Runs on success and on a parse failure alike, so neither spinner is left
                    // running.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String response) {
                // Rolls back the increment made by onLoadMore; page 1 is never decremented.
                if (page > 1) page--;
                listView.stopRefresh();
                listView.stopLoadMore();
                showToast(response);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadVideos();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadVideos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fragment visibility, rather than lifecycle, drives the statistics pairing.
        if (isVisibleToUser) {
            pageStarted = true;
            StatService.onPageStart(activity, "买车帮-视频");
        } else if (pageStarted) {
            pageStarted = false;
            StatService.onPageEnd(activity, "买车帮-视频");
        }
    }
}
