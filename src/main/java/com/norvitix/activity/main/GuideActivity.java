/*
 * Shows a five-page swipeable introduction. onCreate inflates the five page layouts, fills each
 * page's image with a bitmap from loadBitmap, and hands the pages in order to
 * GuideViewPagerAdapter. It then binds the circle indicator to the pager. Only the last page has
 * the start button, which opens MainActivity and closes this screen. onDestroy recycles the same
 * bitmaps through their image views, and onResume and onPause report page start and end to Baidu
 * StatService.
 */
package com.norvitix.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.GuideViewPagerAdapter;
import com.norvitix.util.ListUtil;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.indicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private GuideViewPagerAdapter pagerAdapter;
    /**
     * The order in which views are added here is the order of the pages in the pager, so the page
     * with the start button must be added last.
     */
    private List<View> pageViews = ListUtil.newArrayList();
    private CirclePageIndicator pageIndicator;
    private LinearLayout guideItem1, guideItem2, guideItem3, guideItem4;
    private FrameLayout guideItem5;
    private ImageView guideImage1, guideImage2, guideImage3, guideImage4, guideImage5;
    private TextView startButton;

    /**
     * The pages are inflated with no parent, and the annotation silences the lint warning about
     * passing null as the parent.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.guide_main);

        viewPager = (ViewPager) findViewById(R.id.guide_vp);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.guide_vp_indicator);

        // Each cast must match the root element of its layout: pages one to four are LinearLayouts
        // and page five is a FrameLayout, and a mismatch throws ClassCastException here.
        guideItem1 = (LinearLayout) getLayoutInflater().inflate(R.layout.guide_item1, null);
        guideItem2 = (LinearLayout) getLayoutInflater().inflate(R.layout.guide_item2, null);
        guideItem3 = (LinearLayout) getLayoutInflater().inflate(R.layout.guide_item3, null);
        guideItem4 = (LinearLayout) getLayoutInflater().inflate(R.layout.guide_item4, null);
        guideItem5 = (FrameLayout) getLayoutInflater().inflate(R.layout.guide_item5, null);

        guideImage1 = (ImageView) guideItem1.findViewById(R.id.guide_iv1);
        guideImage2 = (ImageView) guideItem2.findViewById(R.id.guide_iv2);
        guideImage3 = (ImageView) guideItem3.findViewById(R.id.guide_iv3);
        guideImage4 = (ImageView) guideItem4.findViewById(R.id.guide_iv4);
        guideImage5 = (ImageView) guideItem5.findViewById(R.id.guide_iv5);

        // Bitmaps are decoded by hand through loadBitmap instead of being set as resources, so
        // that they use the reduced RGB_565 format and can be recycled in onDestroy.
        guideImage1.setImageBitmap(loadBitmap(mContext, R.drawable.spalsh1));
        guideImage2.setImageBitmap(loadBitmap(mContext, R.drawable.spalsh2));
        guideImage3.setImageBitmap(loadBitmap(mContext, R.drawable.spalsh3));
        guideImage4.setImageBitmap(loadBitmap(mContext, R.drawable.spalsh4));
        guideImage5.setImageBitmap(loadBitmap(mContext, R.drawable.spalsh5));

        // The start button is looked up inside the fifth page's view rather than the activity
        // layout, because it exists only on that page.
        startButton = (TextView) guideItem5.findViewById(R.id.guide_btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                GuideActivity.this.startActivity(intent);
                // Finishing removes the guide from the back stack, so Back in MainActivity does
                // not return here.
                GuideActivity.this.finish();
            }
        });

        pageViews.add(guideItem1);
        pageViews.add(guideItem2);
        pageViews.add(guideItem3);
        pageViews.add(guideItem4);
        pageViews.add(guideItem5);

        pagerAdapter = new GuideViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // The indicator is bound after setAdapter, so the pager already holds its five pages when
        // the indicator attaches.
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * Opens the resource as a raw stream and decodes it at two bytes per pixel. For example, a
     * 1080x1920 image takes 4,147,200 bytes instead of the 8,294,400 bytes of ARGB_8888. The
     * purgeable and input-shareable flags are set as well, and the stream is closed in finally
     * even when decoding throws.
     */
    public Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // BitmapFactory returns null when the data cannot be decoded, and that null is
            // returned and passed to setImageBitmap as is.
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                // A failure to close is swallowed so that it cannot hide the decoded bitmap or an
                // earlier exception.
                is.close();
            } catch (IOException ignored) {
            }
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // The views are found again by id, giving the same image views held in the guideImage
        // fields, and recycled before super.onDestroy runs.
        ImageDisplayUtils.recycleBitmap((ImageView) guideItem1.findViewById(R.id.guide_iv1));
        ImageDisplayUtils.recycleBitmap((ImageView) guideItem2.findViewById(R.id.guide_iv2));
        ImageDisplayUtils.recycleBitmap((ImageView) guideItem3.findViewById(R.id.guide_iv3));
        ImageDisplayUtils.recycleBitmap((ImageView) guideItem4.findViewById(R.id.guide_iv4));
        ImageDisplayUtils.recycleBitmap((ImageView) guideItem5.findViewById(R.id.guide_iv5));
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        // Page start and end are reported under the same page name, so the statistics pair each
        // resume with the pause that follows.
        StatService.onPageStart(mContext, "引导页");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "引导页");
        super.onPause();
    }
}
