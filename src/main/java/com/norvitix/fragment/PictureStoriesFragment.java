package com.norvitix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.ShareImageAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.ImageScanDialog;
import com.norvitix.view.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;

public class PictureStoriesFragment extends BaseV4Fragment {

    private ImageView mImageView;
    private View rootView;
    private ImageClickListener listener;
    /**
     * Shared with the progress callback. initViews sets it to zero fraction digits, so a progress
     * of 31.25 is shown as "31".
     */
    NumberFormat percentFormat = NumberFormat.getInstance();
    private String imageUrl;
    private int imageIndex;
    private ProgressWheel loadingWheel;
    private TextView progressText;
    /**
     * The id, title and image are read only by the long-press dialog and the share intent built in
     * initViews.
     */
    private String pictureId;
    private String shareTitle;
    private String shareImage;

    /**
     * image_url, image_index, the id and the share fields go into the arguments Bundle, and
     * onCreate reads them back. The listener is set directly on the instance; after recreation it
     * is the host activity.
     */
    public static PictureStoriesFragment newInstance(String imageUrl, int imageIndex, String id, String shareTitle, String shareImage, ImageClickListener listener) {
        final PictureStoriesFragment fragment = new PictureStoriesFragment();

        final Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putInt("image_index", imageIndex);
        args.putString("picture_id", id);
        args.putString("share_title", shareTitle);
        args.putString("share_image", shareImage);

        // The fields are also set directly, so they hold values before onCreate runs. onCreate
        // then overwrites them with the same values from the arguments.
        fragment.pictureId = id;
        fragment.shareTitle = shareTitle;
        fragment.shareImage = shareImage;

        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null only when the fragment was built without newInstance. The fields
        // then keep whatever was assigned directly.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image_url");
            imageIndex = getArguments().getInt("image_index");
            pictureId = getArguments().getString("picture_id");
            shareTitle = getArguments().getString("share_title");
            shareImage = getArguments().getString("share_image");
        }
        // A listener passed to newInstance wins. Otherwise the host activity is used if it
        // implements the interface. If neither applies, listener stays null and taps are ignored
        // by the null check in the click handler.
        if (listener == null && getActivity() instanceof ImageClickListener) {
            listener = (ImageClickListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_picture_stories, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        percentFormat.setMaximumFractionDigits(0);
        mImageView = (ImageView) rootView.findViewById(R.id.picture_stories_image);
        progressText = (TextView) rootView.findViewById(R.id.progress_tv);
        loadingWheel = (ProgressWheel) rootView.findViewById(R.id.picture_stories_loading);
        // The wheel stays visible until one of the loader's end callbacks hides it. The local-file
        // branch hides it at once.
        loadingWheel.setVisibility(View.VISIBLE);

        mImageView.setClickable(true);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPictureClick();
                }
            }
        });
        // The URL constructor throws MalformedURLException for a string with no known protocol,
        // such as a bare path like /sdcard/a.jpg. That sends control to the catch branch, which
        // skips the long-press dialog and the progress listener.
        try {
            // 仅用于判断是否为网络地址
            new URL(imageUrl);
            // Long press is wired only in the network branch, because saveImage looks the file up
            // in the disk cache under imageUrl.
            mImageView.setLongClickable(true);
            mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ImageScanDialog dialog = new ImageScanDialog(pictureId, PictureStoriesFragment.this.getActivity(), new ImageScanDialog.OnImageActionListener() {
                        @Override
                        public void onDownload(View v) {
                            saveImage();
                        }

                        @Override
                        public void onShare(View v) {
                            //分享
                            Intent intent = new Intent(activity, ShareImageAction.class);
                            Log.e("my", pictureId + "读图分享");
                            // The share page address is built by appending pictureId and a
                            // trailing slash to a fixed prefix. The image and title come from the
                            // newInstance arguments.
                            intent.putExtra("url", "http://www.carportal.example/wap/meitulist/" + pictureId + "/");
                            intent.putExtra("image", shareImage);
                            intent.putExtra("shareTitle", shareTitle);
                            startActivity(intent);
                        }
                    });

                    dialog.showDialog();

                    // Returning true consumes the long press, so the single-tap listener is not
                    // also triggered.
                    return true;
                }
            });

            // All three placeholder states use a plain black drawable. cacheOnDisk(true) is what
            // lets saveImage later find the file. resetViewBeforeLoading clears any earlier image
            // before the new one arrives. considerExifParams applies the EXIF orientation.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(new ColorDrawable(Color.parseColor("#000000")))
                    .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#000000")))
                    .showImageOnFail(new ColorDrawable(Color.parseColor("#000000")))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(imageUrl,
                    mImageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Only the text needs showing here; the wheel was made visible in
                            // initViews.
                            progressText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // Every end state (failure, completion or cancellation) hides both
                            // indicators, so neither stays on screen whatever the outcome.
                            loadingWheel.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            loadingWheel.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            loadingWheel.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                                     int current, int total) {

                            try {
                                // current and total are the loaded and expected counts. For
                                // example, 250 of 800 gives 31.25, which is formatted as "31" and
                                // shown as "31%". Any exception from formatting or setting the
                                // text is swallowed, so a bad update leaves the previous text in
                                // place.
                                String percent = percentFormat.format((float) current / total * 100);
                                progressText.setText(percent + "%");
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // With no listener on this load, the indicators are hidden immediately rather than
            // when loading ends.
            progressText.setVisibility(View.GONE);
            loadingWheel.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file:///" + imageUrl, mImageView);
        }
    }

    @Override
    public void onDestroy() {
        // mImageView is null when onCreateView never ran, and then there is nothing to clean up.
        // Both cache keys are cleared because the image was cached under one or the other,
        // depending on which branch loaded it.
        if (mImageView != null) {
            if (imageUrl != null) {
                MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache("file:///" + imageUrl, ImageLoader.getInstance().getMemoryCache());
            }
            ImageDisplayUtils.recycleBitmap(mImageView);
        }
        super.onDestroy();
    }

    public void saveImage() {
        // The lookup returns null while the file is not yet in the disk cache, for example during
        // download. In that case the user is told it is still downloading. The copy is always
        // named with the current time in milliseconds and a .jpg extension, whatever the source
        // format.
        File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
        if (file == null) {
            showToast("图片正在下载...");
        } else {
            copyFile(file, new File(LocalApplication.imageDir + File.separator + System.currentTimeMillis() + ".jpg"));
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath 原文件
     * @param newPath 复制后的文件
     */
    public void copyFile(File oldPath, File newPath) {

        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel iFC = null;
        FileChannel oFC = null;
        try {

            fi = new FileInputStream(oldPath);
            fo = new FileOutputStream(newPath);
            iFC = fi.getChannel();// 得到对应的文件通道
            oFC = fo.getChannel();// 得到对应的文件通道
            // Copies iFC.size() bytes from offset 0 of the source channel into the destination
            // channel in a single call.
            iFC.transferTo(0, iFC.size(), oFC);// 连接两个通道，并且从in通道读取，然后写入out通道

        } catch (IOException e) {
            e.printStackTrace();
            showToast("保存失败");
            // Returning here skips the success toast and the media scan. The finally block still
            // runs first.
            return;
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
                if (iFC != null) {
                    iFC.close();
                }
                if (fo != null) {
                    fo.close();
                }
                if (oFC != null) {
                    oFC.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a copy without IOException. The scanner broadcast asks the system to
        // index the new file so gallery apps can list it.
        showToast("保存成功 " + newPath.getPath());
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(newPath));
        activity.sendBroadcast(intent);
    }

    /**
     * Fired on a single tap of the picture, whatever its source.
     */
    public interface ImageClickListener {
        public void onPictureClick();
    }
}
