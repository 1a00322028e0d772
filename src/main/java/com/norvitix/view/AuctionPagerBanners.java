/*
 * Image carousel whose Handler advances the ViewPager every INTERVAL ms, wrapping from the last
 * page to the first. setImages builds the views, the dots and a new adapter, then restarts the
 * cycle. Attaching to a window restarts the cycle and detaching stops it. The adapter calls the
 * listener to load each image and to report clicks, so a non-null listener must be given.
 */
package com.norvitix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvitix.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：每 3 秒翻到下一张，最后一张后回到第一张；底部圆点标出当前页，点击图片交给
 * BannerListener。图片由调用方在 displayImage 里加载。
 */
public class AuctionPagerBanners extends FrameLayout {

	public interface BannerListener {
		void displayImage(String url, ImageView imageView);

		void onItemClick(int position, View view);
	}

	/**
	 * The only message type; removing it by this value stops the cycle.
	 */
	private static final int MSG_NEXT = 1;
	private static final long INTERVAL = 3000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private final List<String> images = new ArrayList<String>();
	private BannerListener listener;

	/**
	 * Bound to the Looper of the thread that creates the view, which is normally the main thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With 0 or 1 image, nothing is rescheduled and the cycle stops. With 3 images, pages
			// go 0, 1, 2 and back to 0.
			if (images.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size(), true);
				sendEmptyMessageDelayed(MSG_NEXT, INTERVAL);
			}
		}
	};

	public AuctionPagerBanners(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 建立翻页视图和圆点栏，第一次设置图片时也会自动调用 */
	public void init() {
		// Guard so repeated calls, including the one from setImages, build the child views only
		// once.
		if (viewPager != null) {
			return;
		}
		viewPager = new ViewPager(getContext());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(getContext());
		// 8 dp padding around the dot row, converted with the screen density.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		dotLayout.setPadding(pad, pad, pad, pad);
		addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Marks only the dot for the selected page; with a single image there are no dots,
				// so the loop does nothing.
				for (int i = 0; i < dotLayout.getChildCount(); i++) {
					dotLayout.getChildAt(i).setBackgroundResource(i == position ? R.drawable.icon_dot_select : R.drawable.icon_dot_alpha);
				}
			}
		});
	}

	public void setImages(List<String> urls, BannerListener listener) {
		// Called first so viewPager and dotLayout exist before they are used below.
		init();
		this.listener = listener;
		images.clear();
		// Copies the URLs into the view's own list; a null list throws here.
		images.addAll(urls);
		dotLayout.removeAllViews();
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		// Dots are drawn only when there is more than one image.
		for (int i = 0; images.size() > 1 && i < images.size(); i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(i == 0 ? R.drawable.icon_dot_select : R.drawable.icon_dot_alpha);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Each dot gets half its size as margin on both sides, so dots are one dot width
			// apart.
			lp.leftMargin = lp.rightMargin = size / 2;
			dotLayout.addView(dot, lp);
		}
		// A fresh adapter makes the pager rebuild its pages from the new list.
		viewPager.setAdapter(new ImagePagerAdapter());
		restartCycle();
	}

	public void setImageUrls(List<String> urls, BannerListener listener) {
		setImages(urls, listener);
	}

	private void restartCycle() {
		// Cancels any pending step first so only one timing chain runs.
		handler.removeMessages(MSG_NEXT);
		handler.sendEmptyMessageDelayed(MSG_NEXT, INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			restartCycle();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending step so the Handler does not keep turning pages of a detached view.
		handler.removeMessages(MSG_NEXT);
		super.onDetachedFromWindow();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(position, v);
				}
			});
			container.addView(imageView);
			listener.displayImage(images.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
