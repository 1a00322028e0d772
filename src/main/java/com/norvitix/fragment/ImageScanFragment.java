/*
 * One page of a full-screen image viewer. newInstance packs the image path and share details into
 * the fragment arguments, and onCreateView reads them back into fields before building the view.
 * Addresses that start with http load through the shared ImageLoader and open a long-press dialog.
 * In that dialog, download copies the loader's cached file into the app image folder, and share
 * starts the share screen. Any other value is treated as a local file path and only displayed.
 */
package com.norvitix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareImageAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.view.ImageScanDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 大图浏览的一页。网络图片长按可保存或分享（有 shareId 时才有分享），本地图片只显示。
 */
public class ImageScanFragment extends BaseV4Fragment {
    private String imageUrl;
    private int shareType;
    private String shareId;
    private String shareTitle;
    private String shareImage;

    /**
     * Values go through the arguments Bundle so they survive the system recreating the fragment;
     * onCreateView restores the fields from it.
     */
    public static ImageScanFragment newInstance(String imageUrl, int index, int shareType, String shareId,
                                                String shareTitle, String shareImage) {
        ImageScanFragment fragment = new ImageScanFragment();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putInt("image_index", index);
        args.putInt("share_type", shareType);
        args.putString("share_id", shareId);
        args.putString("share_title", shareTitle);
        args.putString("share_image", shareImage);
        fragment.setArguments(args);
        return fragment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageUrl = getArguments().getString("image_url");
        shareType = getArguments().getInt("share_type");
        shareId = getArguments().getString("share_id");
        shareTitle = getArguments().getString("share_title");
        shareImage = getArguments().getString("share_image");
        View view = inflater.inflate(R.layout.fragment_image_scan, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_scan_iv);
        // Any url that begins with http, including https, counts as remote; a null url falls
        // through to the local branch.
        if (imageUrl != null && imageUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new ImageScanDialog(shareId, getActivity(), new ImageScanDialog.OnImageActionListener() {
                        @Override
                        public void onDownload(View v) {
                            saveImage();
                        }

                        @Override
                        public void onShare(View v) {
                            Intent intent = new Intent(getActivity(), ShareImageAction.class);
                            // The share link is built from shareId alone, so every image of the
                            // same set shares one link.
                            intent.putExtra("url", "http://www.carportal.example/wap/meitulist/" + shareId + "/");
                            // The given share picture is used when it is non-empty; otherwise the
                            // image being viewed is shared.
                            intent.putExtra("image", TextUtils.isEmpty(shareImage) ? imageUrl : shareImage);
                            intent.putExtra("shareTitle", shareTitle);
                            intent.putExtra("type", shareType);
                            startActivity(intent);
                        }
                    }).showDialog();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else {
            ImageLoader.getInstance().displayImage("file:///" + imageUrl, imageView);
        }
        return view;
    }

    /** 从图片磁盘缓存复制到应用的图片目录 */
    private void saveImage() {
        // Only what the loader has already fetched can be saved: the disk cache has no file until
        // the download finishes, and no request is made here.
        File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
        if (file == null) {
            showToast("图片正在下载...");
            return;
        }
        // Each save creates a new file named by the current milliseconds, for example
        // 1500000000000.jpg, and copies the cached bytes into it as they are.
        File target = new File(LocalApplication.imageDir, System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Closing both streams before the success toast means a failure during close is
            // reported as a save failure. The finally block then closes the streams again.
            in.close();
            out.close();
            showToast("图片已保存到" + target.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            showToast("保存失败");
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are only printed, so cleanup in finally never replaces the outcome already
     * reported.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
