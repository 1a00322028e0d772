/*
 * Shows the user's special-price orders in a paged pull-to-refresh list and handles the delete,
 * cancel, pay and rebook actions raised from its rows. Orders load ten per page into orderList,
 * which the adapter shares, so a load only needs notifyDataSetChanged. A delete or cancel action
 * stores the order id in currentOrderId and opens a confirm dialog. That dialog's buttons go
 * through onClick to the matching request, which refreshes the list on success. A broadcast with
 * action "fresh_order_list" also reloads from page 1 while the receiver is registered.
 */
package com.norvitix.activity.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.carstore.OrderFormCondition2Activity;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.OrderPayActivity;
import com.norvitix.carstore.adapter.SpecialOrderAdapter;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.SpecialOrderBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseV4Fragment implements AdapterView.OnItemClickListener, SpecialOrderAdapter.OrderActionListener, XListView.XListViewListener {

	private XListView listView;
	private TextView emptyView;
	private SpecialOrderAdapter orderAdapter;

	/**
	 * The page number sent with each request, starting at 1. onRefresh resets it to 1, onLoadMore
	 * advances it, and a failed load steps it back.
	 */
	private int pageNo = 1;
	/**
	 * Set by the row callbacks before a dialog opens and read by the delete and cancel requests,
	 * so a request acts on the row whose dialog was opened last.
	 */
	private String currentOrderId;
	private List<SpecialOrderBean> orderList = new ArrayList<SpecialOrderBean>();

	// 自定义对话框相关
	private Button blueBtn; // 确认按钮
	private Button cancel;// 取消按钮
	private TextView questionDesText; // 问题描述
	private CustomDialog dialog;
	private Button commit;// 提交
	private ImageView iv;
	/**
	 * The reason text sent with a cancel request, kept in step with the checked radio button.
	 */
	private String cause;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, container, false);
		bindViews(view);
		setupListView();
		registerRefreshReceiver();
		// Unless the is_pay_ok preference is true, the adapter is created only after the payment
		// query returns, on success or failure. loadOrders still starts at once. If its results
		// arrive first they land in the shared orderList and the adapter built later shows them,
		// because notifyDataSetChanged is skipped while orderAdapter is null.
		if (!LocalApplication.getInstance().preferences.getBoolean("is_pay_ok", false)) {
			loadPayOrders();
		} else {
			orderAdapter = new SpecialOrderAdapter(activity, orderList, this);
			listView.setAdapter(orderAdapter);
		}
		loadOrders();
		return view;
	}

	private void bindViews(View view) {
		listView = (XListView) view.findViewById(R.id.fragment_order_list_listview);
		emptyView = (TextView) view.findViewById(R.id.fragment_order_list_defult);
	}

	private void setupListView() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 获取支付回调的订单数据
	 */
	private void loadPayOrders() {
		// Both values default to an empty string when nothing was saved. Neither callback reads
		// the response, only its arrival.
		String oid = LocalApplication.getInstance().preferences.getString("order_id", "");
		String payId = LocalApplication.getInstance().preferences.getString("pay_id", "");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);
		params.put("payOrderId", payId);
		NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.alipayTradeQueryUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				hideLoading();
				orderAdapter = new SpecialOrderAdapter(activity, orderList, OrderListFragment.this);
				listView.setAdapter(orderAdapter);
			}

			@Override
			public void onFailure(String strMsg) {
				hideLoading();
				orderAdapter = new SpecialOrderAdapter(activity, orderList, OrderListFragment.this);
				listView.setAdapter(orderAdapter);
			}
		});
	}

	/**
	 * 请求订单列表
	 */
	private void loadOrders() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pageNo);
		params.put("size", 10);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.userTejiaOrdersUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				hideLoading();
				// 解析response
				try {
					List<SpecialOrderBean> oList = JSON.parseArray(new JSONObject(response.toString()).getJSONArray("info").toString(),
							SpecialOrderBean.class);
					// A first-page result replaces the list; later pages are appended.
					if (pageNo == 1) orderList.clear();
					// A short page marks the end. A page of 7 orders turns pull-to-load-more off,
					// while exactly 10 leaves it on even if the next page comes back empty.
					if (oList.size() < 10) listView.setPullLoadEnable(false);
					else listView.setPullLoadEnable(true);
					orderList.addAll(oList);
					if (orderAdapter != null) orderAdapter.notifyDataSetChanged();
					// The empty hint reflects the whole list, not the latest page, so an empty
					// page 3 after earlier pages keeps the hint hidden.
					if (orderList.size() == 0) emptyView.setVisibility(View.VISIBLE);
					else emptyView.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error, stepping back lets the next load-more ask for the same
					// page again. Page 1 is never lowered.
					if (pageNo > 1) pageNo--;
				}
				// Both indicators are stopped because the same method serves refresh and
				// load-more.
				listView.stopRefresh();
				listView.stopLoadMore();
			}

			@Override
			public void onFailure(String strMsg) {
				if (pageNo > 1) pageNo--;
				listView.stopRefresh();
				listView.stopLoadMore();
				hideLoading();
				showToast(strMsg);
			}
		});
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadOrders();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request. On failure it is stepped back.
		pageNo++;
		loadOrders();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, OrderFormCondition2Activity.class);
		// The list position is one ahead of the orderList index, so position 1 opens the first
		// order.
		intent.putExtra("order_id", "" + orderList.get(position - 1).id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Buttons from both dialogs share this handler. The cancel dialog's submit sends the
		// cancel request, the delete dialog's confirm sends the delete request, and the delete
		// dialog's cancel button just closes it.
		switch (v.getId()) {
		case R.id.btn_dialog_upload:
			cancelOrder();
			break;
		case R.id.btn_dialog_ok:
			deleteOrder();
			break;
		case R.id.btn_dialog_cancle:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/*********************************** 自定义dialog ***********************************/

	private void showDeleteDialog() {
		// Each call inflates a new view and replaces the dialog field, so later dismiss calls act
		// on the most recent dialog.
		View logindialog = View.inflate(activity, R.layout.dialog_style, null);
		cancel = (Button) logindialog.findViewById(R.id.btn_dialog_cancle);
		blueBtn = (Button) logindialog.findViewById(R.id.btn_dialog_ok);
		blueBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		blueBtn.getPaint().setFakeBoldText(true);
		// Kept in a field because deleteOrder(int) sets its text after this method has shown the
		// dialog.
		questionDesText = (TextView) logindialog.findViewById(R.id.question_des);
		dialog = new CustomDialog(activity, 0, 0, logindialog, R.style.DialogTheme);

		// 相关监听事件设置
		blueBtn.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// 显示对话框
		dialog.show();
	}

	private void showCancelDialog() {
		View logindialog = View.inflate(activity, R.layout.dialog_cancel_style, null);
		RadioGroup rg = (RadioGroup) logindialog.findViewById(R.id.rg_dialog);
		commit = (Button) logindialog.findViewById(R.id.btn_dialog_upload);
		iv = (ImageView) logindialog.findViewById(R.id.iv_dialog_cancel);

		rg.check(R.id.rb_dialog_no_want_buy);
		// 默认选中项不会触发监听，需同步原因
		cause = "不想购买了";
		dialog = new CustomDialog(activity, 0, 0, logindialog, R.style.DialogTheme);

		// 相关监听事件设置
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio id maps to the reason text sent as con. An id not listed leaves cause
				// unchanged.
				switch (checkedId) {
				case R.id.rb_dialog_no_want_buy:
					cause = "不想购买了";
					break;
				case R.id.rb_dialog_hard:
					cause = "提车不方便";
					break;
				case R.id.rb_dialog_price_height:
					cause = "价格太贵了";
					break;
				case R.id.rb_dialog_other:
					cause = "其他原因";
					break;
				case R.id.rb_dialog_error:
					cause = "信息填写错误,重新拍";
					break;
				}
			}
		});
		commit.setOnClickListener(this);
		// The close icon only dismisses the dialog; no request is sent.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 显示对话框
		dialog.show();
	}

	/*********************************** 列表操作 ***********************************/

	/**
	 * 删除订单
	 */
	private void deleteOrder() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oid", currentOrderId);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.deleteOrderUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				hideLoading();
				showToast("删除成功");
				// Asks the list to start a refresh so the deleted order drops out.
				listView.startRefresh();
				// Closed only on success. After a failure the dialog stays open so the user can
				// try again.
				dialog.dismiss();
			}

			@Override
			public void onFailure(String strMsg) {
				hideLoading();
				showToast(strMsg);
			}
		});
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oid", currentOrderId);
		// Holds the default set when the dialog opened, unless another radio button was checked
		// since.
		params.put("con", cause);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.cancelOrderNewUrl, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				hideLoading();
				showToast("取消成功");
				listView.startRefresh();
				dialog.dismiss();
			}

			@Override
			public void onFailure(String strMsg) {
				hideLoading();
				showToast(strMsg);
			}
		});
	}

	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fresh_order_list");
		intentFilter.setPriority(Integer.MAX_VALUE);
		// Registered on the host activity here and removed in onDestroy, so the two calls must
		// stay paired.
		activity.registerReceiver(refreshReceiver, intentFilter);
	}

	private void unregisterRefreshReceiver() {
		activity.unregisterReceiver(refreshReceiver);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast resets to page 1 and reloads.
			if (intent.getAction() != null && intent.getAction().equals("fresh_order_list")) onRefresh();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterRefreshReceiver();
	}

	/*********************************** 列表中的相关操作回调 ***********************************/

	@Override
	public void deleteOrder(int position) {
		currentOrderId = orderList.get(position).id;
		showDeleteDialog();
		questionDesText.setText("是否删除该订单");
	}

	@Override
	public void cancelOrder(int position) {
		currentOrderId = orderList.get(position).id;
		showCancelDialog();
	}

	@Override
	public void payOrder(int position) {
		Intent intent = new Intent(activity, OrderPayActivity.class);
		// Numeric fields are turned into strings with "" +, while pay_id, id, u_name and u_phone
		// are passed as they are. type is the fixed string "3".
		intent.putExtra("ding_jin", "" + orderList.get(position).ding_jin);
		intent.putExtra("crId", "" + orderList.get(position).tid);
		intent.putExtra("id", orderList.get(position).pay_id);
		intent.putExtra("type", "" + 3);
		intent.putExtra("order_id", orderList.get(position).id);
		intent.putExtra("name", orderList.get(position).u_name);
		intent.putExtra("phone", orderList.get(position).u_phone);
		intent.putExtra("act", Act.SPECIALORDER);
		startActivity(intent);
	}

	@Override
	public void rebookOrder(int position) {
		Intent intent = new Intent(activity, SpecialCarNewDetailActivity.class);
		// Rebooking opens the same car detail screen that cart checkout opens, keyed by the
		// order's tid.
		intent.putExtra("tid", orderList.get(position).tid);
		startActivity(intent);
	}

}
