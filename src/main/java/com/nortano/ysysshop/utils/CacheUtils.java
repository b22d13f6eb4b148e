/*
 * Empties the app's internal cache directory and, when external storage is mounted, the external
 * one, keeping both directories themselves.
 */
package com.nortano.ysysshop.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存工具类
 */
public class CacheUtils {

    //清除应用内部与外部的缓存
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (FileUtils.isSdCardAvailable()) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    //删除目录下的所有文件
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            // Recursion empties a subdirectory first, because File.delete removes only empty
            // directories.
            deleteDir(file);
            file.delete();
        }
    }
}
