/*
 * Hosts a brand-search child and a FilterFindCarFragment child in one content container and
 * switches between them with two radio buttons. Each switch hides the current child and then shows
 * or adds the chosen one in a single transaction. Each child is created once and then kept, so its
 * state survives later switches. Checking brandRadio in onCreateView makes the brand child appear
 * on first display. onDetach clears the child fragment manager by reflection.
 */
package com.norvitix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.car.FindBrandFragment;
import com.norvitix.buycar.BuyCarAskActivity;

import java.lang.reflect.Field;

/**
 * 找车Fragment
 */
public class FindFragment extends BaseV4Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    // 品牌搜索 | 条件选车
    private RadioButton brandRadio;
    private RadioButton filterRadio;
    private RadioGroup switchGroup;
    private ImageView askImage;

    /**
     * A new transaction is begun on every check change, including unchecks, but it is committed
     * only for the button that became checked.
     */
    private FragmentTransaction transaction;
    /**
     * The child now shown, or null before the first switch; it is hidden at the start of the next
     * switch.
     */
    private Fragment currentFragment;

    // 品牌选择fragment
    private FindBrandFragment brandFragment;
    // 条件选车fragment
    private FilterFindCarFragment filterFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_main, container, false);

        switchGroup = (RadioGroup) view.findViewById(R.id.fragment_find_llyt_switch);
        brandRadio = (RadioButton) view.findViewById(R.id.fragment_find_tv_brand);
        filterRadio = (RadioButton) view.findViewById(R.id.fragment_find_tv_filter);
        askImage = (ImageView) view.findViewById(R.id.fragment_find_iv_xunjia);

        view.findViewById(R.id.iv_back).setOnClickListener(this);

        askImage.setOnClickListener(new AskClickListener());
        brandRadio.setOnCheckedChangeListener(this);
        filterRadio.setOnCheckedChangeListener(this);

        // Listeners are attached before this call so that, if the button was not already checked,
        // onCheckedChanged runs and adds the brand child.
        brandRadio.setChecked(true);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false && brandFragment != null && brandFragment.isAdded()) {
        }
        // 统计
        if (hidden) {
            StatService.onPageEnd(activity, "询底价");
        } else {
            StatService.onPageStart(activity, "询底价");
        }
    }

    /**
     * 品牌 | 条件选车 切换
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Both radio buttons call this method, so one switch arrives as two calls. The call with
        // checked false does nothing.
        transaction = getChildFragmentManager().beginTransaction();

        switch (button.getId()) {
            case R.id.fragment_find_tv_brand:
                if (checked) {
                    if (currentFragment != null) {
                        transaction.hide(currentFragment);
                    }
                    if (brandFragment == null) {
                        brandFragment = new FindBrandFragment();
                    }
                    // 切换fragment
                    currentFragment = brandFragment;

                    // The isAdded check stops a child from being added twice when the user
                    // switches back to it.
                    if (currentFragment.isAdded()) {
                        transaction.show(currentFragment);
                    } else {
                        transaction.add(R.id.fragment_find_flyt_content, currentFragment);
                    }
                    transaction.commit();
                }
                break;
            case R.id.fragment_find_tv_filter:
                if (checked) {
                    if (currentFragment != null) {
                        transaction.hide(currentFragment);
                    }
                    if (filterFragment == null) {
                        filterFragment = new FilterFindCarFragment();
                    }
                    // 切换fragment
                    currentFragment = filterFragment;

                    if (currentFragment.isAdded()) {
                        transaction.show(currentFragment);
                    } else {
                        transaction.add(R.id.fragment_find_flyt_content, currentFragment);
                    }
                    transaction.commit();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Sets the support Fragment's private mChildFragmentManager field to null through reflection.
     * If that field is missing or cannot be accessed, the error is rethrown as a RuntimeException,
     * so the support library in use must declare a field with that exact name.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 抽屉是否处于开启
     */
    public boolean isBrandFilterActive() {
        // Returns false if the brand child was never created; otherwise returns
        // closeDrawerIfOpen's result, including any effect that call has.
        return brandFragment != null ? brandFragment.closeDrawerIfOpen() : false;
    }

    @Override
    public void onDestroy() {
        StatService.onPageEnd(activity, "询底价");
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.onPageStart(activity, "询底价");
    }

    /**
     * Opens BuyCarAskActivity when the ask image is tapped; the id check ignores any other view
     * the listener might be attached to.
     */
    private class AskClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fragment_find_iv_xunjia:
                    Intent intent = new Intent(activity, BuyCarAskActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }
}
