package com.norvitix.util;

import android.os.Environment;

import com.norvitix.exception.BaseException;

import java.io.Closeable;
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
}
