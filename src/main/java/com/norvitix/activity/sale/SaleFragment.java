/*
 * Hosts the weekend car show home: a title bar with two radio buttons over a ViewPager whose page
 * 0 is the local (city) show list and page 1 the nationwide list. onCreateView must run
 * initTitleBar, initCity and initPager in that order, because the pager hands the city resolved by
 * initCity to the city fragment. The radio listener moves the pager and the page listener checks
 * the matching radio button, keeping the two in step. On a request-code-2 result the city is
 * reread from preferences and the city fragment reloads.
 */
package com.norvitix.activity.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.selectcar.adapter.BusinessmanFragmentApdater;
import com.norvitix.api.CityAdApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.fragment.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 周末车展主页到页面.
 */
public class SaleFragment extends BaseV4Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View rootView;
    private TextView leftTitleText;//左面标题
    private TextView rightTitleText;//右边标题
    private ViewPager viewPager;//首页车展展示视图的viewpager
    /**
     * Position in this list is the pager page index that the radio and page listeners rely on.
     */
    private List<Fragment> fragments;
    private RadioButton rbCity;//本地车展
    private RadioButton rbCountry;//全国车展
    private ImageView leftImage;//左边图标
    private String uid;
    private SaleCityFragment cityFragment;//本地车展fragment
    private SaleCuntryFragment countryFragment;//全国车展fragment
    private String city;//城市名称
    /**
     * Region id for `city`; 201 is used when a name from location cannot be converted.
     */
    private int cityCode;//城市代号
    private BusinessmanFragmentApdater pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sale_main, container, false);

        initTitleBar();//初始化标题栏
        initCity();//初始化城市
        initPager();//初始化viewpager

        return rootView;
    }

    /**
     * 初始化viewpager
     */
    private void initPager() {
        rbCity = (RadioButton) rootView.findViewById(R.id.rb_sale_city);//本地车展
        rbCountry = (RadioButton) rootView.findViewById(R.id.rb_sale_cuntry);//全国车展
        rootView.findViewById(R.id.top_lift).setOnClickListener(SaleFragment.this);
        rootView.findViewById(R.id.top_right).setOnClickListener(SaleFragment.this);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_sale);
        viewPager.setOnPageChangeListener(this);
        fragments = new ArrayList<>();
        cityFragment = new SaleCityFragment();
        countryFragment = new SaleCuntryFragment();

        // The city must be set before the pager adapter creates the page.
        cityFragment.setCity(cityCode, city);


        // Page 0 holds the city fragment and page 1 the country fragment.
        fragments.add(cityFragment);
        fragments.add(countryFragment);
        // Uses the host's support fragment manager, so the host must be a BaseFragmentActivity.
        pagerAdapter = new BusinessmanFragmentApdater(((BaseFragmentActivity) activity).getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        leftTitleText = (TextView) rootView.findViewById(R.id.left_title);
        rightTitleText = (TextView) rootView.findViewById(R.id.right_title);

        // The back icon appears only when hosted outside MainActivity; clicking top_lift finishes
        // the host activity.
        if (!(getActivity() instanceof MainActivity)) {
            leftImage = (ImageView) rootView.findViewById(R.id.left_image);
            leftImage.setBackgroundResource(R.drawable.actionbar_btn_back_selector);
            leftImage.setVisibility(View.VISIBLE);
        }
        RadioGroup saleRG = (RadioGroup) rootView.findViewById(R.id.rg_sale);
        saleRG.setOnCheckedChangeListener(this);
        rightTitleText.setText("行程");
    }


    /**
     * 初始化城市
     */
    private void initCity() {
        // uid is read here but only stored in the field.
        uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        city = LocalApplication.getInstance().prefs.getString("selectCity", "");
        // With no stored city, the located city name is used with "市" removed, or "北京" when the
        // location gives none.
        if (city == null || city.equals("")) {
            String _city = LocalApplication.getInstance().location.getCity();
            city = TextUtils.isEmpty(_city) ? "北京" : _city.replace("市", "");
            cityCode = CityAdApi.getInstance().getRegionIdByName(city);
            // Only a positive region id is persisted, so a failed lookup is retried on the next
            // start.
            if (cityCode > 0) {//转换城市代号成功
                LocalApplication.getInstance().editor.putString("selectCity", city);
                LocalApplication.getInstance().editor.putInt("selectCityCode", cityCode);
                LocalApplication.getInstance().editor.commit();

            } else {//查询城市代号失败
                // The fallback code is not saved, so preferences stay empty for that case.
                cityCode = 201;//显示北京
            }
        } else {
            //已经存储了城市
            cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
            cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_lift:
                getActivity().finish();
                break;
            case R.id.top_right:
                startActivity(new Intent(activity, SaleTripActivity.class));
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Both the name and the code are reread.
                    city = LocalApplication.getInstance().prefs.getString("selectCity", city);
                    cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
                    cityFragment.setCity(cityCode, city);
                    cityFragment.refreshList();
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Colors mark the selected tab red and the other white before switching pages.
        switch (checkedId) {
            case R.id.rb_sale_city:
                rbCity.setTextColor(getResources().getColor(R.color.red));
                rbCountry.setTextColor(getResources().getColor(R.color.white));
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_sale_cuntry:
                rbCity.setTextColor(getResources().getColor(R.color.white));
                rbCountry.setTextColor(getResources().getColor(R.color.red));
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                rbCity.setChecked(true);
                break;
            case 1:
                rbCountry.setChecked(true);
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
