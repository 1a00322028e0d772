/*
 * Static helpers that load an image URL into an ImageView through the shared Universal Image
 * Loader instance, differing only in the DisplayImageOptions they build. Each display variant
 * caches in memory and on disk. Each shows a placeholder while loading, for an empty URL and on
 * failure: a flat color for most, a drawable resource for the avatar and car variants. Variants
 * differ in displayer (circle or rounded corners), scale type, bitmap config and EXIF handling.
 * recycleBitmap frees the bitmap a view currently holds.
 */
package com.norvitix.util.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 显示不同风格的图片 高、中、底图质； 带listener及带progressListener的；
 */
public class ImageDisplayUtils {
    /**
     * 头像使用
     */
    public static void displayAvatar(ImageView imgPic, String imgUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Circle crop via CircleBitmapDisplayer with no border. The displayer applies only to the
        // loaded bitmap, so the default avatar placeholder is shown uncropped.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_avatar)
                .showImageForEmptyUri(R.drawable.default_user_avatar)
                .showImageOnFail(R.drawable.default_user_avatar)

                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer()).build();
        imageLoader.displayImage(imgUrl, imgPic, options);
    }

    public static void displayLowQuality(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, halving
        // memory. EXIF orientation is ignored, and the view is not reset before loading. Each call
        // builds fresh options and parses the color string anew.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(url, img, options);
    }

    public static void displayUnscaled(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // NONE_SAFE keeps the image at its original size and only downsamples when it would be too
        // large for the loader to decode.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true)
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE_SAFE).build();
        imageLoader.displayImage(url, img, options);
    }

    public static void displayRoundedWithListener(ImageView img, String url, ImageLoadingListener imageLoadingListener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // RoundedBitmapDisplayer(0) gives square corners. The listener is handed straight to
        // displayImage for this one request.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        imageLoader.displayImage(url, img, options, imageLoadingListener);
    }

    public static void displayRounded(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Fixed corner radius of 4 pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(4)).build();
        imageLoader.displayImage(url, img, options);
    }

    public static void displayRoundedWithRadius(ImageView img, String url, int radius) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The caller's radius in pixels goes to RoundedBitmapDisplayer unchanged.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(radius)).build();
        imageLoader.displayImage(url, img, options);
    }

    public static void displayImage(ImageView img, String url) {
        // Delegates to displayUnscaled, so it also uses NONE_SAFE.
        displayUnscaled(img, url);
    }

    public static void displayImageSimple(ImageView imgPic, String imgUrl) {
        // Passes a null listener, so the load runs with no callbacks.
        displayWithListener(imgPic, imgUrl, null);
    }

    public static void displayWithListener(ImageView imgPic, String imgUrl, ImageLoadingListener imageLoadingListener) {
        // Passes a null progress listener.
        displayWithListeners(imgPic, imgUrl, imageLoadingListener, null);
    }

    public static void displayWithListeners(ImageView imgPic, String imgUrl,
                                            final ImageLoadingListener imageLoadingListener, ImageLoadingProgressListener progressListener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Leaves scale type and displayer at the builder's defaults. Unlike displayUnscaled, the
        // image is not held at its original size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true)
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .considerExifParams(true).build();
        imageLoader.displayImage(imgUrl, imgPic, options, imageLoadingListener, progressListener);
    }

    public static void displayDefault(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Same options as displayWithListeners, without listeners.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true).build();
        imageLoader.displayImage(url, img, options);
    }


    public static void displayLowQualityBasic(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Same options as displayLowQuality.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(url, img, options);
    }

    public static void displayLowQualityAlt(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Same options as displayLowQuality and displayLowQualityBasic.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(url, img, options);
    }

    /**
     * 图片回收
     *
     * @param imgPic
     */
    public static void recycleBitmap(ImageView imgPic) {
        // Recycles only a BitmapDrawable's bitmap. Other drawables, including the CircleDrawable
        // set by the circle displayer, are left alone. After recycling, the view needs a new
        // drawable before it draws again, since drawing a recycled bitmap throws.
        if (imgPic != null) {
            Drawable d = imgPic.getDrawable();
            if (d != null && d instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                // The isRecycled check makes a second call on the same view do nothing.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }

    // display no car images
    public static void displayNoCarImage(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Same as displayUnscaled, but with the icon_nocarimg drawable as the placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_nocarimg)
                .showImageForEmptyUri(R.drawable.icon_nocarimg)
                .showImageOnFail(R.drawable.icon_nocarimg)
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE_SAFE).build();
        imageLoader.displayImage(url, img, options);
    }

    /**
     * 圆形头像
     *
     * @param imgPic
     * @param imgUrl
     */
    public static void displayTabAvatar(ImageView imgPic, String imgUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Same circle options as displayAvatar, with tab_por as the placeholder drawable.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tab_por)
                .showImageForEmptyUri(R.drawable.tab_por)
                .showImageOnFail(R.drawable.tab_por)
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        imageLoader.displayImage(imgUrl, imgPic, options);
    }

    public static void displayHeadAvatar(ImageView imgPic, String imgUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Combines rounded corners of radius 10 with NONE_SAFE scaling and the head_default
        // placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .imageScaleType(ImageScaleType.NONE_SAFE).build();
        imageLoader.displayImage(imgUrl, imgPic, options);
    }

    public static void displayUnscaledDefault(ImageView img, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Identical options to displayUnscaled.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .cacheInMemory(true)
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE_SAFE).build();
        imageLoader.displayImage(url, img, options);
    }

}
