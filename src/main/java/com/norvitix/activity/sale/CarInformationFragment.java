/*
 * Shows a three-tab car screen with a buy button. A radio group picks tab 0, 1 or 2, and showTab
 * swaps in a fragment from FragmentFactory carrying tid, car_detail_id and cpp_detail_id from the
 * launching intent. loadCarDetail posts tid, uid and car_detail_id to the detail endpoint and
 * parses the "info" object into carStyle. It then sets the buy button's label from carStyle's flag
 * and attaches a click handler. That handler calls openOrderPage, which routes by login state and
 * flag. The broadcasts "updata_ui" and "instant_reserve" rerun loadCarDetail so the button follows
 * the latest order state.
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.fragments.FragmentFactory;
import com.norvitix.activity.order.OrderDetailsActivity;
import com.norvitix.activity.order.OrderWriteActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStyleBean;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型介绍  车型参数
 */
public class CarInformationFragment extends BaseFragmentActivity {
    private FrameLayout contentLayout;
    private Button buyButton;
    /**
     * Selected tab index, 0 to 2, passed to FragmentFactory. It starts at 0 so the first tab shows
     * on launch.
     */
    private int currentTab = 0;
    /**
     * Both ids default to 0 when the extra is absent. They are forwarded to every tab fragment, to
     * the detail request and to both order screens.
     */
    public int tid, carDetailId;
    public String cppDetailId;
    /**
     * Null until the first successful detail load. The buy button's click listener is attached
     * only after this is assigned.
     */
    private CarStyleBean carStyle;
    public final String tag="haha";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_car_information);
        hideActionBar();
        registerUpdateReceiver();
        tid = getIntent().getIntExtra("tid", 0);
        carDetailId = getIntent().getIntExtra("car_detail_id", 0);
        cppDetailId = getIntent().getStringExtra("cpp_detail_id");
        contentLayout = (FrameLayout) findViewById(R.id.car_information_content);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_car_information);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        buyButton = (Button) findViewById(R.id.btn_buy);
        showTab(currentTab);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // A checked id outside these three leaves currentTab as it was, so showTab
                // rebuilds the current tab.
                switch (checkedId) {
                    case R.id.rb_car_style:
                        currentTab = 0;
                        break;

                    case R.id.rb_car_conformation:
                        currentTab = 1;
                        break;

                    case R.id.rb_car_mouth:
                        currentTab = 2;
                        break;
                }
                showTab(currentTab);
            }
        });
        loadCarDetail();
    }

    /**
     * A uid of "0" is the default for no stored user, so that user is sent to login with request
     * code 2. Otherwise a flag of 0 opens the order form. Any other flag opens order details with
     * the bean and "biaoji" set to 2.
     */
    public void openOrderPage() {
        String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        if (!uid.equals("0")) {
            if (carStyle.flag==0){
                Intent intent = new Intent(context, OrderWriteActivity.class);
                intent.putExtra("tid", tid);
                intent.putExtra("car_detail_id", carDetailId);
                startActivity(intent);
            }else {
                Intent intent = new Intent(context,OrderDetailsActivity.class);
                intent.putExtra("tid",tid);
                intent.putExtra("car_detail_id",carDetailId);
                intent.putExtra("orderBeen",carStyle);
                intent.putExtra("biaoji",2);
                startActivity(intent);
            }
        }else {
            Intent intent = new Intent(context, Login2Activity.class);
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            startActivityForResult(intent, 2);
        }
    }


    public void showTab(int pos) {
        // Each call creates a new fragment, and replace drops the previous one from the container,
        // so switching tabs does not keep the old tab's state. The arguments are set before the
        // commit so the fragment has the ids when it is attached.
        Fragment fragment = FragmentFactory.getFragment(pos);
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putInt("tid", tid);
        bundle.putInt("car_detail_id", carDetailId);
        bundle.putString("cpp_detail_id", cppDetailId);
        fragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.car_information_content, fragment);
        ft.commit();
    }

    /**
     * org.json pulls out the "info" object and fastjson maps it onto CarStyleBean. On a
     * JSONException, such as a missing "info" key, the stack trace is printed and the button keeps
     * its previous label and listener.
     */
    private void loadCarDetail() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("car_detail_id", carDetailId);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.temaihuiCarDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.e("haha", "jinliaoiioi == " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result.toString());
                    carStyle = JSON.parseObject(jsonObject.getJSONObject("info").toString(), CarStyleBean.class);
                    // A flag of 1 gets the view-order label, and every other value gets the
                    // reserve label.
                    if (carStyle.flag==1){
                        buyButton.setText("查看订单");
                    }else {
                        buyButton.setText("立即预定");
                    }
                    // setOnClickListener replaces any earlier listener, so repeated loads leave a
                    // single handler.
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOrderPage();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions trigger the same reload.
            if (intent.getAction().equals("updata_ui")) {
                loadCarDetail();
                Log.e(tag," 注册广播了 aaa");
            }
            if (intent.getAction().equals("instant_reserve")) {
                loadCarDetail();
                Log.e(tag," 注册广播了 bbb");
            }
        }
    };

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("updata_ui");
        filter.addAction("instant_reserve");
        // Priority only affects the order of delivery for ordered broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        Log.e(tag," 注册广播了 212");
        // It must be unregistered through the same context, which onDestroy does via
        // unregisterUpdateReceiver.
        context.registerReceiver(updateReceiver, filter);
    }

    private void unregisterUpdateReceiver() {
        if (updateReceiver != null) {
            context.unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
    }
}
