/*
 * Hosts a two-page ViewPager of CircleSquareFragment pages (arguments 0 and 1) under two tab
 * headers. It slides an indicator image under the headers as the pager scrolls and shows the
 * signed-in user's avatar. Tapping a header switches the page. The write and personal buttons open
 * the login screen when no token is stored, and otherwise open the create or personal page.
 * onCreateView sets everything up in order: views are bound before listeners and the pager use
 * them, and tabWidth is set before any scroll callback reads it. A receiver registered there and
 * removed in onDestroy reloads the avatar after a login success broadcast.
 */
package com.norvitix.activity.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleFragment extends BaseV4Fragment {

  /**
   * Inflated layout that every lookup in bindViews goes through.
   */
  private View rootView;
  // 圈子和精选
  private RelativeLayout squareLayout, selectedLayout;
  private TextView squareText, selectedText;
  // 游标动画
  private ImageView tabIndicator;
  // 个人中心
  private FrameLayout personalLayout;
  // 写图片
  private ImageView writeImage;
  // 头像
  private ImageView personalHead;
  // 消息按钮
  private ImageView personalNews;

  private ViewPager viewPager;
  private CirclePagerAdapter pagerAdapter;
  /**
   * Pages in pager order: index 0 belongs to the square header and index 1 to the selected header,
   * matching the cases in onClick and onPageSelected.
   */
  private List<Fragment> fragments = new ArrayList<Fragment>();
  /**
   * Page last reported by onPageSelected. It starts at 0, the pager's first page, and tells
   * onPageScrolled which side the indicator moves from.
   */
  private int currentPage;
  /**
   * Pixel width covering both tabs, so the indicator travels tabWidth / 2 between page 0 and page
   * 1.
   */
  private int tabWidth;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_circle, null);
    bindViews();
    setListeners();
    registerLoginReceiver();
    // Converted from dp so the indicator moves the same physical distance at any screen density.
    tabWidth = DensityUtil.dip2px(activity, 200.0F);
    setupViewPager();
    // 显示头像
    ImageDisplayUtils.displayAvatar(personalHead,
      application.preferences.getString("headUrl", ""));
    return rootView;
  }

  private void bindViews() {
    squareLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_circle_square_layout);
    selectedLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_circle_selected_layout);
    squareText = (TextView) rootView.findViewById(R.id.fragment_circle_square);
    selectedText = (TextView) rootView.findViewById(R.id.fragment_circle_selected);
    viewPager = (ViewPager) rootView.findViewById(R.id.fragment_circle_viewpager);
    tabIndicator = (ImageView) rootView.findViewById(R.id.fragment_circle_viewpager_tab);
    personalLayout = (FrameLayout) rootView
        .findViewById(R.id.fragment_circle_square_personal_layout);
    writeImage = (ImageView) rootView.findViewById(R.id.fragment_circle_write_image);
    personalHead = (ImageView) rootView.findViewById(R.id.fragment_circle_square_personal_head);
    personalNews = (ImageView) rootView.findViewById(R.id.fragment_circle_square_personal_news);
  }

  private void setListeners() {
    squareLayout.setOnClickListener(this);
    selectedLayout.setOnClickListener(this);
    personalLayout.setOnClickListener(this);
    writeImage.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Header taps only move the pager, and onPageSelected then restyles the header texts.
    switch (v.getId()) {
      case R.id.fragment_circle_square_layout:
        viewPager.setCurrentItem(0);
        break;
      case R.id.fragment_circle_selected_layout:
        viewPager.setCurrentItem(1);
        break;
      case R.id.fragment_circle_write_image:
        // An empty or missing token means nobody is signed in, so login opens instead of the
        // create screen.
        if (TextUtils.isEmpty(application.preferences.getString("token", ""))) {
          startActivity(new Intent(activity, Login2Activity.class));
        } else {
          startActivity(new Intent(activity, CreateCircleActivity.class));
        }
        break;
      case R.id.fragment_circle_square_personal_layout:
        if (TextUtils.isEmpty(LocalApplication.getInstance().preferences.getString("token", ""))) {
          startActivity(new Intent(activity, Login2Activity.class));
        } else {
          Intent personalIntent = new Intent(activity, PersonalMainPageActivity.class);
          // The personal page gets the stored uid, or "0" when none is saved.
          personalIntent.putExtra("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
          startActivity(personalIntent);
        }
        break;
    }
  }

  //设置pagerAdapter
  private void setupViewPager() {
    fragments.add(CircleSquareFragment.newInstance(0));
    fragments.add(CircleSquareFragment.newInstance(1));
    // The cast requires the host activity to be a BaseFragmentActivity. The adapter receives this
    // same list object, not a copy.
    pagerAdapter = new CirclePagerAdapter(((BaseFragmentActivity) activity).getSupportFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @SuppressWarnings("deprecation")
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
        // With two pages, position stays 0 during any drag between them, and the offset runs from
        // 0 toward 1 as page 1 comes in. For example, with tabWidth 400px, starting from page 0 at
        // offset 0.5 gives a margin of 0.5*200 + 0*200 = 100.
        if (currentPage == 0 && position == 0) {
          l.leftMargin = (int) (positionOffset * (tabWidth * 1.0 / 2) + currentPage * (tabWidth / 2));
        } else if (currentPage == 1 && position == 0) {
          l.leftMargin = (int) (-(1 - positionOffset) * (tabWidth * 1.0 / 2) + currentPage * (tabWidth / 2));
        }
        // Setting the params back makes the new margin take effect.
        tabIndicator.setLayoutParams(l);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @SuppressWarnings("deprecation")
      @Override
      public void onPageSelected(int position) {
        // The active header gets red fake-bold text and the other gets plain black_1 text.
        switch (position) {
          case 0:
            squareText.setTextColor(activity.getResources()
              .getColor(R.color.red));
            squareText.getPaint().setFakeBoldText(true);
            selectedText.setTextColor(activity.getResources().getColor(
              R.color.black_1));
            selectedText.getPaint().setFakeBoldText(false);
            break;
          case 1:
            squareText.setTextColor(activity.getResources().getColor(
              R.color.black_1));
            squareText.getPaint().setFakeBoldText(false);
            selectedText.setTextColor(activity.getResources().getColor(
              R.color.red));
            selectedText.getPaint().setFakeBoldText(true);
            break;
          default:
            break;
        }
        // Updated after restyling so later scroll callbacks measure from the newly selected page.
        currentPage = position;
      }
    });
  }

  // 注册登陆成功广播接收器
  private void registerLoginReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("auth_login_status_success");
    // The highest priority puts this receiver first when the action arrives as an ordered
    // broadcast.
    intentFilter.setPriority(Integer.MAX_VALUE);
    activity.registerReceiver(loginStatusReceiver, intentFilter);
  }

  // 反注册登陆成功广播接收器
  private void unregisterLoginReceiver() {
    if (loginStatusReceiver != null) {
      activity.unregisterReceiver(loginStatusReceiver);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration made in onCreateView.
    unregisterLoginReceiver();
  }

  /**
   * recever登陆成功后做的事情
   */
  private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The filter holds only this action. On a match, the avatar is reloaded from the stored
      // headUrl preference.
      if (action.equals("auth_login_status_success")) {
        //修改头像
        ImageDisplayUtils.displayAvatar(personalHead, application.preferences.getString("headUrl", ""));
      }
    }
  };
}
