/*
 * Reports whether external storage is mounted and gives its root path with or without a trailing
 * separator.
 */
package com.nortano.ysysshop.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    //SD卡是否可用
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //SD卡根目录，结尾没有分隔符
    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    //SD卡根目录，以分隔符结尾
    public static String getSdCardPath() {
        // A root of "/r" gives "/r/", so callers can append a file name directly.
        return getStorageDir() + File.separator;
    }
}
