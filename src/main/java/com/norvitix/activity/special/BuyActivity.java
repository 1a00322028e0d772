/*
 * Shows the user's cart as a list and lets them either pick one car to check out or, in edit mode,
 * pick several to delete. carList is the same list the BuyAdapter displays, so each change to an
 * item's isCheck flag is made on those shared objects and then shown with notifyDataSetChanged.
 * Outside edit mode one item is meant to be checked: a load checks the first item, and a tap moves
 * the check to the tapped item. The adapter reports taps through onSelected and onDeselected,
 * which keep allChecked and the select-all icon in step.
 */
package com.norvitix.activity.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.CarBuyBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends BaseActivity implements BuyAdapter.OnBuyCheckListener {

	private LinearLayout editLayout;
	private LinearLayout selectAllLayout;
	private ImageView selectAllIcon;
	private TextView deleteButton;
	private TextView checkoutButton;

	/**
	 * True while the delete bar is shown. The adapter gets the same value through setSelectMode,
	 * and a load made in this mode leaves every item unchecked.
	 */
	private boolean editMode;
	private boolean allChecked;
	/**
	 * This list instance is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<CarBuyBean> carList = new ArrayList<CarBuyBean>();
	private ListView listView;
	private BuyAdapter adapter;
	/**
	 * Sent as lastId with each cart request and overwritten from the response's lastId field.
	 */
	private int lastId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		initUIAcionBar("购物车");
		initViews();
		bindListeners();
		adapter = new BuyAdapter(mContext, carList, this);
		listView.setAdapter(adapter);
		loadCarList();
	}

	private void initViews() {
		this.listView = (ListView) findViewById(R.id.buy_listview);
		this.editLayout = (LinearLayout) findViewById(R.id.buy_change_ll);
		this.selectAllLayout = (LinearLayout) findViewById(R.id.buy_change_all_ll);
		this.selectAllIcon = (ImageView) findViewById(R.id.buy_change_all);
		this.deleteButton = (TextView) findViewById(R.id.buy_change_delete);
		this.checkoutButton = (TextView) findViewById(R.id.buy_checkout);

	}

	private void bindListeners() {
		this.selectAllLayout.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.checkoutButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 1 is the only item added here. Its title names the action the next tap will take,
		// based on editMode.
		if (!editMode)
			menu.findItem(1).setTitle("编辑");
		else
			menu.findItem(1).setTitle("完成");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			if (!editMode) {
				editLayout.setVisibility(View.VISIBLE);
				checkoutButton.setVisibility(View.GONE);
				editMode = true;
				adapter.setSelectMode(editMode);
				// With a single item that is already checked, entering edit mode means every item
				// is checked, so select-all is set to match. In any other case allChecked is not
				// changed here.
				if(carList.size() == 1 && carList.get(0).isCheck) {
					allChecked = true;
					selectAllIcon.setImageResource(R.drawable.icon_honggougou);
				}
			} else {
				editLayout.setVisibility(View.GONE);
				checkoutButton.setVisibility(View.VISIBLE);
				editMode = false;
				adapter.setSelectMode(editMode);
				// Leaving edit mode restores the single-choice state: only the first item stays
				// checked, so checkout has a target again. With an empty list the loop does
				// nothing.
				for(int j = 0; j < carList.size(); j++) {
					if(j == 0)
						carList.get(j).isCheck = true;
					else
						carList.get(j).isCheck = false;
				}
				adapter.notifyDataSetChanged();
				allChecked = false;
				selectAllIcon.setImageResource(R.drawable.icon_gougou);
			}
			// Refreshes the options panel so onPrepareOptionsMenu runs again and swaps the item's
			// title.
			getWindow().invalidatePanelMenu(0);
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.buy_change_all_ll:
			// allChecked mirrors the select-all icon; every branch that changes the icon also sets
			// or clears it.
			if (!allChecked) {
				for (CarBuyBean bean : carList)
					bean.isCheck = true;
				adapter.notifyDataSetChanged();
				allChecked = true;
				selectAllIcon.setImageResource(R.drawable.icon_honggougou);
			} else {
				for (CarBuyBean bean : carList)
					bean.isCheck = false;
				adapter.notifyDataSetChanged();
				allChecked = false;
				selectAllIcon.setImageResource(R.drawable.icon_gougou);
			}
			break;
		case R.id.buy_change_delete:
			deleteSelected();
			break;
		case R.id.buy_checkout:
			// Only the first checked item is opened, because the inner break stops after one
			// activity is started. Nothing happens if no item is checked.
			for (CarBuyBean carBuyBean : carList) {
				if (carBuyBean.isCheck) {
					Intent intent = new Intent(mContext, SpecialCarNewDetailActivity.class);
					intent.putExtra("tid", carBuyBean.tid);
					startActivity(intent);
					break;
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void loadCarList() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Paired with a size of 100, so one request covers up to 100 cart entries.
		params.put("lastId", lastId);
		params.put("size", 100);
		new NetworkRequest().
			requestWithAuthCallback(ApiEndpoints.cartByUidUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				// 解析response
				try {
					// The info array is turned into beans with fastjson. A JSONException from
					// org.json is only logged, and the dialog has already been dismissed.
					List<CarBuyBean> pList = JSON.parseArray(
							new JSONObject(response.toString()).getJSONArray("info").toString(), CarBuyBean.class);
					// Outside edit mode the first car is pre-checked so checkout has a default.
					// The check is skipped on an empty result.
					if (pList != null && pList.size() != 0 && !editMode)
						pList.get(0).isCheck = true;
					carList.clear();
					carList.addAll(pList);
					lastId = new JSONObject(response.toString()).getInt("lastId");
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String strMsg) {
				dissmissDialog();
				showToast(strMsg);
			}
		});
	}
	
	private void deleteSelected() {
		StringBuffer stringBuffer = new StringBuffer();
		// Joins the ids of checked items with commas and then drops the final comma. For ids 5 and
		// 9 the buffer holds "5,9," and ids becomes "5,9".
		for (CarBuyBean carBuyBean : carList) {
			if (carBuyBean.isCheck) {
				stringBuffer.append(carBuyBean.id);
				stringBuffer.append(",");
			}
		}
		// With no checked item, no request is sent and no progress dialog is shown.
		if(stringBuffer.length() == 0) return; 
		String ids = stringBuffer.substring(0, stringBuffer.length() - 1);
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ids", "" + ids);
		new NetworkRequest().
			requestWithAuthCallback(ApiEndpoints.deleteCartUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				// Resets the paging value so the reload asks for the cart from its start.
				lastId = 0;
				loadCarList();
			}

			@Override
			public void onFailure(String strMsg) {
				dissmissDialog();
				showToast(strMsg);
			}
		});
	}

	@Override
	public void onSelected(boolean selectMode, int id) {
		// Outside edit mode a tap acts like a radio button: the tapped id is checked and every
		// other item is cleared.
		if(!selectMode) {
			for (CarBuyBean carBuyBean : carList) {
				if(carBuyBean.id == id)
					carBuyBean.isCheck = true;
				else
					carBuyBean.isCheck = false;
			}
			adapter.notifyDataSetChanged();
		}
		// Select-all is turned on only when no item is left unchecked. The first unchecked item
		// returns early and leaves allChecked as it was.
		for (CarBuyBean carBuyBean : carList) {
			if(!carBuyBean.isCheck)
				return;
		}
		allChecked = true;
		selectAllIcon.setImageResource(R.drawable.icon_honggougou);
	}

	@Override
	public void onDeselected(boolean selectMode, int id) {
		// Any single uncheck means not all items are checked.
		allChecked = false;
		selectAllIcon.setImageResource(R.drawable.icon_gougou);
	}

}
