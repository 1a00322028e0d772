package com.norvitix.activity.car;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.base.CarArgumentPager;

/**
 * 车款参数配置。"id" 是车款 id，配置由 CarArgumentPager 加载；带 "color" 时在上方显示车身颜色。
 */
public class CarStyleSettingAction extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_style_setting);
        initUIAcionBar("参数配置");
        String color = getIntent().getStringExtra("color");
        TextView colorText = (TextView) findViewById(R.id.car_style_setting_tv_color);
        if (TextUtils.isEmpty(color)) {
            colorText.setVisibility(View.GONE);
        } else {
            colorText.setText("车身颜色：" + color);
        }
        CarArgumentPager pager = new CarArgumentPager(this, getIntent().getIntExtra("id", 0));
        ((FrameLayout) findViewById(R.id.car_style_setting_content)).addView(pager.rootView);
    }
}
