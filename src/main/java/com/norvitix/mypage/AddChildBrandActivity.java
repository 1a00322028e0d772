/*
 * Lets the user tick child brands of one brand and returns the ticked ones to the caller. onCreate
 * reads the brand and any earlier selection from the intent, binds an adapter to childBrands, then
 * asks the server for the brand's children using brandId as parentId. The response marks children
 * whose ids appear in the earlier selection and appends all of them to childBrands. Taps toggle
 * isSelect, and submit returns each selected bean, stamped with the brand's name and id, under
 * "list".
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.AddChildBrandBeen;
import com.norvitix.mypage.adapter.ChildBrandAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述 添加子品牌Activity
 */
public class AddChildBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView submitView;
	private TextView brandNameView;
	private ListView childListView;

	private ChildBrandAdapter childAdapter;
	/**
	 * Backs the adapter; filled once by the server response and changed in place by taps.
	 */
	private ArrayList<AddChildBrandBeen> childBrands = new ArrayList<>();
	private String brandName;
	private String brandId;
	private String childNames;
	private String childIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child_brand);
		initUIAcionBar("添加子品牌");

		brandName = getIntent().getStringExtra("brand_name");
		brandId = getIntent().getStringExtra("brand_id");
		// These carry the children already chosen for this brand, ids joined by "-" and names by
		// "、", and they are null when coming from a fresh brand pick.
		childIds = getIntent().getStringExtra("childId");
		childNames = getIntent().getStringExtra("childName");
		bindViews();
		setListeners();
		childAdapter = new ChildBrandAdapter(mContext, childBrands);
		childListView.setAdapter(childAdapter);
		loadChildBrands();
	}

	private void bindViews() {
		childListView = (ListView) findViewById(R.id.add_child_brand_listview);
		brandNameView = (TextView) findViewById(R.id.add_child_brand_tv);
		submitView = (TextView) findViewById(R.id.add_child_brand_submit);
		brandNameView.setText(brandName);
	}

	private void setListeners() {
		submitView.setOnClickListener(this);
		childListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_child_brand_submit:
			ArrayList<AddChildBrandBeen> list = new ArrayList<>();
			for (AddChildBrandBeen b : childBrands) {
				if (b.isSelect) {
					// Each returned bean carries its parent brand because the caller reads
					// brandName and brandId from the first entry.
					b.brandName = brandName;
					b.brandId = brandId;
					list.add(b);
				}
			}
			// With nothing selected the screen stays open with a toast and sets no result.
			if (list.size() == 0) {
				AddChildBrandBeen bean = new AddChildBrandBeen();
				bean.brandName = brandName;
				bean.brandId = brandId;
				list.add(bean);
				showToast("您还未选择任何子品牌");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("list", list);
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped row, and the adapter redraws from the changed flag.
		if (childBrands.get(position).isSelect) {
			childBrands.get(position).isSelect = false;
		} else {
			childBrands.get(position).isSelect = true;
		}
		childAdapter.notifyDataSetChanged();
	}

	private void loadChildBrands() {
		showProcessDilaog();
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("parentId", brandId);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.vendorUrl, paramsMap, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				try {
					JSONObject result = new JSONObject(response.toString());
					// optJSONArray returns null for a missing "info", and calling toString on that
					// throws into the catch below.
					List<AddChildBrandBeen> list = JSON.parseArray(result.optJSONArray("info").toString(), AddChildBrandBeen.class);
					if (!TextUtils.isEmpty(childIds)) { // 将选中的品牌以前选过的显示出来
						// Compares each server child with every stored id by integer value; for
						// childIds "11-12", children 11 and 12 start ticked. An id that does not
						// parse throws into the catch before addAll, so no children are shown.
						String[] ids = childIds.split("-");
						for (AddChildBrandBeen c : list) {
							for (int i = 0; i < ids.length; i++) {
								if (Integer.valueOf(ids[i]).intValue() == c.id) {
									c.isSelect = true;
								}
							}
						}
					}

					childBrands.addAll(list);
					childAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					showToast("子品牌加载失败");
				}
			}
			
			@Override
			public void onFailure(String error) {
				// A failed request only closes the progress dialog; the list stays empty and no
				// message is shown.
				dissmissDialog();
			}

		});
	}
}
