/*
 * Shows a swipeable full-screen gallery of the images passed in the intent extras "title" and
 * "datas". showPictures attaches a pager adapter that inflates a zoomable PhotoView for each page
 * and loads it through CacheManager. It also attaches a page listener that keeps currentIndex and
 * an "n/total title" caption in step. Tapping a photo hides or shows the top and bottom bars. The
 * download button starts a thread that fetches the current image over HTTP into appDir/download
 * and reports the result to the UI thread through downloadHandler.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.CacheManager;
import com.norvitix.entity.ImageItem;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StorageUtil;
import com.norvitix.view.photoview.HackyViewPager;
import com.norvitix.view.photoview.PhotoView;
import com.norvitix.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsPictureActivity extends BaseFragmentActivity {

	HackyViewPager picturePager;
	LinearLayout topLayout;
	LinearLayout bottomLayout;
	LinearLayout backLayout;
	LinearLayout downloadLayout;
	TextView titleView;
	TextView bigTitleView;
	private String title;
	private List<ImageItem> images;
	/**
	 * PageTitleListener writes this index and onClick reads it to choose which image to download.
	 * It starts at 0 to match setCurrentItem(0).
	 */
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_picture_big_main);
		initViews();
		title = getIntent().getExtras().getString("title");
		images = (List<ImageItem>) getIntent().getExtras().get("datas");
		// With a null or empty list, the pager gets no adapter and only the title text is set.
		if (ListUtil.isNotEmpty(images)) {
			showPictures();
		}
		titleView.setText(title);

	}

	private void initViews() {
		topLayout = (LinearLayout) findViewById(R.id.car_picture_llyt_top);
		bottomLayout = (LinearLayout) findViewById(R.id.car_picture_llyt_bottom);
		backLayout = (LinearLayout) findViewById(R.id.car_picture_llyt_back);
		backLayout.setOnClickListener(this);
		downloadLayout = (LinearLayout) findViewById(R.id.car_picture_llyt_download);
		downloadLayout.setOnClickListener(this);
		picturePager = (HackyViewPager) findViewById(R.id.car_picture_vp);
		titleView = (TextView) findViewById(R.id.car_picture_tv_title);
		bigTitleView = (TextView) findViewById(R.id.car_picture_tv_big);
	}

	/**
	 * Reads index 0, so images must not be empty; onCreate checks this before calling it.
	 */
	public void showPictures() {

		bigTitleView.setText(images.get(0).getTitle());
		picturePager.setAdapter(new ImagePagerAdapter(topLayout, bottomLayout));
		picturePager.setCurrentItem(0);
		picturePager.setOnPageChangeListener(new PageTitleListener(bigTitleView));

		// For five images with the first titled "A", the caption becomes "1/5 A".
		String t = "1/" + images.size() + " " + images.get(0).getTitle();
		bigTitleView.setText(t);
	}

	/**
	 * controlsVisible is a single field on the adapter, so every page shares one visibility state
	 * and a tap on any page flips the same flag.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		boolean controlsVisible = true;
		LinearLayout topLayout;
		LinearLayout bottomLayout;

		public ImagePagerAdapter(LinearLayout topLayout, LinearLayout bottomLayout) {
			this.topLayout = topLayout;
			this.bottomLayout = bottomLayout;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View v = getLayoutInflater().inflate(R.layout.car_picture_big_item, null);
			PhotoView image = (PhotoView) v.findViewById(R.id.car_picture_iv_item);
			image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					// Each tap flips both bars together. GONE removes them from the layout rather
					// than only hiding them.
					if (!controlsVisible) {
						topLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.VISIBLE);
						controlsVisible = true;
					} else {
						topLayout.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
						controlsVisible = false;
					}
				}
			});
			image.setTag(images.get(position).getUrl());
			// 本地的cache，加载图片
			CacheManager.getInstance(NewsPictureActivity.this).displayImage(v, image, images.get(position).getUrl(), LocalApplication.getInstance().screenWidth, 0);
			// The inflated root view itself is returned as the page key. That is why
			// isViewFromObject compares by identity and destroyItem casts the object back to a
			// View to remove it.
			view.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class PageTitleListener implements ViewPager.OnPageChangeListener {

		TextView titleView;

		public PageTitleListener(TextView titleView) {
			this.titleView = titleView;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// pos is zero-based and the caption adds 1, so selecting pos 2 of 5 images shows "3/5"
			// followed by that image's title.
			currentIndex = pos;
			String t = "";
			t = (pos + 1) + "/" + images.size() + " " + images.get(pos).getTitle();
			titleView.setText(t);
		}

	}

	/**
	 * The pattern yields a 14-digit timestamp with one-second resolution plus ".jpg". Two
	 * downloads in the same second therefore map to the same file name.
	 */
	private String createFileName() {
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		fileName = fileName + ".jpg";
		return fileName;
	}

	/**
	 * The url field must be set before run is called; downloadPicture sets it in an instance
	 * initializer of an anonymous subclass.
	 */
	class InternalRunnable implements Runnable {

		String url;

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			File outFile = null;
			// done becomes true only after both streams are closed without an exception. The
			// finally block uses it to decide between keeping the file and cleaning up.
			boolean done = false;
			try {
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setRequestProperty("Charset", "UTF-8");
				is = conn.getInputStream();
				File file = new File(LocalApplication.appDir, "/download");
				if (!file.exists()) {
					file.mkdirs();
				}
				String fileName = createFileName();
				outFile = new File(LocalApplication.appDir + "/download/" + fileName);
				fos = new FileOutputStream(outFile);
				// The loop copies until read returns -1 at end of stream, writing only the bytes
				// actually read in each pass.
				byte[] buffer = new byte[10];
				int length = -1;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fos.close();
				is.close();
				done = true;
				// The message is sent from the worker thread. downloadHandler is created with the
				// activity, so its toast runs on the main thread.
				NewsPictureActivity.this.downloadHandler.sendEmptyMessage(1);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// These close the streams again on exception paths, where the closes inside the
				// try were skipped.
				StorageUtil.closeQuietly(fos);
				StorageUtil.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
				// On any path that did not reach done = true, the partial file is deleted and -1
				// is sent. Each run therefore sends exactly one of 1 or -1.
				if (!done) {
					if (outFile != null) {
						outFile.delete();
					}
					NewsPictureActivity.this.downloadHandler.sendEmptyMessage(-1);
				}
			}
		}
	}

	private void downloadPicture(final String imageUrl) {
		// The initializer block assigns url when the runnable is constructed, before the thread
		// starts.
		Thread t = new Thread(new InternalRunnable() {
			{
				super.url = imageUrl;
			}
		});
		t.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(NewsPictureActivity.this, "下载图片成功，图片保存路径/norvitix/download", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(NewsPictureActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_picture_llyt_back:
			finish();
			break;
		case R.id.car_picture_llyt_download:
			Toast.makeText(this, "开始下载图片", Toast.LENGTH_SHORT).show();
			// Downloads the image on the page currently shown, as tracked by currentIndex.
			downloadPicture(images.get(this.currentIndex).getUrl());
			break;
		}
	}

}
