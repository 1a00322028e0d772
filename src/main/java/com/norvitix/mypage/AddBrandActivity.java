/*
 * Lets the user build a list of main brands, each with chosen child brands, and returns it to the
 * caller in three forms: display text, an encoded string and a list of pairs. Existing pairs
 * arrive through the "beenList" extra and are grouped into brandList rows. New brands come from a
 * two-step flow: SelectCarActivity2 picks the brand, then AddChildBrandActivity picks its
 * children, and that result replaces any row with the same brand_id. Each change to brandList is
 * followed by notifyDataSetChanged, and the options menu is re-prepared when the list's emptiness
 * changes. Deletion goes through a confirm dialog opened from the adapter's callback.
 */
package com.norvitix.mypage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.AddBrandBeen;
import com.norvitix.entity.AddChildBrandBeen;
import com.norvitix.entity.BrandAndChildBranBeen;
import com.norvitix.mypage.adapter.AddBrandAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @描述 添加主营品牌Activity
 */
public class AddBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener,AddBrandAdapter.BrandActionListener {

	private ListView brandListView;
	private LinearLayout emptyLayout;
	private TextView addBrandView;

	private AddBrandAdapter adapter;
	/**
	 * Id of the single options-menu item; onPrepareOptionsMenu gives it a title when brandList has
	 * rows and hides it when the list is empty.
	 */
	private final int confirmMenuId = 1;
	/**
	 * Request code for AddChildBrandActivity, used both for a newly picked brand and for editing
	 * an existing row; the brand picker uses the literal 1.
	 */
	private final int childBrandRequestCode = 2;
	/**
	 * One row per main brand, with child ids joined by "-" and child names by "、"; it is handed to
	 * the adapter, which is refreshed after each change.
	 */
	private List<AddBrandBeen> brandList = new ArrayList<>();
	/**
	 * Replaced in onCreate by the caller's "beenList" extra, which may be null; it is read only to
	 * seed brandList.
	 */
	private ArrayList<BrandAndChildBranBeen> selectedBrands = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_brand);
		initUIAcionBar("添加主营品牌");

		selectedBrands = (ArrayList<BrandAndChildBranBeen>) getIntent().getSerializableExtra("beenList");
		bindViews();
		setListeners();
		// Only a non-empty starting list switches from the empty layout to the list; otherwise
		// both views keep their layout defaults.
		if (selectedBrands != null && selectedBrands.size() > 0) {
			loadSelectedBrands();
			emptyLayout.setVisibility(View.GONE);
			brandListView.setVisibility(View.VISIBLE);
		}
		// The adapter is built after loadSelectedBrands, so its first draw already includes the
		// seeded rows.
		adapter = new AddBrandAdapter(mContext, brandList, this);
		brandListView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item starts with an empty title; onPrepareOptionsMenu supplies the text or hides it.
		menu.add(Menu.NONE, confirmMenuId, Menu.NONE, "")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == confirmMenuId) {
			//品牌名称,
			StringBuffer brandSb = new StringBuffer();
			StringBuffer brandIdSb = new StringBuffer();
			// The returned list gets one entry per row, keeping the joined child ids and names,
			// not one entry per child.
			ArrayList<BrandAndChildBranBeen> list = new ArrayList<BrandAndChildBranBeen>();
			for (AddBrandBeen b : brandList) {
				BrandAndChildBranBeen bean = new BrandAndChildBranBeen();
				bean.first_cpp_id = b.brand_id;
				bean.first_cpp_name = b.brand;
				bean.sec_cpp_id = b.child_id;
				bean.sec_cpp_name = b.child_brand;
				list.add(bean);
				brandSb.append(b.brand);
				brandSb.append("、");
				// Splitting pairs the i-th child id with the i-th child name, so child_id must hold as
				// many "-" parts as child_brand holds "、" parts (a name may itself hold a "-").
				String[] temp_brand_child = b.child_brand.split("、");
				String[] temp_child_id = b.child_id.split("-");
				if (temp_brand_child.length == 0) {
					brandIdSb.append(b.brand_id);
					brandIdSb.append("-");
					brandIdSb.append(b.brand);
					brandIdSb.append("-");
					brandIdSb.append(0);
					brandIdSb.append("-");
					brandIdSb.append(" "); //上传一个空格
					brandIdSb.append(",");
					continue;
				}
				// Writes one "brandId-brand-childId-childName," entry per child. For example,
				// brand 5 "A" with ids "11-12" and names "X、Y" gives "5-A-11-X,5-A-12-Y,".
				for (int i = 0; i < temp_child_id.length; i++) {
					brandIdSb.append(b.brand_id);
					brandIdSb.append("-");
					brandIdSb.append(b.brand);
					brandIdSb.append("-");
					brandIdSb.append(temp_child_id[i]);
					brandIdSb.append("-");
					brandIdSb.append(temp_brand_child[i]);
					brandIdSb.append(",");
				}
			}
			Intent intent = new Intent();
			// The substrings drop the trailing "、" and "," appended after the last entry.
			intent.putExtra("brand", brandSb.toString().substring(0, brandSb.toString().length() - 1));
			intent.putExtra("brandMsg", brandIdSb.toString().substring(0, brandIdSb.toString().length() - 1));
			intent.putExtra("list", list);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (brandList.size() > 0) {
			menu.findItem(confirmMenuId).setTitle("确认");
		} else {
			menu.findItem(confirmMenuId).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void bindViews() {
		brandListView = (ListView) findViewById(R.id.add_brand_listview);
		emptyLayout = (LinearLayout)findViewById(R.id.add_brand_ll);
		addBrandView = (TextView) findViewById(R.id.add_brand_add);
	}

	private void setListeners() {
		addBrandView.setOnClickListener(this);
		brandListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_brand_add:
			Intent intent = new Intent(mContext, SelectCarActivity2.class);
			intent.putExtra("car_type_flag", 1);
			// Request code 1 routes the picked brand to the first case of onActivityResult, which
			// then opens the child-brand screen.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Chains straight into child selection for the picked brand without childId or
				// childName, so nothing is preselected there.
				Intent intent = new Intent(mContext, AddChildBrandActivity.class);
				intent.putExtra("brand_name", data.getStringExtra("brand_name"));
				intent.putExtra("brand_id", data.getStringExtra("brand_id"));
				startActivityForResult(intent, childBrandRequestCode);
			}
			break;
		case childBrandRequestCode:
			if (resultCode == RESULT_OK) {
				ArrayList<AddChildBrandBeen> list = (ArrayList<AddChildBrandBeen>) data.getSerializableExtra("list");
				if (null != list && list.size() != 0) {
					AddBrandBeen brandBeen = new AddBrandBeen();
					brandBeen.brand = list.get(0).brandName;
					brandBeen.brand_id = list.get(0).brandId;
					// Rejoins the returned children into the row's form; children (7,P) and (8,Q)
					// give child_id "7-8" and child_brand "P、Q".
					StringBuffer names = new StringBuffer();
					StringBuffer ids = new StringBuffer();
					for (AddChildBrandBeen b : list) {
						names.append(b.name);
						names.append("、");
						ids.append(b.id);
						ids.append("-");
					}
					brandBeen.child_brand = names.toString().substring(0,names.toString().length() - 1);
					brandBeen.child_id = ids.toString().substring(0,ids.toString().length() - 1);
					// Drops any existing row with the same brand_id before appending, so editing a
					// brand replaces its row, which then moves to the end of the list.
					Iterator<AddBrandBeen> iterator = brandList.iterator();
					while (iterator.hasNext()) {
						if (iterator.next().brand_id.equals(brandBeen.brand_id)) {
							iterator.remove();
						}
					}
					brandList.add(brandBeen);
					adapter.notifyDataSetChanged();
					brandListView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// Re-prepares the options menu so the confirm item reflects the now non-empty
					// list.
					getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
				}
			}
			break;
		}
	}

	@Override
	public void onBrandAction(AddBrandBeen data) {
		// Called by the adapter for a row's action; the row is removed only after the user
		// confirms in the dialog.
		showDeleteConfirm(data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reopens the child screen with the row's joined ids and names so its children show as
		// preselected; the result returns on the same request code and replaces this row.
		Intent intent = new Intent(mContext, AddChildBrandActivity.class);
		intent.putExtra("brand_name", brandList.get(position).brand);
		intent.putExtra("brand_id", brandList.get(position).brand_id);
		intent.putExtra("childName",brandList.get(position).child_brand);
		intent.putExtra("childId",brandList.get(position).child_id);
		startActivityForResult(intent, childBrandRequestCode);
	}

	/**
	 * @描述 提示是否删除
	 */
	private void showDeleteConfirm(AddBrandBeen brand) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				// Removes the tapped row object; when the list becomes empty the empty layout is
				// shown again and the menu is re-prepared so confirm is hidden.
				brandList.remove(brand);
				adapter.notifyDataSetChanged();
				if (brandList.size() == 0) {
					brandListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Folds the flat brand/child pairs into one row per brand, matched by brand name. The child ids
	 * are joined with "-" and the names with "、". For example, (5,A,11,X) and (5,A,12,Y) become one
	 * row with child_id "11-12" and child_brand "X、Y".
	 */
	private void loadSelectedBrands() {
        for (BrandAndChildBranBeen bean : selectedBrands) {
			boolean found = false;
			for (int i = 0; i < brandList.size(); i++) {
				// Grouping here keys on the brand name, while onActivityResult replaces rows by
				// brand_id.
				if (bean.first_cpp_name.equals(brandList.get(i).brand)) {
					brandList.get(i).child_brand = brandList.get(i).child_brand + "、"
							+ bean.sec_cpp_name;
					brandList.get(i).child_id = brandList.get(i).child_id + "-"
							+ bean.sec_cpp_id;
					found = true;
					break;
				}
			}
			if (!found) {
				AddBrandBeen ab = new AddBrandBeen();
				ab.brand_id = bean.first_cpp_id;
				ab.brand = bean.first_cpp_name;
				ab.child_id = bean.sec_cpp_id;
				ab.child_brand = bean.sec_cpp_name;
				brandList.add(ab);
			}
		}
	}
}
