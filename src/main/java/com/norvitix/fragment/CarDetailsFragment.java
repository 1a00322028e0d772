/*
 * Shows one car's details as three pages (style intro, parameters and buying intro) in a
 * non-swiping pager switched by a radio group. createView inflates the layout and reads tid and
 * car_detail_id from the arguments. onContentReady then builds the pages with those ids, wires the
 * radio buttons to pager indexes 0, 1 and 2, and loads only the first page. The adapter shows each
 * page's own prebuilt rootView rather than inflating new views.
 */
package com.norvitix.fragment;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BasePager;
import com.norvitix.activity.base.BuyCarIntroPager;
import com.norvitix.activity.base.CarArgumentPager;
import com.norvitix.activity.base.CarStyleIntroPager;
import com.norvitix.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 车款详情
 */
public class CarDetailsFragment extends BaseCarFragment {
    private final String logTag = "haha";
    private NoScrollViewPager viewPager;
    private RadioGroup radioGroup;
    private ArrayList<BasePager> pages = new ArrayList<BasePager>();

    private int carDetailId;
    private DetailsPagerAdapter pagerAdapter;
    private Button buyButton;
    private int tid;


    @Override
    public View createView() {
        View rootView = View.inflate(activity, R.layout.fragment_car_details,null);

        radioGroup  = (RadioGroup) rootView.findViewById(R.id.rg_car_details);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_car_details);
        buyButton = (Button) rootView.findViewById(R.id.btn_buy);

        //获取id
        tid = getArguments().getInt("tid");
        // Emptying the list here keeps onContentReady, which appends three pages, from adding a
        // second set when the view is built again.
        if (pages != null) {
            pages.clear();
        }

        carDetailId = getArguments().getInt("car_detail_id");



        return rootView;
    }
    @Override
    public void onContentReady() {
        // Insertion order fixes each page's index, which must match the indexes the radio listener
        // passes to setCurrentItem.
        pages.add(new CarStyleIntroPager(getActivity(),carDetailId,tid));
        pages.add(new CarArgumentPager(getActivity(),carDetailId));
        pages.add(new BuyCarIntroPager(getActivity()));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_car_style_introduce:
                        viewPager.setCurrentItem(0, false);
                        pagerAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rb_car_argument:
                        viewPager.setCurrentItem(1, false);
                        pagerAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rb_buy_car_introduce:
                        viewPager.setCurrentItem(2, false);
                        pagerAdapter.notifyDataSetChanged();
                        break;


                    default:
                        break;
                }
            }
        });
        radioGroup.check(R.id.rb_car_style_introduce);

        Log.e(logTag, "配置参数555 == " + pages.size());

        pagerAdapter = new DetailsPagerAdapter();


        viewPager.setAdapter(pagerAdapter);
        // Keeps one neighbouring page on each side attached; from the middle page all three stay
        // attached.
        viewPager.setOffscreenPageLimit(1);

        // Only the first page is told to load its data here; the other pages receive no onLoad
        // call in this class.
        pages.get(0).onLoad();
        pagerAdapter.notifyDataSetChanged();

    }




    private class DetailsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            Log.e(logTag, "size() = " + pages.size());
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page's view itself as the key object.
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View rootView = null;
            try {

                BasePager page = pages.get(position);
                rootView = page.rootView;
                container.addView(rootView);
            } catch (Exception e) {
                // If the position is out of range or addView fails, the page is skipped and null
                // is returned as its key.
                rootView = null;
            }

            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
