/*
 * Auto-scrolling banner that shows one image per SaleRaffle in a ViewPager, with a row of
 * indicator dots under it. setRaffles builds the dots and an adapter that, for two or more items,
 * reports Integer.MAX_VALUE pages and maps each page to a raffle by position modulo the list size,
 * so swiping seems endless in both directions. Image loading and clicks are handed to the caller's
 * BannerCallback. A Handler advances the page every 3 seconds; touches, window attach and detach
 * start or stop that loop, and the page-change listener keeps the selected dot in step with the
 * shown raffle.
 */
package com.norvitix.view;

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
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.SaleRaffle;

import java.util.ArrayList;

/**
 * SaleRaffle的轮播广告.
 */
public class SaleViewPagerBanners extends LinearLayout {

    private ViewPager viewPager = null;
    private TextView importantNewsDesc;
    private TextView importantNewsAd;
    private ImageView indicator = null;
    private ViewGroup indicatorContainer;
    private ImageView[] indicators = null;
    private int currentPosition = 0;
    private Context context;
    private float density;
    private ArrayList<SaleRaffle> raffles;
    private BannerPagerAdapter adapter;

    public SaleViewPagerBanners(Context context) {
        super(context);
    }
    /**
     * Number of raffles, not the adapter's page count; the page listener and the scroll handler
     * reduce or compare ViewPager positions against it.
     */
    int pageCount;
    
