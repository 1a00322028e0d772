/*
 * An auto-rotating banner. setData builds one indicator dot per item and installs a
 * BannerPagerAdapter whose pages cycle through the items without end. It then starts a handler
 * that moves forward one page every 3000 ms. Touching the pager stops the rotation and lifting the
 * finger restarts it; attaching to and detaching from the window also start and stop it.
 * BannerPageChangeListener turns the selected page into an item index and updates the title, the
 * ad label and the dots. Image loading and clicks go to the caller's BannerListener. Only the
 * AttributeSet constructor inflates the layout, so setData needs an instance built that way.
 */
package com.norvitix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NewsListItem;

import java.util.ArrayList;

/**
 * 自动轮播的新闻横幅
 */

public class MyViewPagerBanners extends LinearLayout {

    private ViewPager viewPager = null;

    private ImageView dotView = null;
    private ImageView[] dotViews = null;

    private int currentIndex = 0;
    private ViewGroup dotContainer;

    private ArrayList<NewsListItem> items;
    private Context context;

    /**
     * Item count from the last setData; the handler and the page listener use it to turn pager
     * positions into item indexes.
     */
    int itemCount;
    private float density;

    private RelativeLayout bottomLayout;

    private TextView descView;

    private TextView adView;

    private BannerPagerAdapter pagerAdapter;

    /**
     * Message 1 moves forward one page; handling it posts the next message 3000 ms later, so a
     * single chain keeps running until stopAutoScroll removes it.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    int count = itemCount;
                    int position = viewPager.getCurrentItem();
                    // Wraps to page 0 only when the next page equals itemCount. Since setData
                    // starts at itemCount * 11, for example page 33 with 3 items, the pager
                    // normally just keeps counting up: 33, 34, 35.
                    if (position + 1 == count)
                        position = 0;
                    else
                        position++;
                    viewPager.setCurrentItem(position, true);
                    sendEmptyMessageDelayed(1, 3000);
                    break;
            }
        }
    };

    /**
     * Inflates no layout, so the view fields stay null and setData cannot be used on an instance
     * built this way.
     */
    public MyViewPagerBanners(Context context) {
        super(context);
    }


