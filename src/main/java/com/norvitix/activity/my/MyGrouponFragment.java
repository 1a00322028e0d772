/*
 * Shows the user's group-buy entries in a plain list and opens a group-buy detail screen on tap.
 * The list is fetched once, when the view is created. The adapter is built on the items list, so
 * the load callback appends rows to that list and notifies the adapter. It then shows or hides an
 * empty-state text depending on whether the list is empty.
 */
package com.norvitix.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.groupon.GrouponDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyGrouponFragment extends BaseV4Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private GrouponListAdapter grouponAdapter;
	private TextView emptyView;
	/**
	 * Held by the adapter; rows are appended here and never cleared.
	 */
	private List<CarMallItemBeen> items = new ArrayList<CarMallItemBeen>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_groupon, container, false);
		initViews(view);
		// activity comes from the base fragment.
		grouponAdapter = new GrouponListAdapter(activity, items);
		listView.setAdapter(grouponAdapter);
		loadData();
		return view;
	}
	
	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.my_groupon_list);
		emptyView = (TextView) view.findViewById(R.id.my_groupon_defult);
		listView.setOnItemClickListener(this);
	}
	
	private void loadData() {
		// The loading indicator is hidden in both the success and the failure callbacks.
		showLoading();
		NetworkRequest request = NetworkRequest.getInstance();
		String url = ApiEndpoints.myTuangouUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		// Only the first page, of up to 30 rows, is requested; there is no paging here.
		params.put("page", "1");
		params.put("pageSize", "30");
		request.requestWithAuthCallback(url, params, new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						hideLoading();
						try {
							// The rows array is nested: the response's info object is serialized
							// again and parsed for its rows field. A missing info or rows throws
							// into the catch.
							List<CarMallItemBeen> list = NetworkRequest.parseList(new JSONObject(
									response.toString()).getJSONObject("info").toString(), "rows",
									CarMallItemBeen.class);
							items.addAll(list);
							grouponAdapter.notifyDataSetChanged();
							// The empty text is toggled only after a successful parse; on failure
							// it keeps the visibility set by the layout.
							if (items.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse failures are only logged; nothing is shown to the user.
							LogUtils.error("TAG", e.toString());
						}
					}
					
					@Override
					public void onFailure(String s) {
						hideLoading();
						// The failure text from the request layer is shown directly.
						showToast(s);
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(activity, GrouponDetailActivity.class);
			// The position indexes the items list directly. An out-of-range index throws and is
			// ignored, so the tap does nothing.
			intent.putExtra("id", items.get(position).id);
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
}
