/*
 * Lets the user keep a list of car models to compare, stored through CarCollectionService. Each
 * row's checkbox writes its checked state back to the store as soon as it changes, and a long
 * press deletes the row after confirmation. The add button opens SelectCarAction for a result and
 * reloads the list when it returns. The compare button gathers the checked models and needs at
 * least two of them. It passes their ids and names as comma-joined strings to MyCarPkResultAction.
 */
package com.norvitix.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.CarPkModel;
import com.norvitix.service.CarCollectionService;
import com.norvitix.view.sweetalert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型对比页面
 */
public class MyCarPkActivity extends BaseActivity {

	ListView listView;
	Button addButton, pkButton;
	CarPkAdapter adapter;
	CarCollectionService carService = new CarCollectionService();
	private List<CarPkModel> carPkModels;
	/**
	 * Rebuilt on each compare press, so picks from earlier presses never build up.
	 */
	private StringBuffer selectedIds, selectedNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_mycarpk);
		initUIAcionBar("车型对比");
		carPkModels = carService.findAllCarPkModels();
		initViews();
	}

	private void initViews() {
		selectedIds = new StringBuffer();
		selectedNames = new StringBuffer();
		listView = (ListView) findViewById(R.id.car_add_listview);
		adapter = new CarPkAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggling the checkbox fires the listener set in getView, so a row tap is also
				// saved to the store.
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.pk_check);
				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
				} else {
					checkbox.setChecked(true);
				}
			}
		});
		addButton = (Button) findViewById(R.id.norvitix_btn_mycarpk_add);
		addButton.setOnClickListener(this);
		pkButton = (Button) findViewById(R.id.norvitix_btn_mycarpk_pk);
		pkButton.setOnClickListener(this);
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning true also keeps the normal item click from toggling the checkbox after a
			// long press.
			showDeleteDialog(position);
			// Returning true consumes the long press.
			return true;
		}
	};

	/**
	 * 弹出提示删除的Dialog
	 * @param position
	 */
	private void showDeleteDialog(int position) {
		final SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		alert.setTitleText("删除").setContentText("是否删除该条信息？").setConfirmText("删除")
				.showCancelButton(false)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// The stored record is deleted first, then the in-memory row at the same
						// position, and the adapter is refreshed so the row disappears.
						carService.deleteCarPkModel(carPkModels.get(position));
						carPkModels.remove(position);
						adapter.notifyDataSetChanged();
						alert.dismiss();
						showToast("删除成功");
					}
				});
		alert.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.norvitix_btn_mycarpk_add:
			Intent intent = new Intent(MyCarPkActivity.this, SelectCarAction.class);
			// Request code 1 is the one onActivityResult watches to reload the list.
			intent.putExtra("type", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.norvitix_btn_mycarpk_pk:
			selectedIds = new StringBuffer();
			selectedNames = new StringBuffer();
			// 得到所有的选中车型车款的id
			List<CarPkModel> pkModels = new ArrayList<CarPkModel>();
			for (int i = 0; i < carPkModels.size(); i++) {
				if (carPkModels.get(i).isChecked()) {
					pkModels.add(carPkModels.get(i));
				}
			}
			// Example: if A (id 3) and B (id 7) are checked, ids becomes "3,7" and names becomes
			// "A,B". No comma follows the last entry, and a single checked model gives a toast
			// instead.
			if (pkModels.size() > 1) {
				for (int i = 0; i < pkModels.size(); i++) {
					CarPkModel carPkModel = pkModels.get(i);
					if (carPkModel.isChecked()) {
						selectedIds.append(carPkModel.getCarId());
						selectedNames.append(carPkModel.getName());
						if (i != pkModels.size() - 1) {
							selectedIds.append(",");
							selectedNames.append(",");
						}
					}
				}
				Intent pkIntent = new Intent(MyCarPkActivity.this, MyCarPkResultAction.class);
				pkIntent.putExtra("ids", selectedIds.toString());
				pkIntent.putExtra("names", selectedNames.toString());
				startActivity(pkIntent);
			} else {
				showToast("请添加至少两款车型,再进行对比");
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The old list is emptied and then replaced with a fresh read from the store, whatever
			// the result code. This also picks up models added in the picker.
			carPkModels.removeAll(carPkModels);
			carPkModels = carService.findAllCarPkModels();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private class CarPkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on every call, so a list swapped in by onActivityResult is used
			// without a new adapter.
			return carPkModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.car_add_car_pk_item_layout, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.add_car_item_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.pk_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CarPkModel model = carPkModels.get(position);
			// 复用的行先解除旧的监听，避免改动上一个车型的选中状态
			holder.checkBox.setOnCheckedChangeListener(null);
			if (model.isChecked()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.nameView.setText(model.getName());
			// Each change, whether from a tap on the box or from a row click, updates the model
			// and saves it at once.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					model.setIsChecked(isChecked);
					carService.updateCarPkModel(model);
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's views in the row tag, so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			public TextView nameView;
			public CheckBox checkBox;
		}
	}

}