    @SuppressLint("ClickableViewAccessibility")
    public MyViewPagerBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Pixels per dp, used in setData for the dot padding.
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
        viewPager = (ViewPager) findViewById(R.id.adv_pager);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        viewPager.setOnPageChangeListener(new BannerPageChangeListener());
        // 每次触摸view的时候 就重新开始轮播广告
        viewPager.setOnTouchListener(new OnTouchListener() {

            // ACTION_UP and CANCEL restart the rotation. Every other action, including DOWN and
            // MOVE, stops it. Returning false lets ViewPager still handle the swipe.
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startAutoScroll();
                        break;

                    default:
                        stopAutoScroll();
                        break;
                }
                return false;
            }
        });
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
        descView = (TextView) findViewById(R.id.important_news_desc);
        adView = (TextView) findViewById(R.id.important_news_ad);
    }


    /**
     * Supplies the pager with an almost endless run of pages that repeat the items, reusing the
     * image views that destroyItem gives back.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ImageView> recycledViews;
        private ArrayList<NewsListItem> items = new ArrayList<NewsListItem>();
        private BannerListener listener;

        public BannerPagerAdapter(Context context, ArrayList<NewsListItem> urls,
                                  BannerListener listener) {
            this.context = context;
            this.items = urls;
            this.listener = listener;
            recycledViews = new ArrayList<ImageView>();
        }

        public int getCount() {
            // With zero or one item the real count is returned, so a single banner can't be
            // swiped; with more, the count is Integer.MAX_VALUE, so swiping never reaches an end.
            return items.size() <= 1 ?items.size()  : Integer.MAX_VALUE;

        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public Object instantiateItem(ViewGroup view, final int position) {
            // Pages repeat the items: with 3 items, position 35 shows item 2.
            final NewsListItem item = items.get(position % items.size());
            final String url = item.getCover_image();
            ImageView imgView;
            // Reuses a view given back by destroyItem when one is there; otherwise it makes a new
            // full-size, stretched ImageView.
            if (recycledViews.isEmpty()) {
                imgView = new ImageView(this.context);
                imgView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imgView = recycledViews.remove(0);
            }
            // Passes on the raw pager position, which can be far above the item count, so the
            // listener has to reduce it itself.
            imgView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, v);
                }
            });
            // The shown item is kept in the tag, so a click handler can read it back from the
            // view.
            imgView.setTag(item);

            view.addView(imgView);

            // Called on every instantiate, so a recycled view gets the image of its new item.
            listener.loadImage(url, imgView);
            return imgView;
        }

        public void destroyItem(ViewGroup view, int position, Object object) {
            ImageView img = (ImageView) object;
            view.removeView(img);
            // The removed view goes into the pool for the next instantiateItem.
            recycledViews.add(img);

        }
    }

    /**
     * 数据变化时 重新添加相应的view
     */
    public void setData(ArrayList<NewsListItem> items, final BannerListener listener) {
        // Clears the dots from an earlier call, so calling setData again doesn't add duplicates.
        dotContainer.removeAllViews();
        this.items = items;
        itemCount = items.size();
        dotViews = new ImageView[itemCount];
        for (int i = 0; i < itemCount; i++) {
            dotView = new ImageView(context);
            int pad = (int) (density * 20 + 0.5f);
            // Five dp rounded to pixels: at density 2.0 this is 10.5, truncated to 10.
            int padd = (int) (density * 5 + 0.5f);
            // Dots are 6 x screenDensity pixels square with 3 x screenDensity margins, truncated;
            // at 3.0 that gives 18px dots with 9px margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (LocalApplication.getInstance().screenDensity * 6), (int) (LocalApplication.getInstance().screenDensity * 6));
            lp.leftMargin = (int) (LocalApplication.getInstance().screenDensity * 3);
            lp.rightMargin = (int) (LocalApplication.getInstance().screenDensity * 3);
            dotView.setPadding(padd, padd, padd, padd);
            dotView.setLayoutParams(lp);
            dotViews[i] = dotView;

            // The first dot starts out selected, to match item 0, which is shown below.
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.icon_dot_select);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.icon_dot_alpha);
            }

            // A single item gets no visible dot, but dotViews is still filled, so onPageSelected
            // can index it.
            if (items.size() > 1)
                dotContainer.addView(dotViews[i]);
        }
        pagerAdapter = new BannerPagerAdapter(context, items, listener);
        viewPager.setAdapter(pagerAdapter);
        if (items.size() > 0) {
            // Starts far from page 0 so the user can also swipe backward: 3 items give page 33,
            // and 33 % 3 = 0 shows item 0.
            viewPager.setCurrentItem(items.size() + items.size() * 10);
            descView.setText(items.get(0).getTitle());
            // set_type 3 shows the ad label; the null check comes first because comparing a null
            // Integer with 3 would throw.
            if (items.get(0).getSet_type() != null && items.get(0).getSet_type() == 3) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
        // Runs even when items is empty.
        startAutoScroll();
    }

    private final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (state == 0 && state == 1) {
                    if (viewPager.getCurrentItem() == itemCount - 1) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(itemCount);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pager positions from itemCount on are reduced modulo itemCount to an item index. For example,
            // with 3 items, position 34 becomes 1.
            if (position >= itemCount) {
                position = position % itemCount;
            }
            // The title and ad label follow the same rule as in setData for item 0.
            descView.setText(items.get(position).getTitle());
            if (items.get(position).getSet_type() != null && items.get(position).getSet_type() == 3) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
            // Marks the current dot, then resets every other one, so exactly one dot is selected.
            dotViews[position].setBackgroundResource(R.drawable.icon_dot_select);
            for (int i = 0; i < dotViews.length; i++) {
                if (position != i)
                    dotViews[i].setBackgroundResource(R.drawable.icon_dot_alpha);
            }
        }
    }

    private void startAutoScroll() {
        // Removing pending messages first keeps a single rotation chain, however often this is
        // called.
        stopAutoScroll();
        autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
    }

    private void stopAutoScroll() {
        autoScrollHandler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // items is set only by setData, so reattaching restarts the rotation only once data
        // exists.
        if (items != null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Implemented by the caller: loadImage fills each page's ImageView from the item's cover image
     * URL, and onItemClick receives the raw pager position and the clicked view.
     */
    public interface BannerListener {
        public void loadImage(String url, ImageView imageView);

        public void onItemClick(int position, View view);
    }

}