    /**
     * Only this constructor inflates the layout and looks up the pager, dot container and text
     * views; the one-argument constructor leaves those fields null.
     */
    public SaleViewPagerBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Screen density converts the dp sizes in setRaffles into pixels.
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
        viewPager = (ViewPager) findViewById(R.id.adv_pager);
        viewPager.setOnPageChangeListener(new BannerPageChangeListener());
        // Any touch other than lifting the finger pauses auto scroll, and lifting (or a cancelled
        // gesture) restarts the 3 s countdown. Returning false leaves the swipe itself to the
        // ViewPager.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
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
        indicatorContainer = (ViewGroup) findViewById(R.id.viewGroup);
        importantNewsDesc = (TextView) findViewById(R.id.important_news_desc);
        importantNewsAd = (TextView) findViewById(R.id.important_news_ad);
    }

    /**
     * 隐藏底部栏.
     */
    public void hideBottomBar() {
        findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        findViewById(R.id.lay_bottom_out).setBackgroundColor(getResources().getColor(R.color.float_transparent));
    }

    public void setRaffles(ArrayList<SaleRaffle> raffles, BannerCallback callback) {
        // Clearing the old dots first lets setRaffles be called again with a new list without
        // stacking indicators.
        indicatorContainer.removeAllViews();
        this.raffles = raffles;
        pageCount = raffles.size();
        indicators = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // 创建一个指示点ImageView, 设置边距和内边距, 并放入到数组中.
            indicator = new ImageView(context);
            // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 5 dp gives
            // 7.5 + 0.5 = 8 px.
            int padding = (int) (density * 5 + 0.5f);
            int width = (int) (density * 20 + 0.5f);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels and are not scaled by density.
            params.leftMargin = 10;
            params.rightMargin = 10;
            indicator.setPadding(padding, padding, padding, padding);
            indicator.setLayoutParams(params);
            indicators[i] = indicator;

            // 这里是初始化新建的ImageView设置选中效果时的代码
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_select);
            } else {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_unselect);
            }
            indicatorContainer.addView(indicators[i]);
        }

        adapter = new BannerPagerAdapter(context, raffles, callback);
        viewPager.setAdapter(adapter);

        if (pageCount != 1) {
            // Starting at eleven times the list size lands on raffle 0 (3 raffles: item 33, and 33
            // % 3 = 0) with many pages on either side, so the user can swipe backwards at once; a
            // single raffle stays at item 0 because the adapter then reports one page.
            viewPager.setCurrentItem(raffles.size() + raffles.size() * 10);
        }
        // startAutoScroll clears any pending tick first, so repeated calls leave a single 3 s
        // timer.
        startAutoScroll();
    }
    
    private class BannerPagerAdapter extends PagerAdapter {
        private ArrayList<SaleRaffle> raffles = new ArrayList<SaleRaffle>();
        private Context context;
        private BannerCallback listener;

        /**
         * Views removed in destroyItem are kept here and reused by instantiateItem, so paging
         * through the huge virtual range reuses a few ImageViews instead of creating one per page.
         */
        private ArrayList<ImageView> recycledViews;

        public BannerPagerAdapter(Context context, ArrayList<SaleRaffle> raffles, BannerCallback listener) {
            this.context = context;
            this.raffles = raffles;
            this.listener = listener;
            recycledViews = new ArrayList<ImageView>();
        }

        /**
         * With zero or one raffle the real size is returned, so a single banner cannot be swiped;
         * otherwise Integer.MAX_VALUE pages put the edges out of reach in practice.
         */
        @Override
        public int getCount() {
            // 设置成最大，使用户看不到边界
            return raffles.size() <= 1 ? raffles.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The virtual position maps back to a raffle by modulo, e.g. page 34 with 3 raffles
            // shows raffle 1.
            final SaleRaffle raffle = raffles.get(position % raffles.size());
            String image = raffle.image;
            ImageView view;
            if (recycledViews.isEmpty()) {
                view = new ImageView(context);
                view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                view = recycledViews.remove(0);
            }
            // A recycled view still carries its old listener, so a new one is set each time to
            // report this page's index, reduced modulo the list size like the raffle lookup.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    listener.onItemClick(position % raffles.size(), v);
                }
            });
            view.setTag(raffle);
            container.addView(view);
            // loadImage runs after the view is attached; a recycled view keeps the image it last
            // showed until loadImage sets a new one.
            listener.loadImage(image, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
            recycledViews.add(view);
        }
    }

    private final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (ViewPager.SCROLL_STATE_IDLE == arg0 && arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                if (viewPager.getCurrentItem() == pageCount - 1) {
                    viewPager.setCurrentItem(0);
                } else if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(pageCount);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position >= pageCount) {
                // Dots are indexed by raffle, so the large virtual position is reduced modulo
                // pageCount, e.g. position 35 with 3 raffles selects dot 2.
                position = position % pageCount;
            }
            // The chosen dot is marked and every other dot reset, so exactly one dot shows as
            // selected.
            indicators[position].setBackgroundResource(R.drawable.page_indicator_select);
            for (int i = 0; i < indicators.length; i++) {
                if (position != i) {
                    indicators[i].setBackgroundResource(R.drawable.page_indicator_unselect);
                }
            }
        }
    }


    /**
     * The Handler uses the Looper of the thread that constructs this view, and message 1 is the
     * auto-scroll tick.
     */
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                int viewpagerSize = pageCount;
                int currentItem = viewPager.getCurrentItem();
                // Wraps to the first page only when the current item is the last raffle index;
                // with one raffle, item 0 becomes -1 and then 0 again, so the pager stays put
                // while the tick keeps repeating.
                if (currentItem + 1 == viewpagerSize) {
                    currentItem = -1;
                }
                viewPager.setCurrentItem(currentItem + 1, true);
                // Each tick queues the next, so scrolling continues every 3000 ms until
                // stopAutoScroll removes the pending message.
                scrollHandler.sendEmptyMessageDelayed(1, 3000L);
            default:
                break;
            }
        };
    };

    private void startAutoScroll() {
        stopAutoScroll();
        scrollHandler.sendEmptyMessageDelayed(1, 3000L);
    }

    private void stopAutoScroll() {
        scrollHandler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // raffles stays null until setRaffles runs, so attaching before any data does not start
        // ticking on an empty pager.
        if (raffles != null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick here keeps the handler from moving the pager while the view is
        // off the window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }



    /**
     * 设置轮播banner的回调接口.
     */
    public interface BannerCallback {

        /**
         * 为在adapter的{@link BannerPagerAdapter#instantiateItem(ViewGroup, int)}
         * 方法中创建出来的ImageView加载图片.
         * 
         * @param backgroundImage 图片地址
         * @param view 显示图片的ImageView
         */
        void loadImage(String backgroundImage, ImageView view);

        /**
         * banner被点击了. <br>
         * 点击后可以根据tag判断点击到了哪个banner.
         * 
         * @param index 被点击的banner的下标
         * @param v 被点击的View, 其tag为对应的SaleRaffle.
         */
        void onItemClick(int index, View v);
    }
}
