package com.norvitix.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarDescriptionLocation;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;

/**
 * 车系页：综述、口碑、报价、评测四个标签页。标签页从这里读取车系 id、名称和已加载的车系数据；
 * 标题栏的“关注”关注或取消关注该车系。
 */
public class CarSetInfoActivity extends BaseFragmentActivity {
    public int carId;
    public String carName;
    public int type;
    public int count;
    /** 关注记录的服务端 id，0 表示未关注；综述页加载后写入 */
    public int followId;
    public CarDescriptionLocation carLocation;
    public List<List<CarDescriptionSale>> saleLists;

    private ViewPager viewPager;
    private TextView[] tabTexts = new TextView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_set_info);
        carId = getIntent().getIntExtra("id", 0);
        carName = getIntent().getStringExtra("name");
        count = getIntent().getIntExtra("count", 0);
        type = getIntent().getIntExtra("type", 0);
        initActionBar(carName);

        int[] tabIds = {R.id.car_set_info_tv_info, R.id.car_set_info_tv_alibi,
                R.id.car_set_info_tv_price, R.id.car_set_info_tv_test};
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i] = (TextView) findViewById(tabIds[i]);
            tabTexts[i].setOnClickListener(this);
        }
        final Fragment[] pages = {new CarSetInfoFragment2(), new CarAlibiFragment(),
                new CarPriceFragment(), new CarTestFragment()};
        viewPager = (ViewPager) findViewById(R.id.car_set_info_vp);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setTextColor(getResources().getColor(i == position
                    ? R.color.car_detail_cl_choose : R.color.car_detail_cl_unchoose));
        }
    }

    /** 综述页“查看口碑”跳到口碑标签 */
    public void showReputationTab() {
        viewPager.setCurrentItem(1);
    }

    public void showTip(String tip) {
        showToast(tip);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < tabTexts.length; i++) {
            if (v == tabTexts[i]) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 综述页拿到 favorit 后重建菜单，文字随 followId 变化
        menu.add(Menu.NONE, 1, Menu.NONE, followId == 0 ? "关注" : "已关注")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            follow();
        }
        return super.onOptionsItemSelected(item);
    }

    /** msgType 102 添加关注（type 0 为车系），104 按记录 id 取消关注 */
    private void follow() {
        if (TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("uid", ""))) {
            startActivity(new Intent(this, Login2Activity.class));
            return;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        if (followId == 0) {
            param.put("valueId", carId);
            param.put("type", 0);
        } else {
            param.put("id", followId);
        }
        showProcessDialog();
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x",
                NetworkRequest.buildMessage(followId == 0 ? 102 : 104, param), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        dismissProcessDialog();
                        // 添加时 data.info 是新的关注记录 id
                        followId = followId == 0 ? JSON.parseObject(result.toString())
                                .getJSONObject("data").getIntValue("info") : 0;
                        showToast(followId == 0 ? "已取消关注" : "关注成功");
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onFailure(String error) {
                        dismissProcessDialog();
                        showToast(error);
                    }
                });
    }
}
