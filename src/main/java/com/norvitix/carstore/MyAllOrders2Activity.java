/*
 * Shows the user's orders in one pull-to-refresh list with two tabs, buy-car orders and seckill
 * orders, chosen by orderType. onRefresh and onLoadMore set page and dispatch to loadOrders or
 * loadSeckillOrders, which add each page to a backing list and rebuild the adapter. Row buttons
 * reach onAction, which stores selectedOrderId and opens a cancel or delete dialog. The dialog
 * buttons come back through onClick to cancelOrder or deleteOrder, which share the single dialog
 * field. A broadcast receiver, registered in onCreate and removed in onDestroy, reloads the list
 * when the "fresh_order_list" action arrives.
 */
package com.norvitix.carstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.adapter.OrderListAdapter;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.MyAllOrder;
import com.norvitix.entity.SeckillItemBean;
import com.norvitix.mypage.adapter.SeckillAdapter;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyAllOrders2Activity extends BaseActivity implements AdapterView.OnItemClickListener,
        OrderListAdapter.OrderActionListener, XListView.IXListViewListener {

    private XListView listView;
    private TextView hintText;
    // 0 买车订单 1 秒杀订单
    private int orderType = 0;

    /**
     * 1-based page number shared by both tabs. It is reset to 1 on refresh and on a tab switch,
     * raised by load-more, and rolled back when a later page fails.
     */
    private int page = 1;
    /**
     * Page size sent to the server, also used as the full-page test: a reply of exactly 10 items
     * turns load-more on, and fewer turn it off.
     */
    private int pageSize = 10;
    /**
     * Backing list for the buy-car tab. It accumulates pages and is cleared only when page 1
     * arrives; onItemClick and onAction index into it.
     */
    private List<MyAllOrder> orders = new ArrayList<MyAllOrder>();
    /**
     * Backing list for the seckill tab, following the same rule that page 1 clears it.
     */
    private List<SeckillItemBean> seckillItems = new ArrayList<>();
    private OrderListAdapter orderAdapter;
    private SeckillAdapter seckillAdapter;

    private RelativeLayout buyCarOrderLayout;
    private TextView buyCarOrderText;
    private View buyCarOrderLine;
    private RelativeLayout seckillOrderLayout;
    private TextView seckillOrderText;
    private View seckillOrderLine;


    /**
     * The "is_pay_ok" preference picks the start path. When it is false, loadPayedOrders first
     * queries the payment and attaches the adapter in its callback. When it is true, the adapter
     * is attached and the refresh started at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_all_orders2);
        // The receiver is registered first so the unregister in onDestroy always has a matching
        // registration.
        registerFreshReceiver();
        initUIAcionBar("订单详情");
        bindViews();
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        //判断是否支付成功
        Boolean i = LocalApplication.getInstance().prefs.getBoolean("is_pay_ok",false);
        if(!i){
            loadPayedOrders();
        }else{
            orderAdapter = new OrderListAdapter(mContext,orders);
            listView.setAdapter(orderAdapter);
            listView.autoRefresh();
        }
        setListeners();
    }

    private void bindViews() {
        listView = (XListView) findViewById(R.id.lv_my_orders);
        hintText = (TextView) findViewById(R.id.tv_hint);
        buyCarOrderLayout = (RelativeLayout) findViewById(R.id.rl_buy_car_order);
        buyCarOrderText = (TextView) findViewById(R.id.tv_buy_car_order);
        buyCarOrderLine = findViewById(R.id.view_buy_car_order_line);
        seckillOrderLayout = (RelativeLayout) findViewById(R.id.rl_seckill_order);
        seckillOrderText = (TextView) findViewById(R.id.tv_seckill_order);
        seckillOrderLine = findViewById(R.id.view_seckill_order_line);
    }

    private void setListeners() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        buyCarOrderLayout.setOnClickListener(this);
        seckillOrderLayout.setOnClickListener(this);
    }

    /**
     * Sends the stored "order_id" and "pay_id" preferences, or empty strings when absent, as oid
     * and payOrderId to the trade query endpoint. Both callbacks ignore the reply and do the same
     * thing: they attach a fresh adapter over orders and start a refresh, so the list loads
     * whether or not the query succeeds.
     */
    private void loadPayedOrders() {

        String oId = LocalApplication.getInstance().prefs.getString("order_id","");
        String payId = LocalApplication.getInstance().prefs.getString("pay_id","");
        HashMap<String, Object> params = new HashMap<>();
        params.put("oid", oId);
        params.put("payOrderId", payId);
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.alipayTradeQueryUrl, params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        dissmissDialog();
                        orderAdapter = new OrderListAdapter(mContext,orders);
                        listView.setAdapter(orderAdapter);
                        listView.autoRefresh();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dissmissDialog();
                        orderAdapter = new OrderListAdapter(mContext,orders);
                        listView.setAdapter(orderAdapter);
                        listView.autoRefresh();
                    }
                });
    }

    /**
     * Fetches the current page of buy-car orders. The reply's "info" array is parsed into
     * MyAllOrder with fastjson, and its "server_time" is passed to the adapter's setNow.
     */
    private void loadOrders() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", pageSize);
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.userOrdersPageUrl, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        dissmissDialog();
                        // A reply that lands after the user has switched to the seckill tab is
                        // dropped, so it cannot replace the seckill adapter.
                        if (orderType != 0) {
                            return;
                        }
                        try {
                            List<MyAllOrder> list = JSON.parseArray(new JSONObject(obj.toString()).getJSONArray("info").toString(), MyAllOrder.class);
                            long time = new JSONObject(obj.toString()).getLong("server_time");
                            // Page 1 replaces the list and later pages append. For example, page 2
                            // with 10 items after a first page of 10 leaves 20 rows and keeps
                            // load-more on, while page 3 with 4 items leaves 24 rows and turns it
                            // off.
                            if (page == 1) {
                                orders.clear();
                            }
                            orders.addAll(list);
                            if (list.size() == pageSize) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            // A new adapter is built over the whole list on every page. It is then
                            // given the server time and this activity as its row-action listener,
                            // so button taps reach onAction.
                            orderAdapter = new OrderListAdapter(mContext, orders);
                            listView.setAdapter(orderAdapter);
                            orderAdapter.setNow(time);
                            orderAdapter.notifyDataSetChanged();
                            orderAdapter.setListener(MyAllOrders2Activity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rolling the page back makes the next load-more ask for the same page
                            // again. A failed page 3 leaves page at 2, so onLoadMore requests 3
                            // once more. Page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                        } finally {
                            // The finally block ends both the refresh and the load-more animations
                            // whichever way parsing went.
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dissmissDialog();
                        showToast(errorMsg);
                        if (page > 1) {
                            page--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
    }


    /**
     * Same paging flow as loadOrders, run against the seckill endpoint. It parses "info" into
     * SeckillItemBean and swaps a new SeckillAdapter into the list, with no server time and no
     * row-action listener.
     */
    private void loadSeckillOrders() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", pageSize);
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.seckillOrderListUrl, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        dissmissDialog();
                        try {
                            List<SeckillItemBean> list = JSON.parseArray(new JSONObject(obj.toString()).getJSONArray("info").toString(), SeckillItemBean.class);
                            if (page == 1) {
                                seckillItems.clear();
                            }
                            seckillItems.addAll(list);
                            if (list.size() == pageSize) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            seckillAdapter = new SeckillAdapter(mContext, seckillItems);
                            listView.setAdapter(seckillAdapter);
                            seckillAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (page > 1) {
                                page--;
                            }
                        } finally {
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dissmissDialog();
                        showToast(errorMsg);
                        if (page > 1) {
                            page--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
    }


    /**
     * Restarts at page 1 of whichever tab orderType selects; the page-1 branch in the loaders then
     * clears the old rows.
     */
    @Override
    public void onRefresh() {
        page = 1;
        if (orderType == 0) {
            loadOrders();
        } else {
            loadSeckillOrders();
        }
    }

    /**
     * Moves page forward before the request; the loaders undo this when the request or parsing
     * fails.
     */
    @Override
    public void onLoadMore() {
        page++;
        if (orderType == 0) {
            loadOrders();
        } else {
            loadSeckillOrders();
        }
    }

    /**
     * Only buy-car rows open a detail screen. The position is lowered by one, treating position 0
     * as a header row, so the row at position 1 maps to orders.get(0). Its ass_id is sent as the
     * string extra "order_id".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (orderType != 0) {
            return;
        }
        Intent intent = new Intent(this, OrderFormCondition2Activity.class);
        intent.putExtra("order_id", orders.get(position - 1).ass_id + "");
        startActivity(intent);

    }


    /**
     * Handles the two tab headers and also the buttons inside the cancel and delete dialogs, which
     * register this activity as their click listener.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Switching tabs turns the chosen tab red, resets the other tab to plain text with a
            // white line, and refreshes from page 1.
            case R.id.rl_buy_car_order:
                buyCarOrderText.setTextColor(mContext.getResources().getColor(R.color.new_red));
                buyCarOrderLine.setBackgroundColor(mContext.getResources().getColor(R.color.new_red));
                seckillOrderText.setTextColor(mContext.getResources().getColor(R.color.login_title));
                seckillOrderLine.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                orderType = 0;
                page = 1;
                listView.autoRefresh();
                break;
            case R.id.rl_seckill_order:
                buyCarOrderText.setTextColor(mContext.getResources().getColor(R.color.login_title));
                buyCarOrderLine.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                seckillOrderText.setTextColor(mContext.getResources().getColor(R.color.new_red));
                seckillOrderLine.setBackgroundColor(mContext.getResources().getColor(R.color.new_red));
                orderType = 1;
                page = 1;
                listView.autoRefresh();
                break;
            // The upload button lives only in the cancel dialog and the ok button only in the
            // confirm dialog, so each maps to one request. btn_dialog_cancle belongs to the
            // confirm dialog and only closes it.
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

    /**
     * Views of the confirm dialog. dialog holds whichever confirm or cancel dialog was opened
     * last, and the request callbacks dismiss that one.
     */
    private TextView questionText;
    private Button cancelButton;
    private Button okButton;
    private CustomDialog dialog;

    /**
     * Builds the delete-confirmation dialog from dialog_style, makes the ok label bold through
     * both typeface and fake-bold paint, and routes both buttons to onClick. The question text is
     * left to the caller.
     */
    private void showConfirmDialog() {
        View view = View.inflate(mContext, R.layout.dialog_style, null);
        cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancle);
        okButton = (Button) view.findViewById(R.id.btn_dialog_ok);
        okButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        Paint paint = okButton.getPaint();
        paint.setFakeBoldText(true);
        questionText = (TextView) view.findViewById(R.id.question_des);
        dialog = new CustomDialog(this, 0, 0, view,
                R.style.DialogTheme);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog.show();
    }

    /**
     * Views of the cancel-reason dialog, reassigned each time it is shown.
     */
    private RadioButton noWantBuyRadio;
    private RadioButton hardRadio;
    private RadioButton errorRadio;
    private RadioButton otherRadio;
    private RadioButton priceHeightRadio;
    private Button uploadButton;
    private ImageView cancelImage;

    /**
     * Builds the cancel-reason dialog from dialog_cancel_style with the first reason pre-checked.
     */
    private void showCancelDialog() {
        View view = View.inflate(mContext, R.layout.dialog_cancel_style, null);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_dialog);
        noWantBuyRadio = (RadioButton) view.findViewById(R.id.rb_dialog_no_want_buy);
        hardRadio = (RadioButton) view.findViewById(R.id.rb_dialog_hard);
        errorRadio = (RadioButton) view.findViewById(R.id.rb_dialog_error);
        otherRadio = (RadioButton) view.findViewById(R.id.rb_dialog_other);
        priceHeightRadio = (RadioButton) view.findViewById(R.id.rb_dialog_price_height);
        uploadButton = (Button) view.findViewById(R.id.btn_dialog_upload);
        cancelImage = (ImageView) view.findViewById(R.id.iv_dialog_cancel);
        group.check(R.id.rb_dialog_no_want_buy);
        dialog = new CustomDialog(this, 0, 0, view,
                R.style.DialogTheme);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one fixed reason label; an unknown id leaves the previous
                // value.
                switch (checkedId) {
                    case R.id.rb_dialog_no_want_buy:
                        cancelReason = "不想购买了";
                        break;
                    case R.id.rb_dialog_hard:
                        cancelReason = "提车不方便";
                        break;
                    case R.id.rb_dialog_price_height:
                        cancelReason = "价格太贵了";
                        break;
                    case R.id.rb_dialog_other:
                        cancelReason = "其他原因";
                        break;
                    case R.id.rb_dialog_error:
                        cancelReason = "信息填写错误,重新拍";
                        break;
                    default:
                        break;
                }
            }
        });
        // The upload button goes through onClick to cancelOrder, while the close icon only
        // dismisses the dialog.
        uploadButton.setOnClickListener(this);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Label of the reason last chosen in the cancel dialog's radio group.
     */
    private String cancelReason;

    /**
     * ass_id of the row whose button was tapped. onAction sets it before opening a dialog, and
     * deleteOrder and cancelOrder send it as oid.
     */
    private String selectedOrderId;

    /**
     * Sends selectedOrderId as oid to the delete endpoint behind a progress dialog. On success the
     * list refreshes and the confirm dialog closes. On failure only a toast appears, and the
     * dialog stays open for another try.
     */
    private void deleteOrder() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("oid", selectedOrderId);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.deleteOrderUrl, params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        dissmissDialog();
                        showToast("删除成功");
                        listView.autoRefresh();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dissmissDialog();
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * Same flow as deleteOrder, run against the cancel endpoint; on success it closes the
     * cancel-reason dialog.
     */
    private void cancelOrder() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("oid", selectedOrderId);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.cancelOrderNewUrl, params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        dissmissDialog();
                        showToast("取消成功");
                        listView.autoRefresh();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dissmissDialog();
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * Listens for the "fresh_order_list" broadcast at the highest priority. Each registration here
     * must be matched by the unregister in onDestroy, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private void registerFreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fresh_order_list");
        intentFilter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(freshReceiver, intentFilter);
    }

    private void unregisterFreshReceiver() {
        mContext.unregisterReceiver(freshReceiver);
    }

    /**
     * The reload refreshes page 1 of whichever tab is selected.
     */
    private BroadcastReceiver freshReceiver = new BroadcastReceiver() {

        // The action is compared only after a null check, so intents without an action are
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("fresh_order_list")) {
                    listView.autoRefresh();
                }
            }
        }
    };


    /**
     * Unregisters the receiver so broadcasts no longer reach this destroyed activity's list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFreshReceiver();
    }


    /**
     * Row-button callback from OrderActionListener; index points straight into orders, with no
     * header offset. The button's trimmed label picks the action. Cancel order and delete order
     * store the row id and open their dialog. Pay now opens OrderPayActivity with the order's
     * price, ids and contact fields, type "3" and Act.SPECIALORDER. Book again opens the car style
     * page with tid as an Integer. Any other label does nothing.
     */
    @Override
    public void onAction(TextView textView, int index) {
        String text = textView.getText().toString().trim();
        if ("取消订单".equals(text)) {
            selectedOrderId = orders.get(index).ass_id;
            showCancelDialog();
        } else if ("删除订单".equals(text)) {
            selectedOrderId = orders.get(index).ass_id;
            showConfirmDialog();
            // The question is set only after showConfirmDialog, because that call is what assigns
            // questionText.
            questionText.setText("是否删除该订单");
        } else if ("立即支付".equals(text)) {
            Intent intent = new Intent(mContext, OrderPayActivity.class);
            intent.putExtra("ding_jin", orders.get(index).price + "");
            intent.putExtra("crId", orders.get(index).car_detail_id+"");
            intent.putExtra("id", orders.get(index).pay_id);
            intent.putExtra("type", "3");
            intent.putExtra("order_id", orders.get(index).ass_id);
            intent.putExtra("name", orders.get(index).u_name);
            intent.putExtra("phone", orders.get(index).u_phone);
            intent.putExtra("act", Act.SPECIALORDER);
            startActivity(intent);
        } else if ("再次预定".equals(text)) {
            Intent intent = new Intent(mContext, CarsStyleDetailNewActivity.class);
            intent.putExtra("tid", Integer.valueOf(orders.get(index).tid));
            startActivity(intent);
        }
    }
}
