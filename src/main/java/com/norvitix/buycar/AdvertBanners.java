/*
 * Shows a swiping strip of advert images with one indicator dot per advert, and moves it forward
 * on a timer. showAdverts builds the dots and a BannerPagerAdapter, jumps to a middle page and
 * starts a Handler that moves one page every interval milliseconds. Touches, window attach and
 * window detach start or stop that same message. The adapter reports a near-endless page count and
 * maps each page to an advert by remainder, reusing removed ImageViews, while BannerCallback
 * supplies image loading and click handling. BannerPageChangeListener keeps the dots in step with
 * the selected page.
 */
package com.norvitix.buycar;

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
import com.norvitix.entity.Advert;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告根条
 */
public class AdvertBanners extends LinearLayout {

    private Context context;
    private ViewPager viewPager = null;
    private ImageView dotView = null;
    private TextView importantNewsDesc;
    private TextView importantNewsAd;
    private ViewGroup dotContainer;
    /**
     * One dot per advert. The array is filled even when a single advert leaves the dot row empty,
     * so onPageSelected can always index it by advert position.
     */
    private ImageView[] dots = null;
    private float density;
    private List<Advert> adverts;

    private BannerPagerAdapter pagerAdapter;

    /**
     * Advert count from the last showAdverts call; the page listener and the timer use it to turn
     * page numbers into advert positions.
     */
    int adCount;
    private int currentIndex = 0;// 记录当前的广告
    /**
     * Delay in milliseconds before each automatic page change, used for both the first message and
     * every later one.
     */
    private int interval = 5 * 1000;

    /**
     * Unlike the two-argument constructor, this one inflates no layout and looks up no views.
     */
    public AdvertBanners(Context context) {
        super(context);
    }

