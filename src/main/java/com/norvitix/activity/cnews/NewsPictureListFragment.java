/*
 * Shows a pull-to-refresh list of picture stories fetched five at a time from
 * ApiEndpoints.pictureStoryUrl. onRefresh resets page to 1 and onLoadMore advances it, and both
 * call loadPictures. Its callback parses the "news" array, replaces or extends the items list the
 * adapter reads, and enables load-more only after a full page. A failed load-more rolls page back
 * so the same page is requested next time.
 */
package com.norvitix.activity.cnews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.entity.NewsPictureListItem;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsPictureListFragment extends BaseV4Fragment implements XListView.XListViewListener {

	private XListView listView;
	private PictureAdapter adapter;

	/**
	 * 1-based number of the most recently requested page; onRefresh and onLoadMore set it before
	 * calling loadPictures.
	 */
	private int page = 1;
	private ArrayList<NewsPictureListItem> items = new ArrayList<NewsPictureListItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news_picture_list, container, false);

		bindViews(v);
		setupListView();

		adapter = new PictureAdapter(activity, items);
		listView.setAdapter(adapter);

		listView.startRefresh();

		return v;
	}

	private void bindViews(View v) {
		listView = (XListView) v.findViewById(R.id.picture_listview);
	}

	private void setupListView() {
		listView.setXListViewListener(this);
		// Load-more stays off until a full page of five arrives.
		listView.setPullLoadEnable(false);
	}

	private void loadPictures() {

		NetworkRequest request = NetworkRequest.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		// Must match the 5 in the results.size() check below.
		params.put("pageSize", 5);

		request.requestWithAuthCallback(ApiEndpoints.pictureStoryUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object data) {

				try {

					JSONObject obj = new JSONObject(data.toString());
					List<NewsPictureListItem> results = JSON.parseArray(obj.getJSONArray("news").toString(),
							NewsPictureListItem.class);

					// Page 1 replaces the list, and later pages append to it.
					if (page == 1) {
						items.clear();
					}
					items.addAll(results);
					// 不足一页时关闭加载更多
					if (results.size() < 5) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
					showToast("加载失败");
					// Example: if loading page 3 fails, page drops back to 2, so the next
					// load-more asks for 3 again; page 1 is never lowered.
					if (page > 1) {
						page -= 1;
					}
				} finally {
					// Runs after both success and parse failure, so the list always leaves its
					// refreshing or loading state.
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}

			@Override
			public void onFailure(String error) {
				if (page > 1) {
					page -= 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				showToast(error);
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadPictures();
	}

	@Override
	public void onLoadMore() {
		page += 1;
		loadPictures();
	}
}
