/*
 * Shows a list of fuel-consumption figures for one car. onCreate sets the layout and title, then
 * initViews reads the car id from the launching intent, binds CarFuelAdapter to the list and
 * starts loadFuelData. The request runs through CarDetailApi behind a progress dialog. On success
 * the returned models are appended to fuelList, which the adapter reads directly for its count and
 * rows, and the list is told to redraw.
 */
package com.norvitix.activity.car;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.CarDetailApi;
import com.norvitix.entity.CarFuelModel;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;

public class CarFuelAction extends BaseActivity {
	
	private String carId;
	private ListView listView;
	private CarFuelAdapter adapter;
	/**
	 * Backing store shared by the response callback and CarFuelAdapter. It is created in initViews
	 * before the adapter is attached, so getCount sees an empty list rather than null.
	 */
	private ArrayList<CarFuelModel> fuelList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_fuel_action);
		initUIAcionBar("油耗");
		initViews();
	}
	
	private void initViews() {
		carId = getIntent().getStringExtra("id");
		fuelList = new ArrayList<CarFuelModel>();
		
		listView = (ListView ) findViewById(R.id.car_fuel_listview);
		adapter = new CarFuelAdapter();
		listView.setAdapter(adapter);
		
		loadFuelData();
	}
	
	/**
	 * Results are appended, not swapped in, so each call adds its rows after those already shown.
	 * On failure or a null result the dialog is closed and the list keeps its contents.
	 */
	public void loadFuelData() {
		showProcessDilaog();
		CarDetailApi.newInstance().getCarFuelModels(carId, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object object) {
				dissmissDialog();
				
				@SuppressWarnings("unchecked")
				ArrayList<CarFuelModel> list = (ArrayList<CarFuelModel>) object;
				if(list != null) {
					fuelList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(String data) {
				dissmissDialog();
			}
		});
	}

	private class CarFuelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fuelList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup p) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.car_fuel_item_layout, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.car_fuel_item_name);
				holder.avgView = (TextView) convertView.findViewById(R.id.car_fuel_item_avg);
				holder.allView = (TextView) convertView.findViewById(R.id.car_fuel_case_all);
				holder.downtownView = (TextView) convertView.findViewById(R.id.car_fuel_case_downtown);
				holder.suburbView = (TextView) convertView.findViewById(R.id.car_fuel_case_suburb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarFuelModel mf = fuelList.get(position);
			holder.nameView.setText(mf.pinpai_desc);
			holder.avgView.setText(mf.wangyou + "L/100km");
			holder.allView.setText("综合工况: " + mf.zonghe + "L/100km");
			holder.downtownView.setText("市区工况: " + mf.shiqu + "L/100km");
			holder.suburbView.setText("郊外工况: " + mf.shijiao + "L/100km");
			return convertView;
		}
		
		private class ViewHolder {
			public TextView nameView;
			public TextView avgView;
			public TextView allView;
			public TextView downtownView;
			public TextView suburbView;
		}
	}
}