    /**
     * Inflates ad_circle_view into this layout and wires the pager's page and touch listeners;
     * density is kept to turn dp sizes into pixels for the dots.
     */
    public AdvertBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater.from(context).inflate(R.layout.ad_circle_view, this);
        viewPager = (ViewPager) findViewById(R.id.adv_pager);
        viewPager.setOnPageChangeListener(new BannerPageChangeListener());
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            // Any touch event other than ACTION_UP or ACTION_CANCEL cancels the pending page
            // change, and lifting the finger or a cancelled gesture starts a fresh 5 second
            // countdown. Returning false lets the ViewPager still handle the swipe.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 开始轮播
                        startAutoScroll();
                        break;
                    default:
                        // 停止轮播
                        stopAutoScroll();
                        break;
                }
                return false;
            }
        });
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
        importantNewsDesc = (TextView) findViewById(R.id.important_news_desc);
        importantNewsAd = (TextView) findViewById(R.id.important_news_ad);
    }

    /**
     * 隐藏底部描述栏
     */
    public void hideBottomBar() {
        // Removes the description row from the layout entirely and gives the outer bottom
        // container the float_transparent colour.
        findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        findViewById(R.id.lay_bottom_out).setBackgroundColor(getResources().getColor(R.color.float_transparent));
    }

    /**
     * 设置广告数据
     *
     * @param advertList      广告列表
     */
    public void showAdverts(List<Advert> advertList, final BannerCallback callback) {
        // Clearing the dots left by an earlier call keeps repeated calls from stacking them.
        dotContainer.removeAllViews();
        this.adverts = advertList;
        adCount = advertList.size();
        dots = new ImageView[adCount];
        for (int i = 0; i < adCount; i++) {
            dotView = new ImageView(context);
            // The + 0.5f rounds to the nearest pixel; at density 2, 5dp gives (int) 10.5 = 10
            // pixels of padding.
            int padding = (int) (density * 20 + 0.5f);
            int padding1 = (int) (density * 5 + 0.5f);
            // 设置大小点的间距
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (LocalApplication.getInstance().screenDensity * 6),
                    (int) (LocalApplication.getInstance().screenDensity * 6));
            // Each dot is 6 × screenDensity pixels square with 3 × screenDensity on each side; at
            // screenDensity 3 that is an 18-pixel dot with 9-pixel margins.
            params.leftMargin = (int) (LocalApplication.getInstance().screenDensity * 3);
            params.rightMargin = (int) (LocalApplication.getInstance().screenDensity * 3);
            dotView.setPadding(padding1, padding1, padding1, padding1);
            dotView.setLayoutParams(params);
            dots[i] = dotView;
            // The first dot starts selected because the pager opens on a page whose remainder is
            // 0.
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.icon_dot_select);
            } else {
                dots[i].setBackgroundResource(R.drawable.icon_dot_alpha);
            }
            // With a single advert the dot row stays empty.
            if (advertList.size() > 1) {
                dotContainer.addView(dots[i]);
            }
        }

        // An empty list sets no adapter, so the pager keeps the adapter it had before.
        if (advertList.size() > 0) {
            pagerAdapter = new BannerPagerAdapter(context, advertList, callback);
            viewPager.setAdapter(pagerAdapter);
        }
        // Starting at 11 times the advert count lands on advert 0 with many pages on both sides to
        // swipe; for 4 adverts the pager opens at page 44, and 44 % 4 = 0. A single advert stays
        // on the one page its count allows.
        if (adCount != 1) {
            viewPager.setCurrentItem(advertList.size() + advertList.size() * 10);
        }
        startAutoScroll();
    }

    /**
     * 开始轮播图切换
     */
    private void startAutoScroll() {
        // Clearing any queued message first keeps at most one page change pending, so repeated
        // calls from touches or attach do not speed up the rotation.
        stopAutoScroll();
        handler.sendEmptyMessageDelayed(1, interval);
    }

    /**
     * 停止轮播图切换
     */
    private void stopAutoScroll() {
        // Removes every queued message with what = 1, the only code handleMessage acts on.
        handler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only once adverts were shown; before that the pager has no adapter to move.
        if (adverts != null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detach keeps the handler from moving a pager that is off screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Gives the pager one ImageView per page. Page positions map to adverts by remainder, and
     * views removed in destroyItem are pooled and reused by the next instantiateItem.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private Context context;
        private List<Advert> adverts = new ArrayList<>();
        private ArrayList<ImageView> recycledViews;
        private BannerCallback callback;

        BannerPagerAdapter(Context context, List<Advert> adverts, BannerCallback callback) {
            this.context = context;
            this.adverts = adverts;
            this.callback = callback;
            this.recycledViews = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // One advert gives one fixed page. Any other size reports Integer.MAX_VALUE, so the
            // strip can be swiped almost without end in both directions from the middle start
            // page.
            if (adverts.size() == 1) {
                return adverts.size();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Page 45 with 4 adverts gives 45 % 4 = 1, the second advert.
            int x = position % adverts.size();
            final Advert advert = adverts.get(x);
            String imageUrl = advert.cover_image;

            ImageView imageView;
            // New views are made only when the pool is empty; a reused view keeps its layout
            // params and FIT_XY scale type.
            if (recycledViews.isEmpty()) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = recycledViews.remove(0);
            }

            // The listener and tag are set again each time, because a reused view would otherwise
            // report the advert it showed before.
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The callback receives the advert's index in the list, not the raw page
                    // number.
                    callback.onItemClick(position % adverts.size(), v);
                }
            });
            imageView.setTag(advert);
            view.addView(imageView);
            // Image loading is left to the caller and runs on every instantiation, reused views
            // included.
            callback.loadImage(imageUrl, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            // The removed view goes into the pool for the next page.
            recycledViews.add(imageView);
        }
    }

    private final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == 0 && state == 1) {
                if (viewPager.getCurrentItem() == (adCount - 1)) {
                    viewPager.setCurrentItem(0);
                } else if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(adCount);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Page numbers above 2 are reduced by remainder to an advert position; for 4 adverts,
            // page 46 becomes 2, which lights dot 2 and clears the other three.
            if (position > 2 && adCount != 0) {
                position = position % adCount;
            }
            // The bound check stops a page number past the last dot from indexing outside the
            // array.
            if (position < dots.length) {
                dots[position].setBackgroundResource(R.drawable.icon_dot_select);
            }
            for (int i = 0; i < dots.length; i++) {
                if (position != i) {
                    dots[i].setBackgroundResource(R.drawable.icon_dot_alpha);
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds this view, so its messages run on that thread
     * and touch the pager there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 切换广告
                    int x = viewPager.getCurrentItem();
                    // Moves to the next page, or to page 0 when the current page is adCount - 1;
                    // with 4 adverts, page 44 goes to 45 and page 3 goes to 0. Sending the next
                    // message here keeps the rotation going until stopAutoScroll removes it.
                    if (x + 1 == adCount) {
                        x = 0;
                    } else {
                        x += 1;
                    }
                    viewPager.setCurrentItem(x, true);
                    sendEmptyMessageDelayed(1, interval);
                    break;
            }
        }
    };

    /**
     * Returns the bottom container that hideBottomBar makes transparent; the cast requires
     * lay_bottom_out to be a RelativeLayout in the layout.
     */
    public RelativeLayout getView() {
        return (RelativeLayout) findViewById(R.id.lay_bottom_out);
    }

    /**
     * Passed to showAdverts and kept by the adapter. loadImage fills each page's ImageView from
     * the advert's cover_image URL, and onItemClick gets the tapped advert's index in the list.
     */
    public interface BannerCallback {
        void onItemClick(int position, View v);

        void loadImage(String url, ImageView imageView);
    }
}
