package com.norvitix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.norvitix.exception.BaseException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 存储工具类
 *
 */
public class StorageUtil {

    /**
     * SDCard是否可读写
     * @return
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取SDCard的绝对路径
     * @return 绝对路径
     */
    public static String getSdCardPath() {
        if (!isSdCardMounted()) {
            // Throws instead of returning null, so callers that cannot handle the exception should
            // check isSdCardMounted first.
            throw new BaseException("SDCard不是可读写模式");
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    /**
     * 取文件扩展名
     * @param file 文件名
     * @return 扩展名
     */
    public static String getFileExtension(String file) {
        if (file != null && file.length() > 0) {
            int i = file.lastIndexOf('.');
            // No dot, or a dot as the last character, returns the input unchanged. For example,
            // "a.jpg" gives "jpg" and "a." gives "a.".
            if (i > -1 && i < (file.length() - 1)) {
                file = file.substring(i + 1);
            }
        }
        return file;
    }
    
    /**
     * Closes a stream that may be null; an error on close is only printed.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Uri another app (the camera, the crop app) is given for file: from API 24 a FileProvider
     * content URI, since a file URI there throws; before that the file's own URI.
     */
    public static Uri getShareableUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.norvitix.activity.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Has the camera intent write its picture to file, with the write grant that a content URI
     * needs from API 24.
     */
    public static void putCameraOutput(Context context, Intent intent, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getShareableUri(context, file));
    }
}
